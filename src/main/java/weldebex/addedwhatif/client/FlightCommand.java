package weldebex.addedwhatif.client;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import weldebex.addedwhatif.compat.DbrFlightControl;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.FlightConfig;
import weldebex.addedwhatif.feature.FlightControl;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * {@code /awifflight} — diagnostics for flight control.
 *
 * <p>{@code status} prints, in one screen: the flight config, whether our tick hook has run and
 * driven the player, whether DBR's flight controller was seen, what DBR's {@code FLIGHT} variable
 * reads right now, and our last flight vector, target, look and keys. {@code trace <ticks>} logs
 * the next flight ticks as {@code [flight]} lines.
 *
 * <p>Requires permission level 2.
 */
public final class FlightCommand {

	private FlightCommand() {}

	public static void register() {
		// Each config reload resets DBR flight tracking, so counters and last values start over
		// after a reload.
		FlightControl.onReload(DbrFlightControl::reset);

		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			dispatcher.register(Commands.m_82127_("awifflight")
				.requires(src -> src.m_6761_(2))
				.then(Commands.m_82127_("status")
					.executes(ctx -> {
						ctx.getSource().m_288197_(() -> Component.m_237113_(status()), false);
						return 1;
					}))
				.then(Commands.m_82127_("trace")
					.then(Commands.m_82129_("ticks", IntegerArgumentType.integer(0, 400))
						.executes(ctx -> {
							int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
							DbrFlightControl.trace(ticks);
							// Feedback is sent with broadcast off, so other operators see nothing.
							ctx.getSource().m_288197_(() -> Component.m_237113_(
								"§eTracing the next " + ticks
									+ " flight ticks to the log ([flight] lines)."), false);
							return 1;
						})))));
	}

	private static String fmt(Vec3 v) {
		// Three decimals keep per-tick motion readable, since speeds are in blocks per tick.
		return String.format("(%.3f, %.3f, %.3f)", v.f_82479_, v.f_82480_, v.f_82481_);
	}

	private static String onOff(boolean on) {
		return on ? "§aon" : "§coff";
	}

	private static String status() {
		StringBuilder sb = new StringBuilder();
		sb.append("§6AddedWhatIf flight control§r\n");
		sb.append("  config: enabled=").append(FlightConfig.enabled())
			.append(" pitchStrength=").append(FlightConfig.pitchStrength())
			.append(" clampYaw=").append(FlightConfig.clampYaw())
			.append(" bob=").append(FlightConfig.hoverBob()).append('\n');
		sb.append("  speed: cruise=").append(FlightConfig.cruiseSpeed())
			.append(" (").append(String.format("%.1f", FlightConfig.cruiseSpeed() * 20.0)).append(" b/s)")
			.append(" boost=").append(FlightConfig.boostSpeed())
			.append(" (").append(String.format("%.1f", FlightConfig.boostSpeed() * 20.0)).append(" b/s)")
			.append(" accel=").append(FlightConfig.accel())
			.append(" decay=").append(FlightConfig.decay()).append('\n');

		// Counters answered top to bottom:
		//   tick hook  — did our tick hook run at all?
		//   drove      — did it ever drive the player?
		//   dbr-steer  — was DBR's flight controller ever seen?
		long ticks = DbrFlightControl.tickCalls();
		long drives = DbrFlightControl.driveCalls();
		long dbrSteer = DbrFlightControl.dbrSteerCalls();
		// A zero tick count means the hook never ran, which is shown in red as the first thing to
		// check.
		sb.append("  tick hook: ")
			.append(ticks == 0 ? "§cNEVER — ClientPlayerEntity.tick mixin did not apply§r" : "§a" + ticks)
			.append("§r, drove: ").append(drives == 0 ? "§cnever§r" : "§a" + drives)
			.append("§r, DBR controller seen: ").append(dbrSteer == 0 ? "§enever§r" : "§7" + dbrSteer + " (inert)")
			.append("§r\n");
		sb.append("  last refusal: ").append(DbrFlightControl.lastRefusal()).append('\n');

		Minecraft client = Minecraft.m_91087_();
		Player p = client.f_91074_;
		// Off a world there is no player, so the per-player lines below are skipped and only
		// config and counters print.
		if (p == null) {
			sb.append("  §7no client player§r");
			return sb.toString();
		}

		// DBR's own FLIGHT variable for this player; null when it could not be read.
		Object flight = DbrVars.read("FLIGHT", p);
		sb.append("  DBR FLIGHT: ").append(flight == null ? "§cunreadable (Vars.FLIGHT not resolved)§r" : flight)
			.append("  vanilla flying: ").append(p.m_150110_().f_35935_)
			.append("  noGravity: ").append(p.m_20068_()).append('\n');

		sb.append("  live: onGround=").append(p.m_20096_())
			.append(" passenger=").append(p.m_20159_())
			.append(" velocity=").append(fmt(p.m_20184_())).append('\n');

		sb.append("  flightVector: ").append(fmt(DbrFlightControl.flightVector()))
			.append(" engaged=").append(DbrFlightControl.engaged())
			.append(" target=").append(String.format("%.2f", DbrFlightControl.lastTarget()))
			.append(" (").append(String.format("%.1f", DbrFlightControl.lastTarget() * 20.0)).append(" b/s)\n");
		sb.append("  look: ").append(fmt(DbrFlightControl.lastLook()))
			.append("  keys[WSAD^v!]: ").append(DbrFlightControl.lastKeys()).append('\n');

		sb.append("  trace remaining: ").append(DbrFlightControl.traceRemaining());

		// The hints run from the deepest cause outward: no hook first, then a hook that never
		// drives.
		if (ticks == 0) {
			sb.append("\n  §cThe tick hook never ran — this is a mixin problem, not a tuning one.§r");
		} else if (drives == 0) {
			sb.append("\n  §eHook runs but never drives — see 'last refusal' above.§r");
		}
		// Hook runs, never drives, and DBR's controller was never seen either.
		if (ticks > 0 && drives == 0 && dbrSteer == 0) {
			sb.append("\n  §eDBR's flight controller was never seen either — DBR flight may be off entirely, not just ours.§r");
		}
		return sb.toString();
	}
}
