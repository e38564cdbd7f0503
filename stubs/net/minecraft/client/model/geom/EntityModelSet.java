// Stand-in for net.minecraft.client.model.geom.EntityModelSet (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;

/** Bakes model layers into part trees. Only the player layer is defined. */
public class EntityModelSet {
    /** bakeLayer: a fresh part tree for the layer; throws for a layer with no definition. */
    public ModelPart m_171103_(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.f_171162_)) return humanoid();
        throw new IllegalArgumentException("No model for layer " + layer);
    }

    /** The humanoid parts, with their pivots in pixels from the model origin. */
    private static ModelPart humanoid() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        // Minecraft's player layer also has sleeves, pants, jacket, ear and cloak.
        parts.put("head", part(0.0F, 0.0F));
        parts.put("hat", part(0.0F, 0.0F));
        parts.put("body", part(0.0F, 0.0F));
        parts.put("right_arm", part(-5.0F, 2.0F));
        parts.put("left_arm", part(5.0F, 2.0F));
        parts.put("right_leg", part(-1.9F, 12.0F));
        parts.put("left_leg", part(1.9F, 12.0F));
        return new ModelPart(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, parts);
    }

    private static ModelPart part(float x, float y) {
        return new ModelPart(x, y, 0.0F, 0.0F, 0.0F, 0.0F, Map.of());
    }
}
