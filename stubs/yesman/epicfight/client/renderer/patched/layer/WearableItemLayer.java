// Stand-in for yesman.epicfight.client.renderer.patched.layer.WearableItemLayer (Epic Fight), written from this mod's calls.
package yesman.epicfight.client.renderer.patched.layer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.item.Item;

/** Only the layer's cache of armour models, by item. */
public final class WearableItemLayer {
    private static final Map<Item, Object> ARMOR_MODELS = new HashMap<>();

    private WearableItemLayer() {}

    public static void clearModels() {
        ARMOR_MODELS.clear();
    }
}
