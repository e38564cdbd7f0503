package weldebex.addedwhatif.client;

import weldebex.addedwhatif.config.DbzCombatConfig;

/**
 * Client-side view of the sparking state, used to draw the spark into DBR's
 * ki bar.
 */
public final class DbzSparkingClient {

    private DbzSparkingClient() {}

    private static volatile double spark;
    /**
     * Starts at 100 so fraction() has a positive divisor before any state arrives.
     */
    private static volatile double capacity = 100.0;
    private static volatile boolean sparking;
    private static volatile boolean lockedOut;
    // Has the bar hook reached us this session? Set, not counted.
    private static volatile boolean barHookFired;

    /** Drop the client-side state. */
    public static void clear() {
        // Capacity and barHookFired are kept; only the per-engagement values reset.
        spark = 0.0;
        sparking = false;
        lockedOut = false;
    }

    /** Apply the received state. */
    public static void set(double newSpark, double newCapacity, boolean isSparking, boolean isLockedOut) {
        spark = newSpark;
        capacity = newCapacity;
        sparking = isSparking;
        lockedOut = isLockedOut;
    }

    public static void noteBarHook() {
        barHookFired = true;
    }

    public static boolean barHookFired() {
        return barHookFired;
    }

    public static boolean sparking() {
        return sparking;
    }

    public static boolean lockedOut() {
        return lockedOut;
    }

    public static double spark() {
        return spark;
    }

    public static double capacity() {
        return capacity;
    }

    /** Whether the spark should show in DBR's ki bar. */
    public static boolean showsInKiBar() {
        // A spark still draining after sparking stops keeps the bar visible until it reaches 0.
        return DbzCombatConfig.enabled() && DbzCombatConfig.sparkingEnabled()
                && (sparking || spark > 0.0);
    }

    /** <code>spark / capacity</code>, clamped to [0, 1]; 0 when there is no capacity. */
    public static double fraction() {
        // Guards the division; zero or negative capacity from received state would otherwise give
        // infinity or NaN.
        if (capacity <= 0.0) return 0.0;
        return Math.min(1.0, Math.max(0.0, spark / capacity));
    }


    public static double barMax(double original) {
        // The original maximum is ignored and the bar is always scaled to 1000.
        return 1_000.0;
    }

    private static final float[] CHARGING_COLOUR = { 1.00f, 0.86f, 0.30f };
    private static final float[] ACTIVE_COLOUR   = { 1.00f, 0.45f, 0.15f };

    /** The sparking tint over the original's RGB, always as a new array. */
    public static float[] colour(float[] original) {
        float[] tint = sparking ? ACTIVE_COLOUR : CHARGING_COLOUR;
        // A fresh array: the caller's is never modified in place.
        if (original == null || original.length < 3) return tint.clone();
        // Cloning keeps any entries past RGB, such as alpha, while replacing the first three.
        float[] out = original.clone();
        out[0] = tint[0];
        out[1] = tint[1];
        out[2] = tint[2];
        return out;
    }

}
