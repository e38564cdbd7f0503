/*
 * Computes a vertical velocity adjustment that cancels Cosmic Horizons' gravity correction for
 * players in no-gravity flight in cosmos dimensions, and applies it after each travel step.
 * counterImpulse decides the value through a chain of checks that each return zero, and
 * afterTravel adds a nonzero result to the player's vertical motion. afterTravel also stores the
 * latest impulse and its game time in shared static fields, which reportStatus reads back for the
 * status command. register loads the config before registering the reload and status commands.
 */
package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.CosmosGravity;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.SpaceConfig;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Cancels Cosmic Horizons' per-tick gravity correction while a player is in
 * no-gravity flight in a cosmos dimension, and registers {@code /awifspace}
 * to reload the config and report the state.
 */
public final class SpaceGravity {

    private SpaceGravity() {
    }

    /** Set once a correction has been cancelled. */
    private static final AtomicBoolean APPLIED = new AtomicBoolean(false);
    /** Latched once: first cancelled correction logged. */
    private static final AtomicBoolean LOGGED = new AtomicBoolean(false);

    /** Impulse added by the most recent cancellation. */
    private static volatile double lastApplied = 0D;
    /** Game time of that cancellation, {@link Long#MIN_VALUE} until one lands. */
    private static volatile long lastAppliedAt = Long.MIN_VALUE;

    /** Whether a correction has been cancelled at least once. */
    public static boolean applied() {
        return APPLIED.get();
    }

    /**
     * The vertical impulse that cancels Cosmic Horizons' correction for this player,
     * or zero when there is nothing to cancel.
     */
    public static double counterImpulse(Player player) {
        // A null player yields zero, so afterTravel leaves the entity untouched.
        if (player == null) {
            return 0D;
        }
        if (!SpaceConfig.flightGravityEnabled()) {
            return 0D;
        }
        // Only during no-gravity flight: not vanilla flying, swimming, in lava or gliding.
        if (!player.m_20068_()) {
            return 0D;
        }
        if (player.m_150110_().f_35935_) {
            return 0D;
        }
        if (player.m_20069_()) {
            return 0D;
        }
        if (player.m_20077_()) {
            return 0D;
        }
        if (player.m_21255_()) {
            return 0D;
        }
        // The full namespaced dimension id is the key for every CosmosGravity lookup below.
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();

        if (!CosmosGravity.isCosmosDimension(dimension)) {
            return 0D;
        }
        double multiplier = CosmosGravity.multiplier(dimension);
        if (multiplier == CosmosGravity.NEUTRAL) {
            return 0D; // normal gravity: the correction is zero
        }

        // The correction is proportional to the difference from normal gravity.
        double added = CosmosGravity.VANILLA_GRAVITY * (CosmosGravity.NEUTRAL - multiplier);
        // With upwardOnly set, a positive added term gets through and is returned negated. Zero or
        // negative is dropped, so only the lift is cancelled.
        if (SpaceConfig.upwardOnly() && added <= 0D) {
            return 0D; // heavy world: leave the pull down alone
        }
        // Negated so the impulse opposes the correction rather than doubling it.
        return -added;
    }

    /** Applies {@link #counterImpulse} to a player's motion after travel. */
    public static void afterTravel(LivingEntity entity) {
        if (!(entity instanceof Player player)) {
            return;
        }
        double dy = counterImpulse(player);
        // A zero impulse returns before the bookkeeping, so applied() and lastApplied only ever
        // reflect corrections that actually changed motion.
        if (dy == 0D) {
            return;
        }

        Vec3 v = player.m_20184_();
        // Horizontal components are passed back unchanged; only the vertical one is shifted by dy.
        player.m_20334_(v.f_82479_, v.f_82480_ + dy, v.f_82481_);

        APPLIED.set(true);
        lastApplied = dy;
        // Game time is stored so reportStatus can show how many ticks ago the last cancellation
        // landed.
        lastAppliedAt = player.m_9236_().m_46467_();

        // compareAndSet lets exactly one call, the first to flip the latch, write the info line,
        // even if several players trigger it at once.
        if (LOGGED.compareAndSet(false, true)) {
            Addedwhatif.LOGGER.info("[space] cancelling Cosmic Horizons' gravity correction "
                            + "while no-gravity flight is active: {} per tick in {} (mode={})",
                    String.format("%+.4f", dy),
                    player.m_9236_().m_46472_().m_135782_(),
                    SpaceConfig.flightGravityMode());
        }
    }

    // -------------------------------------------------------- commands

    /** Loads the config and registers {@code /awifspace}. */
    public static void register() {
        SpaceConfig.load();
        // Both subcommands need permission level 2 and return 1 to report success to the
        // dispatcher.
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.m_82127_("awifspace")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reload").executes(ctx -> {
                            SpaceConfig.reload();
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_("§aAddedWhatIf space config reloaded."), true);
                            return 1;
                        }))
                        .then(Commands.m_82127_("status").executes(ctx -> {
                            reportStatus(ctx.getSource());
                            return 1;
                        }))));
        // The commands are registered whether or not cosmos is installed; only the log line
        // differs.
        if (!CosmosGravity.installed()) {
            Addedwhatif.LOGGER.info("[space] flight-gravity fix idle (needs cosmos)");
            return;
        }
        Addedwhatif.LOGGER.info("[space] flight-gravity fix active (mode={}) — Cosmic Horizons' "
                        + "travel() correction is cancelled for no-gravity flight",
                SpaceConfig.flightGravityMode());
    }

    private static void reportStatus(CommandSourceStack src) {
        // A non-player source such as the server console gets the global section only, since the
        // per-player block below is skipped.
        ServerPlayer player = src.m_81373_() instanceof ServerPlayer p ? p : null;

        StringBuilder sb = new StringBuilder("§6AddedWhatIf space status§r");
        sb.append("\n  cosmos loaded: ").append(yn(CosmosGravity.installed()));
        sb.append("\n  gravity bridge reachable: ").append(yn(CosmosGravity.available()));

        sb.append("\n  §6flight gravity§r");
        sb.append("\n    config enabled: ").append(yn(SpaceConfig.flightGravityEnabled()));
        sb.append("\n    mode: ").append(SpaceConfig.flightGravityMode())
                .append(SpaceConfig.upwardOnly()
                        ? " §7(only cancels the lift; heavy worlds still pull you down)§r"
                        : " §7(cancels the correction in both directions)§r");
        sb.append("\n    hook fired: ").append(yn(applied()))
                .append(" §7(false until a correction actually lands)§r");

        if (player != null) {
            String dimension = player.m_9236_().m_46472_().m_135782_().toString();
            double multiplier = CosmosGravity.multiplier(dimension);
            // DbrVars.read returns a plain Object, and anything other than a Boolean is shown as
            // unreadable instead of failing the command.
            Object flight = DbrVars.read("FLIGHT", player);

            sb.append("\n  §6you§r");
            sb.append("\n    dimension: ").append(dimension)
                    .append(" §7(cosmos: ").append(CosmosGravity.isCosmosDimension(dimension) ? "yes" : "no")
                    .append(", gravity ").append(multiplier).append(")§r");
            sb.append("\n    no gravity: ").append(yn(player.m_20068_()))
                    .append(" §7(sampled; Cosmos and DBR both write it every tick)§r");
            sb.append("\n    vanilla flying: ").append(yn(player.m_150110_().f_35935_))
                    .append("  DBR FLIGHT: ").append(flight instanceof Boolean b ? yn(b) : "§7unreadable§r");
            // The volatile field is read once, so the never check and the ticks-ago arithmetic see
            // the same value even if a new cancellation lands meanwhile.
            long at = lastAppliedAt;
            sb.append("\n    last applied: ").append(at == Long.MIN_VALUE ? "§7never§r"
                    : "§a" + String.format("%+.4f", lastApplied) + "/tick§r §7("
                    + (player.m_9236_().m_46467_() - at) + " ticks ago)§r");
        }

        // The text is built into an effectively final local because the message supplier lambda
        // must capture it.
        String out = sb.toString();
        src.m_288197_(() -> Component.m_237113_(out), false);
    }

    private static String yn(boolean b) {
        // Green yes or red no, each followed by the reset code so later text keeps its own colour.
        return b ? "§ayes§r" : "§cno§r";
    }
}
