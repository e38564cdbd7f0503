package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;

/**
 * Reads the state of DBR's own KI-charge key binding, {@code Keys.KI_CHARGE}, through
 * its {@code isDown()} method.
 *
 * <p>Reflective, for the same reason {@link DbrVars} is: without DBR nothing links.
 * The binding is found by name at runtime, and if it moves {@link #available()} says so
 * instead of the pack crashing.
 */
public final class DbrKeys {

    private DbrKeys() {}

    private static final String KEYS_CLASS = "medrado.dbrebirth.keys.Keys";

    private static boolean resolved;
    private static boolean usable;
    private static volatile String failure = "not resolved yet";
    private static Object kiCharge;
    private static Method isDown;

    /** True once the binding resolved. Resolution is attempted only once. */
    public static boolean available() {
        return resolve();
    }

    /** Why resolution failed, for the diagnostic panel. */
    public static String failure() {
        return failure;
    }

    /**
     * Tried once per run; a later load of DBR keys is not picked up.
     */
    private static synchronized boolean resolve() {
        if (resolved) return usable;
        resolved = true;
        try {
            Class<?> keys = Class.forName(KEYS_CLASS);
            for (Object constant : keys.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals("KI_CHARGE")) {
                    kiCharge = constant;
                    break;
                }
            }
            // isDown is an instance method of the enum, invoked on the KI_CHARGE constant.
            isDown = keys.getMethod("isDown");
            // A missing constant makes the binding unusable without throwing, and failure records
            // why.
            usable = kiCharge != null;
            failure = usable ? "resolved" : "no KI_CHARGE constant on " + KEYS_CLASS;
        } catch (Throwable t) {
            usable = false;
            failure = t.toString();
            // Logged at info, since running without DBR is an expected setup.
            Addedwhatif.LOGGER.info("[dbz] Dragon Block Rebirth's key bindings are unavailable "
                    + "({}); sparking cannot see the charge key", t.toString());
        }
        return usable;
    }

    /**
     * Whether DBR's charge key is held. False whenever the binding is unavailable.
     */
    public static boolean chargeHeld() {
        if (!resolve()) return false;
        try {
            return Boolean.TRUE.equals(isDown.invoke(kiCharge));
        } catch (Throwable t) {
            return false;
        }
    }
}
