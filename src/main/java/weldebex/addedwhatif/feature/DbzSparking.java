package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.DbrBars;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbzCombatConfig;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

/**
 * SPARKING: hold the charge key while the ki bar is full and a second spark bar fills;
 * once it is full, sparking ignites. While sparking, ki and stamina are pinned to their
 * max and the spark bar drains; when it runs dry sparking ends and No Sparking locks the
 * player out. While sparking, DBR's form multiplier is raised by {@link #dbrMultiplier}.
 */
public final class DbzSparking {
    private DbzSparking() { }

    private static volatile int cancels;

    private static volatile String lastRefusal = "nothing refused yet";

    private static volatile int decays;

    public static int fills() { return fills; }

    public static int activations() { return activations; }

    public static int lockouts() { return lockouts; }

    /** How many times spending ki cancelled a building spark. */
    public static int cancels() { return cancels; }

    /**
     * The latest ki-bar drop recorded on the once-per-second ticks, which loosens the
     * "ki bar is full" test.
     */
    public static double drainDrop(Player player) {
        DbzCombat.State state = DbzCombat.peek(player);
        return state == null ? 0.0 : state.lastDrainDrop;
    }

    public static int decays() { return decays; }

    public static String lastRefusal() { return lastRefusal; }

    public static boolean lockedOut(Player player) {
        return player != null && player.m_21023_(weldebex.addedwhatif.effect.ModEffects.NO_SPARKING);
    }

    public static boolean active(Player player) {
        DbzCombat.State state = DbzCombat.peek(player);
        return state != null && state.sparking;
    }

    /** Fill ticks over the session. */
    private static volatile int fills;

    /** Sparking activations over the session. */
    private static volatile int activations;

    private static volatile int lockouts;

    /** How many times the sparking multiplier was actually applied. */
    private static volatile int boosts;

    /** Players this client believes are sparking, as pushed by the server. */
    private static final Set<UUID> CLIENT_SPARKING = ConcurrentHashMap.newKeySet();

    /** Set once DBR's form multiplier chain has called {@link #dbrMultiplier}. */
    private static volatile boolean multiplierHookSeen;

    public static boolean multiplierHookSeen() { return multiplierHookSeen; }

    /**
     * DBR's form multiplier for whoever is sparking, 1.0 for everyone else. The first call
     * is logged so an install shows that the hook is live.
     */
    public static double dbrMultiplier(Player player) {
        // The check-then-set is not atomic, so concurrent first calls could log more than once.
        if (!multiplierHookSeen) {
            multiplierHookSeen = true;
            Addedwhatif.LOGGER.info("[dbz] sparking is riding DBR's form multiplier chain");
        }
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.sparkingEnabled()) {
            return 1.0;
        }
        if (player == null || player.m_9236_() == null) {
            return 1.0;
        }
        double mult = DbzCombatConfig.sparkDamageMultiplier();
        // When the configured multiplier is exactly 1.0 there is nothing to apply, so the state
        // lookup is skipped and boosts is not counted.
        if (mult == 1.0) {
            return 1.0;
        }
        // Side-selected: the client reads the pushed set, the server its own state.
        boolean on = player.m_9236_().f_46443_
                ? CLIENT_SPARKING.contains(player.m_20148_())
                : active(player);
        if (!on) {
            return 1.0;
        }
        boosts++;
        return mult;
    }

    /** Client side: one player's sparking state arrived from the server. */
    public static void setClientSparking(UUID id, boolean on) {
        if (on) {
            CLIENT_SPARKING.add(id);
        } else {
            CLIENT_SPARKING.remove(id);
        }
    }

    public static int boosts() { return boosts; }

    /** Max spark: the ki max, scaled. */
    public static double capacity(Player player) {
        return DbrBars.max("KI", player) * DbzCombatConfig.sparkCapacityMultiplier();
    }

    /** Spark as a 0..1 fraction of capacity, for the HUD. */
    public static double fraction(Player player) {
        DbzCombat.State state = DbzCombat.peek(player);
        if (state == null) {
            return 0;
        }
        double cap = capacity(player);
        return cap <= 0 ? 0 : Math.min(1.0, Math.max(0, state.spark / cap));
    }

    /** Whether the KI bar should show sparking's building progress. */
    public static boolean showsInKiBar(Player player) {
        DbzCombat.State state = DbzCombat.peek(player);
        if (state == null) {
            return false;
        }
        return state.sparking || state.spark > 0;
    }

    /** Charge-key state, fed by the client. */
    public static void setChargeHeld(Player player, boolean held) {
        DbzCombat.State state = DbzCombat.state(player);
        state.chargeHeld = held;
    }

    /**
     * Per-tick entry point for the server. It drains while sparking; otherwise it tracks ki
     * spending, then either fills or decays.
     */
    public static void tick(Player player, DbzCombat.State state) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.sparkingEnabled()) {
            return;
        }
        if (!(player.m_9236_() instanceof ServerLevel world)) {
            return;
        }
        if (state.sparking) {
            drain(world, player, state);
            return;
        }
        trackConsumption(world, player, state);
        if (canFill(player, state)) {
            fill(world, player, state);
        } else {
            decay(player, state);
        }
    }

    /**
     * Runs only while not sparking. The first reading after a reset (lastKi below zero) only seeds
     * the baseline, so it never counts as a drop.
     */
    private static void trackConsumption(net.minecraft.server.level.ServerLevel world, Player player, DbzCombat.State state) {
        Double now = DbrBars.current("KI", player);
        if (now == null) {
            return;
        }
        if (state.lastKi < 0) {
            state.lastKi = now;
            return;
        }
        // Drops of 0.01 or less are ignored as noise, and a rise (regen) gives a negative drop,
        // which is ignored too.
        double drop = state.lastKi - now;
        state.lastKi = now;
        if (drop <= 0.01) {
            return;
        }
        // A drop on the once-per-second tick records the drain size; one no bigger than the
        // last recorded drain is ordinary drain. Any other drop counts as spending ki and
        // blocks charging for a grace period.
        if (player.f_19797_ % 20 == 0) {
            boolean ordinary = drop <= state.lastDrainDrop + 0.01;
            state.lastDrainDrop = drop;
            if (ordinary) {
                return;
            }
        }
        // Refreshing consumingUntil on every off-second drop keeps extending the grace period
        // while ki keeps being spent.
        state.consumingUntil = world.m_46467_() + DbzCombatConfig.consumeGraceTicks();
        // Only counted as a cancel when progress exists; the spark itself is not cleared here but
        // falls through decay while charging is refused.
        if (state.spark > 0) {
            cancels++;
        }
    }

    /** "KI bar is full", within a tolerance that grows with the recorded drain. */
    private static boolean fullEnough(Player player, DbzCombat.State state) {
        Double now = DbrBars.current("KI", player);
        if (now == null) {
            return false;
        }
        double cap = DbrBars.max("KI", player);
        if (cap <= 0) {
            return false;
        }
        // The tolerance is never below 0.5. For example, a recorded drain of 3.0 gives a tolerance
        // of 3.5, so a bar of 96.5 out of 100 still counts as full.
        double tolerance = Math.max(0.5, state.lastDrainDrop + 0.5);
        return now >= cap - tolerance;
    }

    /**
     * The order of the checks decides which reason lastRefusal reports. Each refusal overwrites
     * the shared lastRefusal, which is one value for all players.
     */
    private static boolean canFill(Player player, DbzCombat.State state) {
        if (!state.chargeHeld) {
            lastRefusal = "charge key not held";
            return false;
        }
        // Spending ki wins over charging while the grace period runs.
        if (player.m_9236_().m_46467_() < state.consumingUntil) {
            lastRefusal = "spending ki — charging normal ki instead";
            return false;
        }
        if (lockedOut(player)) {
            lastRefusal = "No Sparking is active";
            return false;
        }
        // isKiUser may return null; null counts as not a ki user.
        if (!Boolean.TRUE.equals(DbrVars.isKiUser(player))) {
            lastRefusal = "not a ki user";
            return false;
        }
        if (!fullEnough(player, state)) {
            lastRefusal = "ki bar is not full";
            return false;
        }
        return true;
    }

    private static void fill(net.minecraft.server.level.ServerLevel world, Player player, DbzCombat.State state) {
        double cap = capacity(player);
        // Guards against stepping past the cap if capacity shrank while progress was held.
        if (state.spark >= cap) {
            return;
        }
        double step = DbzCombatConfig.perTick(cap, DbzCombatConfig.sparkChargeSeconds());
        state.spark = Math.min(cap, state.spark + step);
        state.dirty = true;
        fills++;
        if (player.f_19797_ % 5 == 0) {
            world.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(), 3, 0.4, 0.6, 0.4, 0.04);
        }
        // Filling to the cap ignites on the same tick, so the next tick already goes to drain.
        if (state.spark >= cap) {
            activate(world, player, state);
        }
    }

    /** Progress falls back toward zero while the fill conditions are unmet. */
    private static void decay(Player player, DbzCombat.State state) {
        if (state.spark <= 0) {
            return;
        }
        // Capacity is read fresh each tick, so a change to the ki max changes the decay speed.
        double cap = capacity(player);
        double step = DbzCombatConfig.perTick(cap, DbzCombatConfig.sparkDecaySeconds());
        state.spark = Math.max(0, state.spark - step);
        state.dirty = true;
        decays++;
    }

    /** Ignition: the state, the particles, the sound, the line. */
    private static void activate(net.minecraft.server.level.ServerLevel world, Player player, DbzCombat.State state) {
        state.sparking = true;
        state.dirty = true;
        activations++;
        world.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(), 80, 0.7, 1.1, 0.7, 0.16);
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_12090_, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 1.5f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§6§lSPARKING!"), true);
    }

    /** While sparking: pin ki and stamina to max, then take the spark down. */
    private static void drain(net.minecraft.server.level.ServerLevel world, Player player, DbzCombat.State state) {
        DbrVars.write("KI", player, DbrBars.max("KI", player));
        DbrVars.write("STAMINA", player, DbrBars.max("STAMINA", player));
        state.spark -= DbzCombatConfig.perTick(capacity(player), DbzCombatConfig.sparkingSeconds());
        state.dirty = true;
        if (player.f_19797_ % 4 == 0) {
            world.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175830_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(), 6, 0.5, 0.8, 0.5, 0.08);
        }
        if (state.spark <= 0) {
            end(world, player, state);
        }
    }

    /** The auto-end leg: empty, and forbidden to come back. */
    private static void end(net.minecraft.server.level.ServerLevel world, Player player, DbzCombat.State state) {
        state.spark = 0.0;
        state.sparking = false;
        state.dirty = true;
        lockouts++;
        // The lockout effect is what lockedOut() tests, so canFill refuses until it expires.
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(weldebex.addedwhatif.effect.ModEffects.NO_SPARKING, DbzCombatConfig.noSparkingTicks(), 0, false, true, true));
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), net.minecraft.sounds.SoundEvents.f_11937_, net.minecraft.sounds.SoundSource.PLAYERS, 0.7f, 0.8f);
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§7Sparking is spent."), true);
    }

    /**
     * Spark as a readable line, whatever the state, including the reason a charge stalled.
     *
     * @return Display string.
     */
    public static String describe(Player player) {
        DbzCombat.State state = DbzCombat.peek(player);
        if (state == null) {
            return "no state yet";
        }
        String bar = String.format("%.0f", state.spark) + " / "
                + String.format("%.0f", capacity(player))
                + String.format(" (%.0f%%)", fraction(player) * 100);
        if (state.sparking) {
            return "§6SPARKING §f" + bar;
        }
        // The checks follow the same precedence as canFill, so the text shown matches what is
        // blocking the charge.
        if (player.m_9236_().m_46467_() < state.consumingUntil) {
            return bar + " §e(spending ki — "
                    + (state.consumingUntil - player.m_9236_().m_46467_()) + "t left)";
        }
        if (lockedOut(player)) {
            // Effect duration is in ticks; dividing by 20 gives whole seconds, rounded down.
            int left = player.m_21124_(weldebex.addedwhatif.effect.ModEffects.NO_SPARKING).m_19557_();
            return "§7locked out, " + (left / 20) + "s left §f(" + bar + ")";
        }
        // canFill may overwrite lastRefusal, so the branches below show the reason from this very
        // check.
        if (canFill(player, state)) {
            return bar + " §7(charging)";
        }
        if (state.spark > 0) {
            return bar + " §7(decaying — " + lastRefusal + ")";
        }
        return bar + " §7(" + lastRefusal + ")";
    }
}
