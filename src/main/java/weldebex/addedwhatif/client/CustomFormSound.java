package weldebex.addedwhatif.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.feature.CustomForms;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;

/**
 * Resolves and caches a custom form's aura sound, client side. Resolution goes through the
 * {@link SoundEvent} registry, so the sound can come from any namespace.
 */
public final class CustomFormSound {
    private CustomFormSound() {}

    /**
     * Keyed by raw id string; unknown ids are stored as null so each is looked up and warned only
     * once.
     */
    private static final Map<String, SoundEvent> CACHE = new HashMap<>();

    /**
     * The aura sound for the given player's active custom form, or {@code null} if it has none.
     */
    public static SoundEvent auraFor(Player player) {
        if (player == null) return null;
        DbrFormSettings form = CustomForms.activeForm(player);
        return (form != null && form.hasAuraSound()) ? resolve(form.auraSound()) : null;
    }

    private static SoundEvent resolve(String id) {
        // containsKey distinguishes a cached miss, stored as null, from an id not yet looked up.
        if (CACHE.containsKey(id)) return CACHE.get(id);
        SoundEvent found = null;
        try {
            // An invalid id throws and leaves found null; an unregistered one returns null; both
            // paths end in the warning.
            found = BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation(id));
        } catch (Exception ignored) {
            // Not a valid resource location: treat as absent.
        }
        if (found == null) {
            // Warn once per id; the result is cached either way.
            Addedwhatif.LOGGER.warn("[sound] aura_sound '{}' is not a registered sound event; that form keeps DBR's "
                    + "own aura sound. Check it is spelled namespace:path and that whatever provides it is installed.",
                    id);
        }
        CACHE.put(id, found);
        return found;
    }
}
