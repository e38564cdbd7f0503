/*
 * Registers the operator-only /awifflight command, which reloads or edits FlightConfig and reports
 * the new state to whoever ran it. A single reset hook sits in a volatile field and is replaced
 * through onReload. It runs only after the config is reloaded or the enabled flag changes, so the
 * code that installed it can rebuild whatever it derived from the old settings. The bob, clampyaw
 * and set subcommands write to FlightConfig without firing that hook. register loads the config
 * first and then attaches the command tree to the command registration event.
 */
package weldebex.addedwhatif.feature;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.FlightConfig;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Tunes the look-vector flight: the enabled toggle, hover bob, yaw clamp and the
 * movement numbers in {@link FlightConfig}. {@link #onReload} registers a reset
 * hook that {@code /awifflight reload} and {@code /awifflight enabled} fire.
 */
public final class FlightControl {

    private FlightControl() {}

    /**
     * Starts as a no-op so fireReset can call run with no null check, and is volatile so a hook
     * installed on one thread is seen by the thread that later runs the command.
     */
    private static volatile Runnable resetHook = () -> {};

    /** Sets the hook run after a reload or an enabled toggle; {@code null} clears it. */
    public static void onReload(Runnable hook) {
        // Mapping null to a fresh no-op keeps the field non-null, which fireReset depends on.
        resetHook = hook == null ? () -> {} : hook;
    }

    private static void fireReset() {
        resetHook.run();
    }

    /** Loads the flight config and registers {@code /awifflight}. */
    public static void register() {
        // Loaded here, at registration, so the flight values exist even if no /awifflight command
        // is ever run.
        FlightConfig.load();
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(
                Commands.m_82127_("awifflight")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("reload")
                                .executes(ctx -> {
                                    // The reload comes before fireReset so the hook sees the new
                                    // values rather than the old ones.
                                    FlightConfig.reload();
                                    fireReset();
                                    ctx.getSource().m_288197_(
                                            () -> Component.m_237113_("§eFlight config reloaded."), false);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("enabled")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // Same order as reload: store the flag first, then
                                            // fire the hook so it acts on the new state.
                                            FlightConfig.setEnabled(BoolArgumentType.getBool(ctx, "on"));
                                            fireReset();
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eLook-vector flight: "
                                                            + onOff(FlightConfig.enabled())), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("bob")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            // Bob and clamp-yaw only change FlightConfig; no reset
                                            // hook runs for them.
                                            FlightConfig.setHoverBob(BoolArgumentType.getBool(ctx, "on"));
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eIdle hover bob: "
                                                            + onOff(FlightConfig.hoverBob())), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("clampyaw")
                                .then(Commands.m_82129_("on", BoolArgumentType.bool())
                                        .executes(ctx -> {
                                            FlightConfig.setClampYaw(BoolArgumentType.getBool(ctx, "on"));
                                            ctx.getSource().m_288197_(
                                                    () -> Component.m_237113_("§eAuto-turn toward travel: "
                                                            + onOff(FlightConfig.clampYaw())), false);
                                            return 1;
                                        })))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82129_("key", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", DoubleArgumentType.doubleArg())
                                                .executes(ctx -> {
                                                    String key = StringArgumentType.getString(ctx, "key");
                                                    double value = DoubleArgumentType.getDouble(ctx, "value");
                                                    // setNumber decides which keys exist. The echo reads
                                                    // the value back through read, so it shows what
                                                    // FlightConfig now reports rather than the raw
                                                    // argument; for example, "set accel 0.2" prints
                                                    // "accel = " followed by whatever accel() returns.
                                                    boolean ok = FlightConfig.setNumber(key, value);
                                                    ctx.getSource().m_288197_(
                                                            () -> ok
                                                                    ? Component.m_237113_("§e" + key + " = " + read(key))
                                                                    : Component.m_237113_("§cUnknown key '" + key
                                                                            + "'. Try cruise_speed, boost_speed, accel, decay, pitch_strength."),
                                                            false);
                                                    // An unknown key returns 0, so the dispatcher counts
                                                    // the command as not successful.
                                                    return ok ? 1 : 0;
                                                }))))));
        Addedwhatif.LOGGER.info("[flight] config owned by the common initializer; the file is written on both sides and /awifflight exists on a dedicated server");
    }

    /** Current value behind a settable key, for the {@code set} echo. */
    public static double read(String key) {
        // Maps the same five keys named in the unknown-key message to their getters. Any other key
        // yields NaN, so a key that setNumber accepted but that is missing here would echo as NaN.
        return switch (key) {
            case "cruise_speed" -> FlightConfig.cruiseSpeed();
            case "boost_speed" -> FlightConfig.boostSpeed();
            case "accel" -> FlightConfig.accel();
            case "decay" -> FlightConfig.decay();
            case "pitch_strength" -> FlightConfig.pitchStrength();
            default -> Double.NaN;
        };
    }

    /**
     * Green for on and red for off, using the legacy section-sign colour codes used in the other
     * replies.
     */
    private static String onOff(boolean on) {
        return on ? "§aon" : "§coff";
    }
}
