package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps DBZ's synced {@code AURA_TOGGLE} var set to {@code true} for players whose current custom form
 * is enabled and has {@code forceAura} set in {@link DbrFormsConfig}. The var is only ever set to true here.
 */
public final class CustomFormAura {

    /** DBZ's synced aura var, written here as a plain boolean. */
    private static final String TOGGLE = "AURA_TOGGLE";

    /** Set once {@link #hold(Player)} has successfully written the aura var. */
    private static volatile boolean held;

    private CustomFormAura() {}

    /**
     * Whether {@link #hold(Player)} has written the aura var at least once.
     */
    public static boolean held() {
        return held;
    }

    /**
     * True when {@code player} is on a form whose config is enabled and has force-aura set.
     */
    public static boolean forces(Player player) {
        // A null player or a player with no form state falls through to false instead of failing
        // the lookup.
        String state = player == null ? null : DbrForms.state(player);
        DbrFormSettings form = state == null ? null : DbrFormsConfig.get(state);
        return form != null && form.enabled() && form.forceAura();
    }

    /**
     * Holds the aura var for a forced-aura form. Returns true if it was written; when it was
     * already on, the write is skipped.
     */
    public static boolean hold(Player player) {
        if (!forces(player)) {
            return false;
        }
        Object on = DbrVars.read(TOGGLE, player);
        // Reading first avoids rewriting a synced value that is already true; a non-Boolean value
        // is treated as off and overwritten.
        if (on instanceof Boolean b && b) {
            return false; // already lit — nothing to do
        }
        boolean written = DbrVars.write(TOGGLE, player, Boolean.TRUE);
        // held only turns true after a successful write and is never reset here.
        if (written) {
            held = true;
        }
        return written;
    }

    /**
     * Cheap precheck: is any enabled forceAura form configured at all? The server tick calls this first so a
     * server with no such forms iterates nothing. Reads {@link DbrFormsConfig}'s current snapshot.
     */
    public static boolean anyForms() {
        // Streams over every configured form, so this costs one pass over the config per call, not
        // one per player.
        return DbrFormsConfig.forms().values().stream().anyMatch(s -> s.enabled() && s.forceAura());
    }

    /**
     * Hooks the force loop into the end of each server tick: while any forceAura form is configured,
     * every online player is passed to {@link #hold(Player)}.
     */
    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!anyForms()) {
                return;
            }
            // Runs for every online player on every tick, so a form's aura is restored one tick
            // after it is switched off.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                hold(player);
            }
        });
    }
}
