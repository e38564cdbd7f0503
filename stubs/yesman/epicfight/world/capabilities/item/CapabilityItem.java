// Stand-in for yesman.epicfight.world.capabilities.item.CapabilityItem (Epic Fight), written from this mod's calls.
package yesman.epicfight.world.capabilities.item;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import yesman.epicfight.api.animation.AnimationManager;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * An item's weapon capability, read from the data file {@code data/<namespace>/capabilities/weapons/<path>.json}
 * on the class path ({@code {"category": "SWORD", "style": "ONE_HAND", "combos": ["ns:animation", ...]}}, the
 * combo's animations registered as named). An item without one has the empty capability.
 */
public class CapabilityItem {
    public static final CapabilityItem EMPTY = new CapabilityItem(null, null, List.of());

    private static final Map<Item, CapabilityItem> BY_ITEM = new ConcurrentHashMap<>();

    private final String category;
    private final String style;
    private final List<AssetAccessor> autoAttackMotions;

    private CapabilityItem(String category, String style, List<AssetAccessor> autoAttackMotions) {
        this.category = category;
        this.style = style;
        this.autoAttackMotions = autoAttackMotions;
    }

    public static CapabilityItem of(ItemStack stack) {
        return stack == null || stack.m_41619_() ? EMPTY : BY_ITEM.computeIfAbsent(stack.m_41720_(), CapabilityItem::read);
    }

    private static CapabilityItem read(Item item) {
        ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
        String file = "data/" + id.m_135827_() + "/capabilities/weapons/" + id.m_135815_() + ".json";
        try (InputStream in = CapabilityItem.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                return EMPTY;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<AssetAccessor> combos = new ArrayList<>();
            for (JsonElement animation : json.getAsJsonArray("combos")) {
                combos.add(AnimationManager.register(animation.getAsString()));
            }
            return new CapabilityItem(json.get("category").getAsString(), json.get("style").getAsString(), List.copyOf(combos));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    public String getWeaponCategory() {
        return category;
    }

    /**
     * The entity patch is ignored, so every wielder gets the style from the file; Epic Fight's
     * weapon capability can choose a style from the wielder, such as one hand when a shield is
     * held.
     */
    public String getStyle(LivingEntityPatch<?> entitypatch) {
        return style;
    }

    /**
     * The player patch is ignored, so one combo list serves every style; Epic Fight picks the
     * combo for the wielder's current style.
     */
    public List<AssetAccessor> getAutoAttackMotion(PlayerPatch<?> playerpatch) {
        return autoAttackMotions;
    }
}
