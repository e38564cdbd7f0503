// Stand-in for software.bernie.geckolib.cache.object.BakedGeoModel (GeckoLib), written from this mod's calls.
package software.bernie.geckolib.cache.object;

import java.util.List;

/** A baked GeckoLib model: its bone trees, by their roots. */
public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
