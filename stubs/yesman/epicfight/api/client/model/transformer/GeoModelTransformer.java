// Stand-in for yesman.epicfight.api.client.model.transformer.GeoModelTransformer (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.client.model.transformer;

import software.bernie.geckolib.cache.object.GeoBone;

/** Bakes GeckoLib armour onto the combat body (the bake is drawn, so not here): its part transformers and partitions. */
public class GeoModelTransformer {
    public static final HumanoidModelTransformer.PartTransformer HEAD = new HumanoidModelTransformer.PartTransformer("head");
    public static final HumanoidModelTransformer.PartTransformer CHEST = new ChestPartTransformer();
    public static final HumanoidModelTransformer.PartTransformer RIGHT_ARM = new HumanoidModelTransformer.PartTransformer("right_arm");
    public static final HumanoidModelTransformer.PartTransformer LEFT_ARM = new HumanoidModelTransformer.PartTransformer("left_arm");
    public static final HumanoidModelTransformer.PartTransformer RIGHT_LEG = new HumanoidModelTransformer.PartTransformer("right_leg");
    public static final HumanoidModelTransformer.PartTransformer LEFT_LEG = new HumanoidModelTransformer.PartTransformer("left_leg");
    public static final HumanoidModelTransformer.PartTransformer RIGHT_FEET = new HumanoidModelTransformer.PartTransformer("right_feet");
    public static final HumanoidModelTransformer.PartTransformer LEFT_FEET = new HumanoidModelTransformer.PartTransformer("left_feet");

    public static class ChestPartTransformer extends HumanoidModelTransformer.PartTransformer {
        static final VertexWeight[] WEIGHT_ALONG_Y = VertexWeight.pixelRamp();

        ChestPartTransformer() {
            super("chest");
        }
    }

    /** A bone tree baked by one part transformer. */
    public static class GeoModelPartition {
        public final HumanoidModelTransformer.PartTransformer partTransformer;
        public final GeoBone geoBone;

        public GeoModelPartition(HumanoidModelTransformer.PartTransformer partTransformer, GeoBone geoBone) {
            this.partTransformer = partTransformer;
            this.geoBone = geoBone;
        }
    }
}
