package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Method;

/**
 * Reflection bridge for Cosmic Horizons's dimension gravity lookups.
 *
 * <p>Only the point lookups are bound ({@code isCosmosDimensionId} and
 * {@code getMultiplierForDimension}), both taking a dimension id string.
 *
 * <p>Thread-safe, log-once, and inert when Cosmic Horizons is absent.
 */
public final class CosmosGravity {
    private static final String MOD_ID = "cosmos";
    private static final String GRAVITY_CLASS = "net.distant.cosmos.util.CosmosGravity";

    /** Vanilla baseline gravity. */
    public static final double VANILLA_GRAVITY = 0.08;
    /** Multiplier that leaves gravity untouched. */
    public static final double NEUTRAL = 1.0;

    private CosmosGravity() {}

    private static volatile boolean resolved = false;
    private static volatile boolean broken = false;
    private static volatile Method isCosmosDimensionId;
    private static volatile Method getMultiplierForDimension;

    /** Whether the mod is present, even if reflection didn't bind. */
    public static boolean installed() {
        return Platform.isModLoaded(MOD_ID);
    }

    /** Whether the gravity lookups are reachable. Inert (false) when absent. */
    public static boolean available() {
        resolve();
        return !broken;
    }

    /** Whether {@code dimensionId} is one of Cosmic Horizons's own dimensions. */
    public static boolean isCosmosDimension(String dimensionId) {
        if (dimensionId == null) return false;
        resolve();
        if (broken) return false;
        try {
            Object r = isCosmosDimensionId.invoke(null, dimensionId);
            // A null or non-Boolean result counts as false.
            return r instanceof Boolean b && b;
        } catch (Throwable t) {
            fail("could not call isCosmosDimensionId", t);
            return false;
        }
    }

    /**
     * The gravity multiplier Cosmic Horizons reports for {@code dimensionId}.
     * Returns {@link #NEUTRAL} when the bridge is unavailable, the lookup fails
     * or it returns no number.
     */
    public static double multiplier(String dimensionId) {
        if (dimensionId == null) return NEUTRAL;
        resolve();
        if (broken) return NEUTRAL;
        try {
            Object r = getMultiplierForDimension.invoke(null, dimensionId);
            // Any Number is widened to double; null or a non-number falls back to NEUTRAL rather
            // than zero, so gravity is never switched off by a bad result.
            return r instanceof Number n ? n.doubleValue() : NEUTRAL;
        } catch (Throwable t) {
            fail("could not call getMultiplierForDimension", t);
            return NEUTRAL;
        }
    }

    private static synchronized void resolve() {
        if (resolved) return;
        // Set before any lookup, so a failed bind is never retried; later calls just see broken.
        resolved = true;
        // Absent mod means broken from the start, without a warning, because nothing was expected
        // to bind.
        if (!installed()) {
            broken = true;
            return;
        }
        try {
            Class<?> cls = Class.forName(GRAVITY_CLASS);
            isCosmosDimensionId = cls.getMethod("isCosmosDimensionId", String.class);
            getMultiplierForDimension = cls.getMethod("getMultiplierForDimension", String.class);
        } catch (Throwable t) {
            fail("could not find " + GRAVITY_CLASS + "'s dimension lookups", t);
        }
    }

    /**
     * Only the first failure is logged; once broken, every lookup returns its fallback for the
     * rest of the session.
     */
    private static void fail(String what, Throwable t) {
        if (!broken) {
            broken = true;
            Addedwhatif.LOGGER.warn("[space] Cosmic Horizons gravity bridge disabled — {}", what, t);
        }
    }
}
