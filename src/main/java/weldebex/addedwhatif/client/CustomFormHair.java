package weldebex.addedwhatif.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.feature.CustomForms;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Supplies a form's configured hair texture in place of DBR's own hair shading, while DBR keeps
 * drawing the hair itself.
 */
public final class CustomFormHair {
    private CustomFormHair() {}

    /**
     * Caches failed parses as null too, so a bad id is parsed and warned about only once.
     */
    private static final Map<String, ResourceLocation> CACHE = new HashMap<>();
    /**
     * Static and never reset, so the swap is logged once per game run.
     */
    private static boolean loggedFirstSwap;

    /** One INFO the first time any form actually swaps the hair texture. */
    private static void noteSwap(ResourceLocation id) {
        if (loggedFirstSwap) return;
        loggedFirstSwap = true;
        Addedwhatif.LOGGER.info("[forms] hair shading: using {} in place of DBR's own ramp", id);
    }

    /** The texture to draw instead of DBR's own, or null to leave DBR's hair entirely alone. */
    public static ResourceLocation of(LivingEntity entity) {
        // Only players have forms; other entities keep their own hair.
        if (!(entity instanceof Player player)) return null;
        DbrFormSettings form = shadingForm(player);
        if (form == null || !form.hasHairTexture()) return null;
        ResourceLocation id = parse(form.hairTexture());
        if (id != null) noteSwap(id);
        return id;
    }

    /**
     * The form whose hair is shown: once a transition is at least halfway, the next state's form;
     * otherwise the active form.
     */
    private static DbrFormSettings shadingForm(Player player) {
        Object progress = DbrVars.read("STATE_TRANSITION", player);
        // The switch happens at 0.5 progress; e.g. at 0.4 the active form shows, at 0.5 the next
        // one. A non-string NEXT_STATE falls back to the active form.
        if (progress instanceof Number n && n.floatValue() >= 0.5f
                && DbrVars.read("NEXT_STATE", player) instanceof String next) {
            return DbrFormsConfig.get(next);
        }
        return CustomForms.activeForm(player);
    }

    private static ResourceLocation parse(String id) {
        // containsKey rather than a null check, so a cached failure is returned without retrying.
        if (CACHE.containsKey(id)) return CACHE.get(id);
        try {
            ResourceLocation parsed = new ResourceLocation(id);
            CACHE.put(id, parsed);
            return parsed;
        } catch (Exception ex) {
            CACHE.put(id, null);
            Addedwhatif.LOGGER.warn(
                    "[forms] hair_texture '{}' is not a valid texture id; that form will use DBR's own hair shading", id);
            return null;
        }
    }
}
