package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * Reads and spends DBR's Training Points balance.
 *
 * <p>The balance is read through {@link DbrVars}. The spend method is resolved reflectively on
 * first use; when it can't be resolved, purchases degrade to "refused", never to "free".
 */
public final class DbrTrainingPoints {
    private static final String MANAGER = "medrado.dbrebirth.data.IIIIlII";
    /** dbR's spend method name, resolved reflectively. */
    private static final String SPEND = "IIIIIll";

    private static boolean resolved;
    private static Method spend;

    private DbrTrainingPoints() {}

    private static synchronized boolean resolve() {
        // After the first attempt the result is cached either way; a failed lookup is never
        // retried.
        if (resolved)
            return spend != null;
        resolved = true;
        try {
            // Static lookup matching (Player, long) exactly; invoked below with a null target.
            spend = Class.forName(MANAGER).getMethod(SPEND, Class.forName("net.minecraft.world.entity.player.Player"), long.class);
        } catch (Throwable t) {
            spend = null;
            Addedwhatif.LOGGER.warn(
                    "[skills] DBR's TrainingPointsManager.{} could not be resolved; form "
                            + "purchases are disabled rather than free. See docs/dbrebirth-stats-api.md §9",
                    SPEND, t);
        }
        return spend != null;
    }

    /** Whether the spend method resolved; resolves on the first call. */
    public static boolean available() {
        return resolve();
    }

    public static long balance(Player player) {
        Object tp = DbrVars.read("TRAINING_POINTS", player);
        // -1 marks an unreadable balance and is kept apart from a real 0.
        return tp instanceof Number n ? n.longValue() : -1L;
    }

    /** Spends {@code amount} through DBR's own logic; false = refused. */
    public static boolean spend(Player player, long amount) {
        // Unresolved spend refuses rather than granting the purchase for free.
        if (player == null || amount < 0 || !resolve())
            return false;
        try {
            Object ok = spend.invoke(null, player, amount);
            // Only a Boolean true counts as success; a void or any other return is a refusal.
            return ok instanceof Boolean b && b;
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[skills] spending {} TP failed; the purchase is refused", amount, t);
            return false;
        }
    }
}
