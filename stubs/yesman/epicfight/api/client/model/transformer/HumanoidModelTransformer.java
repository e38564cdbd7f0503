// Stand-in for yesman.epicfight.api.client.model.transformer.HumanoidModelTransformer (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.client.model.transformer;

/** Only its part transformers: one per body part of the combat body an armour piece is baked onto. */
public class HumanoidModelTransformer {
    public static class PartTransformer {
        public final String part;

        public PartTransformer(String part) {
            this.part = part;
        }
    }
}
