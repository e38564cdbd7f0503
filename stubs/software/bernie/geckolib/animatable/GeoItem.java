// Stand-in for software.bernie.geckolib.animatable.GeoItem (GeckoLib), written from this mod's calls.
package software.bernie.geckolib.animatable;

/** An item drawn from a GeckoLib model. */
public interface GeoItem {
}
