package weldebex.addedwhatif.feature;

import com.mojang.brigadier.arguments.StringArgumentType;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.EpicFightConfig;
import weldebex.addedwhatif.network.EpicFightPackets;
import weldebex.addedwhatif.platform.Platform;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Epic Fight / DBRebirth / BetterCombat compat.
 *
 * <p>Registers {@code /awifepicfight} (reload, status, flight pose override) and
 * syncs the flight-animation setting to clients that can receive it.
 *
 * <h2>attack-speed reset</h2>
 * Only active when {@code dbrebirth} and at least one of the attack-speed
 * consumers below are loaded. While enabled in the config, every player's
 * attack-speed base value is set back to the configured target at the end of
 * each server tick.
 */
public final class EpicFightCompat {

    private EpicFightCompat() {}

    // ---------- compat wiring (attack-speed reset) ----------
    private static final List<String> ATTACK_SPEED_CONSUMERS = List.of("epicfight", "bettercombat");
    /**
     * Evaluated once at class load, so a consumer mod must already be known to the platform by
     * then; later loads are never picked up.
     */
    private static final List<String> LOADED_CONSUMERS =
            ATTACK_SPEED_CONSUMERS.stream().filter(Platform::isModLoaded).toList();
    /**
     * The reset needs dbrebirth plus at least one consumer; with either missing the tick hook is
     * never registered and the status command reports it idle.
     */
    private static final boolean ACTIVE = !LOADED_CONSUMERS.isEmpty() && Platform.isModLoaded("dbrebirth");

    // ---------- flight animation override ----------

    /** Sends the current flight-animation config to every online player. */
    public static void broadcastFlightAnimation(net.minecraft.server.MinecraftServer server) {
        if (server == null) return;
        // Iterates the server's current player list, so only players online at the moment of the
        // call get the packet; later joiners are covered by the join hook.
        for (net.minecraft.server.level.ServerPlayer p : server.m_6846_().m_11314_()) {
            sendFlightAnimation(p);
        }
    }

    /** Sends the flight-animation config to one player, if their client accepts the packet. */
    private static void sendFlightAnimation(net.minecraft.server.level.ServerPlayer player) {
        if (player == null) return;
        // Clients that never declared the channel are skipped rather than sent an unknown packet,
        // so servers without the client half still work.
        if (!ServerPlayNetworking.canSend(player, EpicFightPackets.FLIGHT_ANIMATION)) return;
        // Enabled flag and motion name are read at send time, so a broadcast after a config change
        // carries the new values.
        ServerPlayNetworking.send(player, EpicFightPackets.FLIGHT_ANIMATION,
                EpicFightPackets.writeFlightAnimation(
                        EpicFightConfig.flightAnimationEnabled(),
                        EpicFightConfig.flightAnimationMotion()));
    }

    /** Loads the config, registers the join sync, the command and, when active, the attack-speed reset. */
    public static void register() {
        // The config is loaded before any hook is registered, so the first join sync and tick
        // already see file values.
        EpicFightConfig.load();

        // Keep the toggle in sync for players who join after it was flipped.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                sendFlightAnimation(handler.f_9743_));

        // ---- /awifepicfight — flight-animation toggle + diagnostics ----
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) ->
                dispatcher.register(Commands.m_82127_("awifepicfight")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(ctx -> {
                                    // Only the config is reloaded here; connected clients keep
                                    // their last flight-animation packet until the flight command
                                    // or a rejoin re-sends it.
                                    EpicFightConfig.reload();
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("§aAddedWhatIf Epic Fight config reloaded."), true);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> {
                                    reportStatus(ctx.getSource());
                                    return 1;
                                }))
                        // /awifepicfight flight <Motion|off> — set the Epic Fight flight
                        // pose and re-sync every client. `off` hands the pose back to
                        // Epic Fight.
                        .then(Commands.m_82127_("flight")
                                .then(Commands.m_82129_("motion", StringArgumentType.word())
                                        .suggests((ctx, b) ->
                                                SharedSuggestionProvider.m_82970_(FLIGHT_SUGGESTIONS, b))
                                        .executes(ctx -> setFlightMotion(
                                                ctx.getSource(), StringArgumentType.getString(ctx, "motion"))))))
        );

        // ---- attack-speed reset ----
        if (!ACTIVE) {
            Addedwhatif.LOGGER.info("[epicfight] attack-speed reset idle (needs dbrebirth + one of {}); air combat unaffected",
                    ATTACK_SPEED_CONSUMERS);
            // Returning early skips both the tick hook and the active log line; the commands above
            // stay registered either way.
            return;
        }

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The config flag is checked every tick, so toggling it via reload takes effect
            // without re-registering the hook.
            if (!EpicFightConfig.attackSpeedEnabled()) return;
            // Pin the base value to the configured target for every player.
            double target = EpicFightConfig.attackSpeedValue();
            for (net.minecraft.server.level.ServerPlayer p : server.m_6846_().m_11314_()) {
                var inst = p.m_21051_(Attributes.f_22283_);
                // Skips players without the attribute and ones already at the target, so the base
                // is only written when it differs; exact double equality is enough because the
                // target is copied in verbatim.
                if (inst == null || inst.m_22115_() == target) continue;
                inst.m_22100_(target);
            }
        });
        // Logged once at startup with the value read then; a later reload changes the pinned
        // target but not this message.
        Addedwhatif.LOGGER.info("[epicfight] compat active: pinning attack-speed base to vanilla ({}) while DBR inflates it — for {}",
                EpicFightConfig.attackSpeedValue(), LOADED_CONSUMERS);
    }

    // ---------- /awifepicfight commands ----------

    /** LivingMotion names offered for tab completion. */
    private static final java.util.List<String> FLIGHT_SUGGESTIONS = java.util.List.of(
            "CREATIVE", "CREATIVE_FLY", "CREATIVE_IDLE", "FLY", "FLOAT", "SWIM", "IDLE", "WALK", "RUN", "off");

    /** Sets the flight pose override to a LivingMotion name, or clears it with {@code off},
     *  then re-syncs every client. */
    private static int setFlightMotion(CommandSourceStack src, String arg) {
        // Matched before trimming and upper-casing, so "OFF" and "off" both clear the override but
        // " off" with spaces is treated as a motion name.
        if (arg.equalsIgnoreCase("off")) {
            // Passing a null motion together with disabled hands the pose choice back to Epic
            // Fight on every client after the broadcast.
            EpicFightConfig.setFlightAnimation(false, null);
            broadcastFlightAnimation(src.m_81377_());
            src.m_288197_(() -> Component.m_237113_("§eFlight animation override off — Epic Fight picks the pose."), true);
            return 1;
        }
        // Normalised to upper case so tab-completed and typed names match the LivingMotion
        // constants; e.g. "fly " becomes "FLY".
        String name = arg.trim().toUpperCase();
        // Only accept names EpicFightFlight considers a usable setting.
        if (!weldebex.addedwhatif.compat.EpicFightFlight.isUsableSetting(name)) {
            src.m_81352_(Component.m_237113_("No such Epic Fight LivingMotion: " + name
                    + " (try " + String.join(", ", FLIGHT_SUGGESTIONS.subList(0, 5)) + ")"));
            // Returning 0 marks the command as failed, and nothing is saved or broadcast.
            return 0;
        }
        EpicFightConfig.setFlightAnimation(true, name);
        broadcastFlightAnimation(src.m_81377_());
        src.m_288197_(() -> Component.m_237113_("§aFlight animation → §f" + name
                + " §7(applies on the next tick you fly)§r"), true);
        return 1;
    }

    /**
     * Builds one multi-line message; only operators see it, and it is not broadcast to other
     * admins.
     */
    private static void reportStatus(CommandSourceStack src) {
        boolean ef = Platform.isModLoaded("epicfight");
        boolean dbr = Platform.isModLoaded("dbrebirth");
        // Console or command-block sources have no player, so the per-player line is left out for
        // them.
        net.minecraft.server.level.ServerPlayer player = src.m_81373_() instanceof net.minecraft.server.level.ServerPlayer p ? p : null;

        StringBuilder sb = new StringBuilder("§6AddedWhatIf Epic Fight status§r");
        sb.append("\n  epicfight loaded: ").append(yn(ef));
        sb.append("\n  dbrebirth loaded: ").append(yn(dbr));
        // Reads yes only when the compat is active at startup and also enabled in the current
        // config.
        sb.append("\n  attack-speed reset: ").append(yn(ACTIVE && EpicFightConfig.attackSpeedEnabled()))
                .append(" §7(target ").append(EpicFightConfig.attackSpeedValue()).append(")§r");
        sb.append("\n    for: ").append(LOADED_CONSUMERS.isEmpty()
                ? "§cnone installed §7(of " + String.join(", ", ATTACK_SPEED_CONSUMERS) + ")§r"
                : "§a" + String.join(", ", LOADED_CONSUMERS) + "§r");
        sb.append("\n  §6air combat§r");
        sb.append("\n    config enabled: ").append(yn(EpicFightConfig.airCombatEnabled()));
        sb.append("\n    include creative flight: ").append(yn(EpicFightConfig.airCombatIncludeCreative()));
        sb.append("\n    keep dash attack: ").append(yn(EpicFightConfig.airCombatKeepDashAttack()));
        sb.append("\n    hook fired: ").append(yn(EpicFightAirCombat.hookFired()))
                .append(" §7(false until you attack once in EF combat mode)§r");
        sb.append("\n  §6flight animation§r");
        sb.append("\n    config enabled: ").append(yn(EpicFightConfig.flightAnimationEnabled()));
        String configuredMotion = EpicFightConfig.flightAnimationMotion();
        // CREATIVE is checked first because it maps to two motions (moving vs. still) rather than
        // one resolvable name.
        sb.append("\n    motion: ").append(configuredMotion)
                .append("CREATIVE".equalsIgnoreCase(configuredMotion)
                        ? " §a(mirrors creative flight: CREATIVE_FLY moving / CREATIVE_IDLE still)§r"
                        : (weldebex.addedwhatif.compat.EpicFightFlight.isUsableSetting(configuredMotion)
                                ? " §a(resolved)§r"
                                : " §c(no such LivingMotion — Epic Fight's own choice is left alone)§r"));
        sb.append("\n    patch field reachable: ").append(yn(weldebex.addedwhatif.compat.EpicFightFlight.available()));

        if (player != null) {
            // A null result means the DBR flight flag could not be read, shown as unreadable
            // instead of no.
            Boolean dbrFlight = EpicFightAirCombat.dbrFlying(player);  // null = unreadable
            sb.append("\n    you: DBR FLIGHT=")
                    .append(dbrFlight == null ? "§7unreadable§r" : yn(dbrFlight))
                    .append(" vanilla flying=").append(yn(player.m_150110_().f_35935_))
                    .append(" sprinting=").append(yn(player.m_20142_()))
                    .append(" creative=").append(yn(player.m_7500_()))
                    .append(" → eligible: ").append(yn(EpicFightAirCombat.eligible(player)));
        }
        String out = sb.toString();
        src.m_288197_(() -> Component.m_237113_(out), false);
    }

    private static String yn(boolean b) { return b ? "§ayes§r" : "§cno§r"; }
}
