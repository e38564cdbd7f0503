package weldebex.addedwhatif.client;

import com.mojang.blaze3d.platform.InputConstants;

import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbzCombatConfig;
import weldebex.addedwhatif.network.DbzPackets;
import weldebex.addedwhatif.platform.client.KeyBindingHelper;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

/**
 * Client half of the release lock: holds the lock state, registers the toggle
 * key and, while locked and the hook has not fired, writes the held
 * {@code RELEASE} value back when the live one drifts from it.
 */
public final class DbzReleaseLockClient {

    /**
     * Raw engagement flag as last set; the public locked() also requires both config switches, so
     * this can stay true while the lock is inert.
     */
    private static volatile boolean locked;

    /** The {@code RELEASE} value the lock holds. */
    private static volatile double heldAt;

    private static final String RELEASE = "RELEASE";

    /**
     * Has the hook run this session? Set rather than counted, so it answers
     * "did the hook fire" and nothing else.
     */
    private static volatile boolean hookFired;

    /** Times the tick fallback wrote the held value back. */
    private static volatile long pins;

    /** Our release-lock toggle key. */
    private static KeyMapping key;

    private DbzReleaseLockClient() {}

    /** Whether the lock is engaged <em>right now</em> (and not disabled by config). */
    public static boolean locked() {
        // Config is checked on every call rather than cached, so turning the feature off in config
        // disengages the lock at once without clearing the held value.
        return locked && DbzCombatConfig.enabled() && DbzCombatConfig.releaseLockEnabled();
    }

    /** Whether {@link #noteHook} has been called. */
    public static boolean hookFired() {
        return hookFired;
    }

    /** The tick fallback's repairs, not a count of hook calls — see {@link #noteHook}. */
    public static long pins() {
        return pins;
    }

    /** The {@code RELEASE} value the lock holds, for the diagnostic readout. */
    public static double heldAt() {
        return heldAt;
    }

    /** Records that the release hook has run. */
    public static void noteHook() {
        hookFired = true;
    }

    /** Drop the client-side lock engagement. */
    public static void clear() {
        locked = false;
        // Zero doubles as "nothing held": tick treats a held value of 0 or below as no target and
        // never writes it back.
        heldAt = 0.0;
    }

    /** Set the lock state and the {@code RELEASE} value it holds. */
    public static void set(boolean isLocked, double held) {
        locked = isLocked;
        heldAt = held;
    }

    /** Register the release-lock keybinding. */
    public static void registerKey() {
        // Registered with an unknown key so the bind starts unbound; keyName reports that and
        // points the player at Controls.
        key = KeyBindingHelper.registerKeyBinding(new KeyMapping(
                "key.addedwhatif.release_lock",
                InputConstants.Type.KEYSYM,
                InputConstants.f_84822_.m_84873_(),
                "key.categories.addedwhatif"));
    }

    /**
     * Send a toggle request for each press of the key, carrying the live
     * {@code RELEASE} value (0 when it cannot be read).
     */
    public static void pollKey() {
        if (key == null) {
            return;
        }
        // With the config switch off the key is not polled at all.
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.releaseLockEnabled()) {
            return;
        }
        // Drains every queued press this tick, so two quick presses send two toggles rather than
        // one.
        while (key.m_90859_()) {
            Minecraft client = Minecraft.m_91087_();
            if (client.f_91074_ == null) {
                // Skipping still consumes the press, so a press made with no player is dropped
                // rather than replayed later.
                continue; // no player to read from
            }
            Double now = read(client.f_91074_);
            ClientPlayNetworking.send(DbzPackets.RELEASE_TOGGLE,
                    DbzPackets.writeReleaseToggle(now == null ? 0.0 : now.doubleValue()));
        }
    }

    /**
     * Tick fallback: while locked and the hook has not fired, writes the held
     * value back whenever the live {@code RELEASE} differs from it.
     */
    public static void tick(Player player) {
        // Once the hook has fired the fallback stands down for the rest of the session, since
        // hookFired is never reset here.
        if (player == null || !locked() || hookFired) return;
        Double now = read(player);
        if (now == null || heldAt <= 0.0) return;
        // Tolerance of 1e-4 avoids rewriting on float noise; e.g. held 0.5 and live 0.50005 is
        // left alone.
        if (Math.abs(now - heldAt) < 1.0e-4) return;
        DbrVars.write(RELEASE, player, heldAt);
        // Plain increment on a volatile is not atomic, which is acceptable for a diagnostic count
        // only touched from the tick.
        pins++;
    }

    /** One-line status for the diagnostic command. */
    public static String describe(Player player) {
        if (!DbzCombatConfig.enabled()) return "§7sparking_awi is off";
        if (!DbzCombatConfig.releaseLockEnabled()) return "§7disabled in config";
        Double now = read(player);
        String live = now == null ? "unreadable" : percent(now);
        if (!locked) {
            return "§7unlocked §f(live " + live + ")";
        }
        // The pin count shows only while the hook has not fired, because only then is the fallback
        // doing the work.
        return "§aheld at " + percent(heldAt) + " §f(live " + live + ")"
                + (hookFired ? "" : " §evia the tick fallback, " + pins + " pins");
    }

    /** Our bind's display name, for the diagnostic. */
    public static String keyName() {
        if (key == null) return "not registered";
        return key.m_90862_() ? "§eunbound — set it in Controls"
                              : "§f" + key.m_90863_().getString();
    }

    private static Double read(Player player) {
        Object value = player == null ? null : DbrVars.read(RELEASE, player);
        // Any Number is accepted and widened to double; anything else, including null, reads as
        // unreadable.
        return value instanceof Number n ? n.doubleValue() : null;
    }

    private static String percent(double value) {
        // Values are fractions, so 0.5 prints as "50.0%".
        return String.format("%.1f%%", value * 100.0);
    }
}
