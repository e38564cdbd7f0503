package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.FlightMotionClient;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.EpicFightConfig;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.world.entity.player.Player;

/**
 * Air combat: flying players get Epic Fight's full attack combo instead of its single air
 * slash, by having the air-attack check treat them as grounded. Flight is read from DBR's
 * FLIGHT variable, falling back to the player's ability flag.
 */
public final class EpicFightAirCombat {
    private EpicFightAirCombat() {
    }

    /** The hook has run at least once. */
    private static final AtomicBoolean HOOK_FIRED = new AtomicBoolean(false);

    /** One log line for the first real treatment. */
    private static final AtomicBoolean LOGGED = new AtomicBoolean(false);

    /**
     * Whether the air-combat hook has fired since process start.
     *
     * @return {@code true} once any attack consulted it.
     */
    public static boolean hookFired() {
        return HOOK_FIRED.get();
    }

    /**
     * DBR's "is flying" — its FLIGHT variable. Null when DBR publishes no boolean.
     *
     * @param player Player.
     * @return DBR's answer, or {@code null} for no answer.
     */
    public static Boolean dbrFlying(Player player) {
        return DbrVars.read("FLIGHT", player) instanceof Boolean flying ? flying : null;
    }

    /**
     * Who gets the full combo in the air: anyone DBR reports as flying, otherwise anyone
     * whose ability flag says flying. Creative and spectator players only count when
     * configured to.
     *
     * @param player Player.
     * @return Whether this player counts as flying for air combat.
     */
    public static boolean eligible(Player player) {
        if (player == null) {
            return false;
        }
        if (!EpicFightConfig.airCombatEnabled()) {
            return false;
        }
        // A DBR true wins outright, even for creative or spectator players. A DBR false still
        // falls through to the ability flag.
        Boolean dbr = dbrFlying(player);
        if (Boolean.TRUE.equals(dbr)) {
            return true;
        }
        // Fall back to the ability flag.
        if (!player.m_150110_().f_35935_) {
            return false;
        }
        if ((player.m_7500_() || player.m_5833_()) && !EpicFightConfig.airCombatIncludeCreative()) {
            return false;
        }
        return true;
    }

    /**
     * The flight motion to play for a player DBR reports as flying. The server's synced
     * setting and motion win over the local config when the server provides them.
     *
     * @param player Player.
     * @return The motion to play, or {@code null} for stock.
     */
    public static String flightMotion(Player player) {
        if (player == null) {
            return null;
        }
        boolean serverKnown = FlightMotionClient.present();
        // Once the server has sent its setting, it overrides the local config, including turning
        // the motion off.
        boolean enabled = serverKnown
                ? FlightMotionClient.enabled()
                : EpicFightConfig.flightAnimationEnabled();
        if (!enabled) {
            return null;
        }
        // Only DBR flight gets a motion; ability-flag flying does not.
        if (!Boolean.TRUE.equals(dbrFlying(player))) {
            return null;
        }
        String remote = serverKnown ? FlightMotionClient.motion() : null;
        return remote != null ? remote : EpicFightConfig.flightAnimationMotion();
    }

    /**
     * Treat this attack as grounded? HOOK_FIRED is set on every call, regardless of the
     * outcome.
     *
     * @param player Player.
     * @return {@code true} to use the grounded combo.
     */
    public static boolean treatAsGrounded(Player player) {
        HOOK_FIRED.set(true);
        if (!eligible(player)) {
            return false;
        }
        // compareAndSet makes the line log once, even under concurrent calls.
        if (LOGGED.compareAndSet(false, true)) {
            Addedwhatif.LOGGER.info("[epicfight] air combat active: flying players now run the full attack combo instead of Epic Fight's single air slash");
        }
        return true;
    }

    /**
     * Whether sprinting should be suppressed for this player: only for eligible players,
     * and never when the dash attack is configured to stay.
     *
     * @param player Player.
     * @return Whether sprint is suppressed.
     */
    public static boolean suppressSprint(Player player) {
        // The keep-dash setting wins before eligibility is even checked.
        if (EpicFightConfig.airCombatKeepDashAttack()) {
            return false;
        }
        return eligible(player);
    }
}
