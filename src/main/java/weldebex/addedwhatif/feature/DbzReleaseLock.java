package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbzCombatConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * Holds the player's power level (DBR's {@code RELEASE} variable) where they
 * left it, and keeps it across a world re-entry.
 *
 * <p>The held value is saved with the player's state and written back once
 * after that state is loaded.
 */
public final class DbzReleaseLock {

    private DbzReleaseLock() {}

    public static final String RELEASE = "RELEASE";

    /** Toggles this process has seen. */
    private static volatile int toggles;

    /** Times the held value was written back to DBR. */
    private static volatile int restores;

    public static int toggles() { return toggles; }

    public static int restores() { return restores; }

    /**
     * Flip the lock for one player.
     *
     * <p>On: capture the value the client sent, never above the live value, or
     * the live value if it sent none.
     *
     * @param clientRelease what the HUD was showing when they pressed; zero or
     *     less means not known
     */
    public static void toggle(Player player, double clientRelease) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.releaseLockEnabled()) {
            player.m_5661_(Component.m_237113_("§7Power level hold is disabled in the config."), true);
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel)) return;
        DbzCombat.State state = DbzCombat.state(player);
        // Each toggle flips the lock, so two quick packets cancel each other out.
        state.releaseLocked = !state.releaseLocked;
        if (state.releaseLocked) {
            double current = live(player);
            // The client value is capped at the live value, so the hold can never be set higher
            // than the player currently is; for example client 0.8 with live 0.6 holds 0.6.
            double held = clientRelease > 0.0D ? Math.min(clientRelease, current) : current;
            state.releaseHeld = held;
            player.m_5661_(Component.m_237113_(
                    "§ePower level held at §f" + percent(held) + " §7(saved for this world)"), true);
        } else {
            player.m_5661_(Component.m_237113_(
                    "§7Power level released — sprint controls it again."), true);
        }
        // Marked applied so tick does not write the value back right after a manual toggle.
        state.releaseApplied = true;
        state.dirty = true;
        toggles++;
    }

    /**
     * Write a loaded hold back into DBR once, so a hold saved in the world
     * takes effect again after the player's state is loaded.
     */
    public static void tick(Player player, DbzCombat.State state) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.releaseLockEnabled()) return;
        if (!state.releaseLocked) return;
        if (state.releaseApplied) return;
        if (!(player.m_9236_() instanceof ServerLevel)) return;
        // A held value of zero or less is not written back, but is still marked applied so this
        // runs once.
        if (state.releaseHeld > 0.0D) {
            DbrVars.write(RELEASE, player, state.releaseHeld);
            restores++;
        }
        // Applied is not saved, so after each load this write-back runs exactly once.
        state.releaseApplied = true;
        state.dirty = true;
    }

    /** The live RELEASE value, or 0 when it cannot be read. */
    public static double live(Player player) {
        Object value = player == null ? null : DbrVars.read(RELEASE, player);
        return value instanceof Number n ? n.doubleValue() : 0.0D;
    }

    public static String describe(Player player) {
        if (!DbzCombatConfig.enabled()) return "§7sparking_awi is off";
        if (!DbzCombatConfig.releaseLockEnabled()) return "§7disabled in config";
        DbzCombat.State state = DbzCombat.peek(player);
        String live = percent(live(player));
        if (state == null) return "§7no state yet §f(live " + live + ")";
        if (!state.releaseLocked) return "§7unlocked §f(live " + live + ")";
        return "§aheld at " + percent(state.releaseHeld) + " §f(live " + live + ") §7saved in this world";
    }

    private static String percent(double value) {
        // RELEASE is treated as a fraction; 0.75 shows as "75.0%".
        return String.format("%.1f%%", value * 100.0D);
    }
}
