package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.client.TransformGateClient;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Health limit for a transformation, per form. Transforming is refused while the relevant health
 * fraction is <em>above</em> the form's threshold:
 * <ul>
 *   <li>A ki user's {@link DbrVars#bodyFraction Body}, when it can be read.</li>
 *   <li>Anyone else's HP.</li>
 * </ul>
 * <p>
 * The threshold steps down with mastery of the form; see
 * {@link DbrFormSettings#transformHealthThresholdAt}.
 * <p>
 * The server also pushes each player's mastery of the gated forms to their client.
 */
public final class FormTransformGate {
    private FormTransformGate() {}

    // ── Diagnostics ─────────────────────────────────────────────────────────

    /** Whether the transform hook has fired at all since startup. */
    private static volatile boolean hookFired;

    /** The last form a gate was judged for, and what the three numbers were at that moment. */
    private static volatile String lastForm = "";
    /**
     * -1 marks that nothing has been judged yet; real values are not negative here.
     */
    private static volatile double lastMastery = -1;
    private static volatile double lastThreshold = -1;

    /** The fraction the gate was judged against, in whatever currency applied (Body or HP). */
    private static volatile double lastFraction = -1;
    private static volatile String lastOutcome = "no transform attempted yet";

    public static String lastForm() { return lastForm; }
    public static double lastMastery() { return lastMastery; }
    public static double lastThreshold() { return lastThreshold; }
    public static double lastFraction() { return lastFraction; }

    public static boolean hookFired() { return hookFired; }
    public static String lastOutcome() { return lastOutcome; }

    public static void noteHook() {
        hookFired = true;
    }

    /**
     * Returns {@code true} to tell the caller to cancel the transformation, and then tells the player
     * why. An unreadable target, a form without an enabled health gate, and the form the player is
     * already in are never refused.
     */
    public static boolean refuses(Player player) {
        // Recorded before any early return so diagnostics show the hook ran even when nothing is
        // gated.
        noteHook();
        if (player == null) return false;
        String target = DbrFormRegistry.targetName(player);
        if (target == null) {
            // The target could not be read, so fail open rather than block every transformation.
            lastOutcome = "DBR's ascend target is unreadable — nothing gated";
            return false;
        }
        DbrFormSettings cfg = DbrFormsConfig.get(target);
        if (cfg == null || !cfg.enabled() || !cfg.hasTransformHealthGate()) {
            lastOutcome = target + " has no health gate";
            return false;
        }
        // Re-entering the current form is never refused, whatever the health.
        if (target.equals(DbrForms.state(player))) {
            lastOutcome = "already in " + target;
            return false;
        }
        // Mastery is read first because the threshold depends on it.
        double mastery = masteryFor(player, target);
        double threshold = cfg.transformHealthThresholdAt(mastery);
        double fraction = healthFraction(player);

        // The diagnostics are set only after the early returns, so they keep the last judged form,
        // not the last attempt.
        lastForm = target;
        lastMastery = mastery;
        lastThreshold = threshold;
        lastFraction = fraction;
        String bar = usesBody(player) ? " Body" : " health";
        // Lower health is what allows: at threshold 0.5, a fraction of 0.5004 passes and 0.501 is
        // refused.
        if (meetsHealth(fraction, threshold)) {
            lastOutcome = target + " allowed at " + percent(fraction) + bar;
            return false;
        }
        lastOutcome = target + " refused — " + percent(fraction) + bar + ", needs " + percent(threshold);
        tell(player, target, cfg, threshold, fraction);
        return true;
    }

    /** The threshold for a form at the player's current mastery of it. */
    public static double thresholdFor(Player player, String form, DbrFormSettings cfg) {
        return cfg.transformHealthThresholdAt(masteryFor(player, form));
    }

    /**
     * The mastery a form is judged at. On the client, {@link TransformGateClient}'s value is preferred
     * when it has one; otherwise {@link CustomForms} is read.
     */
    public static double masteryFor(Player player, String form) {
        // On the logical client the server-pushed value wins when present, so the client agrees
        // with the server's judgement.
        if (player != null && player.m_9236_().f_46443_) {
            Double authoritative = TransformGateClient.mastery(form);
            if (authoritative != null) return authoritative;
        }
        return CustomForms.mastery(player, form);
    }

    /** Whether {@link #masteryFor} is reading from {@link TransformGateClient} right now rather than the fallback. */
    public static boolean authoritative(Player player, String form) {
        return player != null && player.m_9236_().f_46443_
                && TransformGateClient.mastery(form) != null;
    }

    // ── Mastery sync ────────────────────────────────────────────────────────

    /**
     * The gated forms we report: every enabled form with a health gate. Ungated forms have no
     * threshold, so they are not worth sending.
     */
    public static List<String> gatedForms() {
        List<String> out = new ArrayList<>();
        DbrFormsConfig.forms().forEach((name, cfg) -> {
            if (cfg.enabled() && cfg.hasTransformHealthGate()) out.add(name);
        });
        return out;
    }

    /** The last set we sent per player, so we re-send on change rather than every time. */
    private static final Map<UUID, Map<String, Double>> SENT = new ConcurrentHashMap<>();

    /**
     * Re-read mastery of the gated forms for {@code player} and push it to their client.
     *
     * @param always re-send even if unchanged (used on join, when the client has nothing yet)
     */
    public static void sync(ServerPlayer player, boolean always) {
        List<String> gated = gatedForms();
        // With no gated forms nothing is sent, not even on join.
        if (gated.isEmpty()) return;

        Map<String, Double> now = new LinkedHashMap<>();
        // Server-side values only, so the pushed map never depends on client state.
        for (String form : gated) now.put(form, CustomForms.mastery(player, form));

        // The whole map is compared, so a change in any one form's mastery resends all of them.
        if (!always && now.equals(SENT.get(player.m_20148_()))) return;
        SENT.put(player.m_20148_(), now);
        ServerPlayNetworking.send(player, FormPackets.GATE_MASTERY, FormPackets.writeMastery(now));
    }

    public static void register() {
        ServerPlayConnectionEvents.JOIN.register((h, s, srv) -> sync(h.f_9743_, true));
        ServerPlayConnectionEvents.DISCONNECT.register((h, srv) -> SENT.remove(h.f_9743_.m_20148_()));

        // Re-check once a second; the dedup in sync keeps the steady state off the network.
        ServerTickEvents.END_SERVER_TICK.register(srv -> {
            // With 20 ticks this runs once a second at the normal tick rate.
            if (srv.m_129921_() % SYNC_EVERY_TICKS != 0) return;
            for (ServerPlayer player : srv.m_6846_().m_11314_()) sync(player, false);
        });
    }

    private static final int SYNC_EVERY_TICKS = 20;

    // ── Health ──────────────────────────────────────────────────────────────

    /** Whether a health fraction is at or below the threshold, allowing for rounding. */
    public static boolean meetsHealth(double fraction, double threshold) {
        // The tolerance of 0.0005 lets a reading a twentieth of a percent over the threshold
        // through.
        return fraction <= threshold + HEALTH_TOLERANCE;
    }

    /** The health fraction a transformation is judged on: Body when {@link #usesBody}, otherwise HP. */
    public static double healthFraction(Player player) {
        Double body = DbrVars.bodyFraction(player);
        // Body is used only for a ki user; otherwise HP is used even if a Body value exists.
        if (body != null && usesBody(player)) return body;
        double max = player.m_21233_();
        // Zero or negative max health counts as full, and the ratio is capped at 1.0.
        return max <= 0 ? 1.0 : Math.min(1.0, player.m_21223_() / max);
    }

    /** Whether this player's transformations are judged against their Body: a ki user whose Body can be read. */
    public static boolean usesBody(Player player) {
        return Boolean.TRUE.equals(DbrVars.isKiUser(player))
                && DbrVars.bodyFraction(player) != null;
    }

    /** How far over the threshold a reading may be and still be allowed. */
    private static final double HEALTH_TOLERANCE = 0.0005;

    // ── Feedback ────────────────────────────────────────────────────────────

    /** Game time of each player's last refusal message. */
    private static final Map<UUID, Long> LAST_TELL = new ConcurrentHashMap<>();

    /** Re-tell no more than once a second. */
    private static final int TELL_COOLDOWN_TICKS = 20;

    /** Tells a refused player why, at most once per cooldown, with a particle ring and a sound. */
    private static void tell(Player player, String form, DbrFormSettings cfg, double threshold, double fraction) {
        Level world = player.m_9236_();
        long now = world.m_46467_();
        Long last = LAST_TELL.get(player.m_20148_());
        // A negative difference means game time went backwards, so the message is shown rather
        // than suppressed.
        if (last != null && now - last >= 0 && now - last < TELL_COOLDOWN_TICKS) return;
        // The time is stored before sending so the cooldown runs from this message.
        LAST_TELL.put(player.m_20148_(), now);

        String label = cfg.hasMenuName() ? cfg.menuName() : form;
        String bar = usesBody(player) ? "Body" : "health";
        Component message = Component.m_237113_(label + " will not come at " + percent(fraction) + " " + bar
                + " — " + percent(threshold) + " or less").m_130940_(ChatFormatting.GRAY);
        // True sends it to the action bar rather than chat.
        player.m_5661_(message, true);

        double x = player.m_20185_(), y = player.m_20186_() + player.m_20206_() * 0.5, z = player.m_20189_();
        // Fourteen particles evenly spaced on a 0.6-block ring, drifting inward, with heights
        // cycling over three steps.
        for (int i = 0; i < 14; i++) {
            double angle = i * (Math.PI * 2 / 14);
            world.m_7106_(ParticleTypes.f_123810_,
                    x + Math.cos(angle) * 0.6, y + (i % 3) * 0.25 - 0.25, z + Math.sin(angle) * 0.6,
                    -Math.cos(angle) * 0.08, -0.04, -Math.sin(angle) * 0.08);
        }
        // A null player in this call means the sound is not excluded for anyone.
        world.m_6263_(null, x, y, z, SoundEvents.f_11738_, SoundSource.PLAYERS, 0.35f, 1.9f);
    }

    /** {@code 0.4123} → {@code "41.2%"}. */
    public static String percent(double fraction) {
        return String.format("%.1f%%", fraction * 100.0);
    }

    public static void clearTellCooldown() {
        LAST_TELL.clear();
    }
}
