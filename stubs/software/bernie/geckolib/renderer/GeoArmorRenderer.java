// Stand-in for software.bernie.geckolib.renderer.GeoArmorRenderer (GeckoLib), written from this mod's calls.
package software.bernie.geckolib.renderer;

import software.bernie.geckolib.cache.object.BakedGeoModel;

/** Draws GeckoLib armour (inert here); it keeps the model it last drew. */
public class GeoArmorRenderer {
    protected BakedGeoModel lastModel;

    /** A renderer that has drawn that model. */
    public GeoArmorRenderer(BakedGeoModel lastModel) {
        this.lastModel = lastModel;
    }
}
