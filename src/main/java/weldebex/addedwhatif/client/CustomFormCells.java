/*
 * Picks a custom form's menu cell position for the local player. The choice depends on the form's
 * config and whether the player has unlocked racial forms. A null result leaves the default cell
 * in place.
 */
package weldebex.addedwhatif.client;

import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.feature.CustomForms;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * The menu cell a custom form uses when the player has not unlocked racial forms; null leaves
 * the default cell.
 */
public final class CustomFormCells {
    private CustomFormCells() {}

    /**
     * Returns an override only when all of these hold: a local player exists, the form's settings
     * exist and are enabled with a no-racial cell, and racial forms are locked. For example, with
     * horizontal true it returns menuXNoRacial; with horizontal false, menuYNoRacial.
     */
    public static Integer cellFor(Object form, boolean horizontal) {
        // Called before any check, so the hook is recorded even on calls that end up returning
        // null.
        CustomForms.noteCellHook();
        Minecraft client = Minecraft.m_91087_();
        Player player = client == null ? null : client.f_91074_;
        if (player == null) return null;
        DbrFormSettings settings = DbrFormsConfig.get(DbrFormRegistry.nameOf(form));
        if (settings == null || !settings.enabled() || !settings.hasNoRacialCell()) return null;
        // An unlocked racial form always falls back to the default cell, whatever the config says.
        if (CustomForms.racialUnlocked(player)) return null;
        return horizontal ? settings.menuXNoRacial() : settings.menuYNoRacial();
    }
}
