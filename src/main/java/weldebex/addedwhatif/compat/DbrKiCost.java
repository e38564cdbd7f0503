package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.feature.DbzSparking;

import net.minecraft.world.entity.player.Player;

/**
 * Payment for the DBZ abilities that are priced as a fraction of the player's max
 * KI, rather than in the bar's own units.
 *
 * <p>Only players DBR reports as KI users pay; creative players and players under
 * {@link DbzSparking} are waived as well.
 */
public final class DbrKiCost {

    private DbrKiCost() {
    }

    /** A trace of the most recent refusal and payment, for diagnostics. */
    private static volatile String lastRefusal = "nothing refused yet";

    private static volatile String lastPayment = "nothing paid yet";

    public static String lastRefusal() {
        return lastRefusal;
    }

    public static String lastPayment() {
        return lastPayment;
    }

    /** The live KI, or null when it cannot be read. */
    public static Double ki(Player player) {
        return DbrBars.current("KI", player);
    }

    /**
     * Whether DBR reports the player as a KI user. An unreadable flag counts as
     * false, which is the uncharged side.
     */
    public static boolean isKiUser(Player player) {
        return Boolean.TRUE.equals(DbrVars.isKiUser(player));
    }

    /**
     * Whether the cost is waived rather than charged: no player, a creative player,
     * a player who does not use KI, or a player under Sparking.
     */
    public static boolean waived(Player player) {
        return player == null
                || player.m_7500_()
                || !isKiUser(player)
                || DbzSparking.active(player);
    }

    /**
     * Charges {@code kiPercent} (a fraction of the max, so 0.2 is 20 %) of the
     * player's max KI if they can afford it. Returns whether the ability may go
     * ahead; a false return has already recorded the reason in the trace.
     */
    public static boolean payFraction(Player player, double kiPercent) {
        // Affordability is checked before anything is written, so a refused cast leaves KI
        // untouched and the refusal reason comes from canPayFraction.
        if (!canPayFraction(player, kiPercent)) {
            return false;
        }
        if (waived(player)) {
            return true;
        }
        if (kiPercent <= 0.0) {
            return true;
        }
        final Double have = ki(player);
        if (have == null) {
            return true;
        }
        final double max = DbrBars.max("KI", player);
        // Worked example: max 1000 at 0.2 costs 200; with 150 KI the check above refuses, with 250
        // KI the bar drops to 50.
        final double cost = max * kiPercent;
        // Clamped at zero so a max that changed between the check and the write cannot leave KI
        // negative.
        final double after = Math.max(0.0, have - cost);
        DbrVars.write("KI", player, after);
        lastPayment = String.format("ki %.1f -> %.1f of %.0f (%.1f%% = %.1f)",
                have, after, max, kiPercent * 100.0, cost);
        return true;
    }

    /**
     * The affordability half of {@link #payFraction}, recording the reason when it
     * refuses. An unreadable KI value is treated as affordable.
     */
    public static boolean canPayFraction(Player player, double kiPercent) {
        // A null player is refused here, while waived treats null as free; this check runs first
        // so payFraction returns false for null.
        if (player == null) {
            return false;
        }
        if (waived(player)) {
            return true;
        }
        // A zero or negative fraction costs nothing, so it is never refused.
        if (kiPercent <= 0.0) {
            return true;
        }
        final Double have = ki(player);
        // An unreadable KI lets the ability go ahead instead of blocking it on a read failure.
        if (have == null) {
            return true;
        }
        final double max = DbrBars.max("KI", player);
        final double cost = max * kiPercent;
        if (have < cost) {
            lastRefusal = String.format("ki %.1f < %.1f (%.1f%% of %.0f)",
                    have, cost, kiPercent * 100.0, max);
            return false;
        }
        return true;
    }

    /** A compact state line for diagnostics: current KI and the max. */
    public static String describe(Player player) {
        if (player == null) {
            return "no player";
        }
        // Checked before reading KI, because costs for a non-user are waived whatever the bar
        // holds.
        if (!isKiUser(player)) {
            return "not a ki user — costs are waived";
        }
        final Double have = ki(player);
        return String.format("ki %s / %.0f",
                have == null ? "unreadable" : String.format("%.1f", have),
                DbrBars.max("KI", player));
    }
}
