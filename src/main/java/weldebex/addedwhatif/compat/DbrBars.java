package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Dragon Block Rebirth's bar maxima, read from its bar enum instead of restated here.
 *
 * <p>The max accessor is identified by behaviour rather than by name: among the enum's
 * {@code double (Player)} methods, it is the one that needs the player for BODY and
 * returns the same positive, finite value for KI with or without a player. When no such
 * method is found, or it reports a maximum below a live value, the constant maxima are
 * used instead.
 */
public final class DbrBars {

    private DbrBars() {
    }

    /**
     * The bar enum is looked up by name at runtime; if it is missing, resolve() records the error
     * and max() uses the constants.
     */
    private static final String BAR_CLASS = "medrado.dbrebirth.data.IIIlIIl";
    private static final String PLAYER = "net.minecraft.world.entity.player.Player";

    public static final String BODY = "BODY";
    public static final String KI = "KI";
    public static final String STAMINA = "STAMINA";

    /** The constant maxima used when DBR's own cannot be read. */
    public static final double FALLBACK_MAX_KI = 1000.0;
    public static final double FALLBACK_MAX_STAMINA = 1.0;

    /**
     * This flag is only read and written inside the synchronized resolve(), so it needs no
     * volatile.
     */
    private static boolean resolved;
    private static volatile String failure = "not resolved yet";
    private static volatile String chosen = "none";
    // Set for the rest of the session once the accessor reports a maximum below a live value.
    private static volatile boolean demoted;

    /** Every enum member by name, resolved once. */
    private static final Map<String, Object> BARS = new LinkedHashMap<>();
    /**
     * maxOf is not volatile and is written under the lock, but readers outside the lock use it
     * directly.
     */
    private static Method maxOf;

    public static boolean available() {
        return maxOf != null && !demoted;
    }

    /** Why resolution did not produce a method, for the /dbz debug surface. */
    public static String failure() {
        return failure;
    }

    public static String chosen() {
        return chosen;
    }

    /** True when the accessor was found but contradicted by the player's own values, and dropped. */
    public static boolean demoted() {
        return demoted;
    }

    private static synchronized void resolve(Player player) {
        // Resolution waits for a real player, because the behaviour tests need one; a null player
        // leaves it unresolved so a later call can try again.
        if (resolved || player == null) {
            return;
        }
        // The flag is set before any work, so a failure part-way through is never retried.
        resolved = true;
        try {
            Class<?> barType = Class.forName(BAR_CLASS);
            Class<?> playerType = Class.forName(PLAYER);

            for (Object constant : barType.getEnumConstants()) {
                BARS.put(((Enum<?>) constant).name(), constant);
            }
            Object ki = BARS.get(KI);
            Object body = BARS.get(BODY);
            if (ki == null || body == null) {
                failure = "missing KI or BODY constant on " + BAR_CLASS;
                return;
            }

            List<Method> candidates = new ArrayList<>();
            for (Method m : barType.getMethods()) {
                if (m.getParameterCount() == 1
                        && m.getReturnType() == double.class
                        && m.getParameterTypes()[0].equals(playerType)
                        && m.getDeclaringClass() == barType) {
                    candidates.add(m);
                }
            }
            // The first candidate that passes both tests wins; candidate order comes from
            // getMethods(), which is unspecified.
            for (Method m : candidates) {
                if (!dereferencesPlayerForBody(m, body)) {
                    continue; // the BODY maximum must need the player
                }
                if (!playerIndependentForKi(m, ki, player)) {
                    continue; // the KI maximum must not depend on the player
                }
                maxOf = m;
                chosen = m.getName();
                failure = "resolved";
                break;
            }
            if (maxOf == null) {
                failure = "no candidate behaved like a max accessor among " + candidates.size();
                Addedwhatif.LOGGER.warn("[dbz] could not identify DBR's bar max accessor ({}); "
                        + "using the constant maxima {} ki and {} stamina",
                        failure, FALLBACK_MAX_KI, FALLBACK_MAX_STAMINA);
            } else {
                Addedwhatif.LOGGER.info("[dbz] DBR bar max accessor is {}; max ki reads {}",
                        chosen, invoke(maxOf, ki, player));
            }
        } catch (Throwable t) {
            failure = t.toString();
            Addedwhatif.LOGGER.warn("[dbz] DBR's bar enum is unavailable ({}); using the constant maxima",
                    t.toString());
        }
    }

    /** True when invoking the method for BODY with a null player fails. */
    private static boolean dereferencesPlayerForBody(Method m, Object body) {
        try {
            // The cast to Object passes null as the one argument; an uncast null would be read as
            // an empty argument array.
            m.invoke(body, (Object) null);
            return false;
        } catch (Throwable expected) {
            // It needed a player, which is the answer we were looking for.
            return true;
        }
    }

    /**
     * True when the method returns the same value for KI with a null player and a real
     * one, and that value is finite and strictly positive.
     */
    private static boolean playerIndependentForKi(Method m, Object ki, Player player) {
        try {
            double withNull = (double) m.invoke(ki, (Object) null);
            double withPlayer = (double) m.invoke(ki, player);
            // Exact equality is intended: a constant maximum gives bit-identical results, while a
            // player-derived value would differ.
            return withNull == withPlayer && withPlayer > 0.0 && Double.isFinite(withPlayer);
        } catch (Throwable t) {
            return false;
        }
    }

    private static double invoke(Method m, Object bar, Player player) {
        try {
            return (double) m.invoke(bar, player);
        } catch (Throwable t) {
            // NaN fails the isFinite check in max(), so a failed call falls through to the
            // fallback.
            return Double.NaN;
        }
    }

    /** The bar's current value, or null when it cannot be read. Not clamped. */
    public static Double current(String bar, Player player) {
        Object value = player == null ? null : DbrVars.read(bar, player);
        return value instanceof Number n ? n.doubleValue() : null;
    }

    /**
     * The bar's maximum: DBR's own where it resolved and has not been demoted,
     * otherwise the fallback.
     */
    public static double max(String bar, Player player) {
        resolve(player);
        if (maxOf != null && !demoted && player != null) {
            Object holder = BARS.get(bar);
            if (holder != null) {
                double value = invoke(maxOf, holder, player);
                // A non-positive or non-finite result falls back for this call only; only the
                // sanity check demotes for good.
                if (Double.isFinite(value) && value > 0.0 && sane(bar, value, player)) {
                    return value;
                }
            }
        }
        return fallback(bar, player);
    }

    /**
     * A maximum below the player's own current value cannot be right; the accessor is
     * then demoted for the rest of the session, and that is logged.
     */
    private static boolean sane(String bar, double reported, Player player) {
        Double now = current(bar, player);
        if (now == null) {
            return true;
        }
        // The tolerance of 1e-6 absorbs rounding, so a maximum equal to the live value still
        // passes.
        if (reported >= now - 1.0e-6) {
            return true;
        }
        demoted = true;
        // The demoted check happens before this call, so the suffix is added at most once. The
        // warning then prints the name with the suffix.
        chosen += " (demoted)";
        Addedwhatif.LOGGER.warn("[dbz] DBR bar max accessor '{}' reported a {} maximum of {} below the "
                        + "live value {}, which is impossible; falling back to the constant maxima for "
                        + "the rest of this session",
                chosen, bar, reported, now);
        return false;
    }

    private static double fallback(String bar, Player player) {
        if (STAMINA.equals(bar)) {
            return FALLBACK_MAX_STAMINA;
        }
        // BODY: DBR's per-player max when it can be read, the constant otherwise.
        if (BODY.equals(bar)) {
            Double body = DbrVars.maxBody(player);
            // Ki's constant also serves as the last fallback for BODY.
            return body == null ? FALLBACK_MAX_KI : body;
        }
        return FALLBACK_MAX_KI;
    }

    /** Whether ki is full, within half a unit of the maximum. */
    public static boolean kiIsFull(Player player) {
        Double now = current(KI, player);
        if (now == null) {
            return false;
        }
        double cap = max(KI, player);
        // Example: with a cap of 1000, a ki of 999.5 or more counts as full.
        return cap > 0.0 && now >= cap - 0.5;
    }

    /** Ki as a fraction of the maximum, or null when it cannot be read. */
    public static Double kiFraction(Player player) {
        Double now = current(KI, player);
        if (now == null) {
            return null;
        }
        double cap = max(KI, player);
        if (cap <= 0.0) {
            return null;
        }
        // Clamped to 0 through 1, even though current() itself is not clamped.
        return Math.min(1.0, Math.max(0.0, now / cap));
    }

    /** The /dbz debug surface: what resolved, what it read, what it fell back to. */
    public static String describe(Player player) {
        resolve(player);
        String head = maxOf == null
                ? "\u00a7eunresolved (" + failure + "), using constants"
                : (demoted ? "\u00a7edemoted to constants" : "\u00a7aresolved via " + chosen);
        Double ki = current(KI, player);
        Double stamina = current(STAMINA, player);
        return head
                + " \u2014 ki " + fmt(ki) + "/" + String.format("%.1f", max(KI, player))
                + ", stamina " + fmt(stamina) + "/" + String.format("%.2f", max(STAMINA, player));
    }

    private static String fmt(Double value) {
        return value == null ? "?" : String.format("%.2f", value);
    }
}
