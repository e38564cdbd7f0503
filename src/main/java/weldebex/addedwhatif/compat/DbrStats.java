package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * Reflective access to the dbRebirth stat enum.
 *
 * <p>Constants are identified by the English label one of their no-arg {@code String} methods
 * returns. The per-constant value accessor is found by exercise rather than by name: it is the
 * {@code double fn(Player)} declared on the enum whose result differs between {@code Defense} and
 * {@code Damage} for the probing player. A first-match probe could instead pick an accessor that
 * returns the same value for every constant.
 *
 * <p>Defensive throughout (mirroring {@code DbrVars}): an unresolved stat class degrades to raw
 * damage with no defence division and never throws.
 */
public final class DbrStats {
    private static final String STATS_CLASS = "medrado.dbrebirth.data.IIIlIll";
    private static final String PLAYER = "net.minecraft.world.entity.player.Player";

    /** dbR's stat labels. */
    public static final String DAMAGE = "Damage";

    public static final String KI_ATTACK = "Ki Attack";
    public static final String DEFENSE = "Defense";
    public static final String KI_CONSUME = "Ki Consume";
    public static final String STAMINA_CONSUME = "Stamina Consume";
    public static final String HEALTH_DRAIN = "Health Drain";

    private DbrStats() {}

    /** Set on the first resolution attempt with a player; nothing resets it. */
    private static boolean resolved;

    private static volatile String failure = "not resolved yet";
    private static volatile String chosen = "none";

    /** Live constants, keyed by their English label. Built once and read afterwards. */
    private static final Map<String, Object> BY_LABEL = new LinkedHashMap<>();

    private static Method valueOf;

    public static boolean available() {
        return valueOf != null;
    }

    public static String failure() {
        return failure;
    }

    public static String chosen() {
        return chosen;
    }

    public static String labels() {
        return BY_LABEL.isEmpty() ? "none" : String.join(", ", BY_LABEL.keySet());
    }

    /** Resolve once, against a player (the per-constant probe needs one). Never throws. */
    private static synchronized void resolve(Player player) {
        // A null player returns before the flag is set, so a later call with a player can still
        // resolve.
        if (resolved || player == null)
            return;
        // Set before the work so a failure anywhere below is not retried on every call; the
        // outcome is final.
        resolved = true;
        try {
            Class<?> statsType = Class.forName(STATS_CLASS);
            Class<?> playerType = Class.forName(PLAYER);
            Object[] constants = statsType.getEnumConstants();
            if (constants == null || constants.length == 0) {
                failure = "no enum constants on " + STATS_CLASS;
                return;
            }

            // Later constants reporting the same label overwrite earlier ones, so the last one
            // wins.
            for (Object constant : constants) {
                String label = labelOf(statsType, constant);
                if (label != null)
                    BY_LABEL.put(label, constant);
            }
            // Defense is required because the accessor probe compares it against Damage; without
            // it no accessor could be chosen.
            if (!BY_LABEL.containsKey(DEFENSE)) {
                failure = "no constant reported the label '" + DEFENSE + "'; saw " + labels();
                return;
            }

            Object defense = BY_LABEL.get(DEFENSE);
            Object damage = BY_LABEL.get(DAMAGE);
            // getMethods lists public methods only, including inherited ones; the declaring-class
            // check drops those inherited from Enum or Object.
            for (Method m : statsType.getMethods()) {
                if (m.getParameterCount() != 1
                        || m.getReturnType() != double.class
                        || !m.getParameterTypes()[0].equals(playerType)
                        || m.getDeclaringClass() != statsType)
                    continue;
                // The first accessor that tells Defense and Damage apart wins; later candidates
                // are never tried.
                if (differsAcrossConstants(m, defense, damage, player)) {
                    valueOf = m;
                    chosen = m.getName();
                    failure = "resolved";
                    break;
                }
            }
            if (valueOf == null) {
                failure = "no per-constant double(Player) accessor among the stat methods";
                Addedwhatif.LOGGER.warn(
                        "[stamina] DBR's stat accessor could not be identified ({}); guard costs fall back to raw damage with no defence division",
                        failure);
                return;
            }
            Addedwhatif.LOGGER.info("[stamina] DBR stat accessor is {}; labels {}", chosen, labels());
        } catch (Throwable t) {
            // Any throwable, including a missing class, leaves valueOf null, so value() returns
            // null and defense() returns 1.
            failure = t.toString();
            Addedwhatif.LOGGER.info("[stamina] DBR's stat enum is unavailable ({}); guard costs fall back to raw damage with no defence division",
                    t.toString());
        }
    }

    /** The constant's label, or null when none of its String methods returns a stat name. */
    private static String labelOf(Class<?> statsType, Object constant) {
        // Every public no-arg String method on the enum is tried; the first whose result is a
        // known label names the constant.
        for (Method m : statsType.getMethods()) {
            if (m.getParameterCount() != 0
                    || m.getReturnType() != String.class
                    || m.getDeclaringClass() != statsType)
                continue;
            try {
                Object value = m.invoke(constant);
                if (value instanceof String s && LABELS.contains(s))
                    return s;
            } catch (Throwable ignored) {
                // Next candidate.
            }
        }
        return null;
    }

    /**
     * Only these six strings count as labels; a constant reporting anything else is left out of
     * BY_LABEL.
     */
    private static final Set<String> LABELS = Set.of(
            DAMAGE, KI_ATTACK, DEFENSE, KI_CONSUME, STAMINA_CONSUME, HEALTH_DRAIN);

    /**
     * Does this accessor distinguish the two constants on this player? An accessor returning the
     * same value for both is not the per-constant one.
     */
    private static boolean differsAcrossConstants(Method m, Object a, Object b, Player player) {
        // A missing Damage constant reaches here as null, so no accessor is ever chosen in that
        // case.
        if (a == null || b == null)
            return false;
        try {
            double first = (double) m.invoke(a, player);
            double second = (double) m.invoke(b, player);
            // NaN or infinity on either side rejects the method, and so do two equal results, e.g.
            // 3.0 and 3.0.
            return Double.isFinite(first) && Double.isFinite(second) && first != second;
        } catch (Throwable t) {
            return false;
        }
    }

    /** DBR's value for this player, or null when the accessor is unavailable or there is none. */
    public static Double value(String label, Player player) {
        if (player == null)
            return null;
        // Resolution takes whichever player calls first; the accessor is probed against that
        // player only.
        resolve(player);
        if (valueOf == null)
            return null;
        Object constant = BY_LABEL.get(label);
        if (constant == null)
            return null;
        try {
            double value = (double) valueOf.invoke(constant, player);
            // Non-finite results read as unknown rather than reaching divisions downstream.
            return Double.isFinite(value) ? value : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The player's defence as a damage divisor: never below one (which would multiply instead),
     * and one when the stat is unknown.
     */
    public static double defense(Player player) {
        Double value = value(DEFENSE, player);
        // A defence of 0.4 would multiply damage by 2.5, so anything below 1 becomes 1.
        return (value == null || value < 1) ? 1 : value;
    }

    /**
     * The stamina price of a unit of damage. Tries the enum accessor first; when that yields null
     * or a non-positive value, falls back to POWER/CONSTITUTION read via DbrVars.
     */
    public static Double staminaConsume(Player player) {
        Double value = value(STAMINA_CONSUME, player);
        // Zero or negative counts as no reading, so the price never comes out free or negative
        // from this path.
        if (value != null && value > 0) {
            return value;
        }
        return DbrVars.staminaConsume(player);
    }

    /** One line for the startup trace: did it resolve, and which accessor won. */
    public static String describe(Player player) {
        // describe resolves too, so a startup trace with a player can fix the accessor before any
        // gameplay call.
        resolve(player);
        if (valueOf == null)
            return "§e" + failure + " — defence treated as 1.0";
        Double defense = value(DEFENSE, player);
        Double consume = value(STAMINA_CONSUME, player);
        return String.format("§aresolved via %s §7— defense %s, stamina consume %s", chosen,
                defense == null ? "?" : String.format("%.1f", defense),
                consume == null ? "?" : String.format("%.2f", consume));
    }
}
