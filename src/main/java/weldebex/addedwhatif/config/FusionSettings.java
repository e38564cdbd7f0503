package weldebex.addedwhatif.config;

/**
 * Effective settings for one fusion type, stored in ticks (20 ticks = 1 second). Instances are produced by
 * {@link FusionConfig} from the file (missing fields → code defaults); {@link #potaraDefaults()} holds the
 * in-code fallback values {@link FusionConfig} writes when a block is missing or reset.
 */
public final class FusionSettings {

    /** Whether this fusion type is on. */
    public final boolean enabled;
    /** Active-fusion duration, in ticks (20 = 1 second). */
    public final int durationTicks;
    /** Cooldown, in ticks (20 = 1 second). */
    public final int cooldownTicks;
    /** Engage range, in blocks. */
    public final double engageRange;
    /** Strength multiplier for the fusion. */
    public final double powerMultiplier;
    /** Speed cap. */
    public final double speedCap;
    /** The {@code overflow_multiplier} switch. */
    public final boolean overflowMultiplier;

    /**
     * Values are stored as given; range checks and the seconds-to-ticks conversion happen in
     * FusionConfig.fromJson, not here.
     */
    public FusionSettings(boolean enabled, int durationTicks, int cooldownTicks, double engageRange,
                          double powerMultiplier, double speedCap, boolean overflowMultiplier) {
        this.enabled = enabled;
        this.durationTicks = durationTicks;
        this.cooldownTicks = cooldownTicks;
        this.engageRange = engageRange;
        this.powerMultiplier = powerMultiplier;
        this.speedCap = speedCap;
        this.overflowMultiplier = overflowMultiplier;
    }

    /** The defaults for the Potara fusion (also written into config/addedwhatif/addedwhatif-fusion.json as {@code fusion_timer_potara}). */
    public static FusionSettings potaraDefaults() {
        // Each call returns a new instance, so a DEFAULTS supplier never hands out a shared
        // object.
        return new FusionSettings(
                /* enabled              */ true,
                /* durationTicks        */ 6000,    // 300 seconds (5 min) active
                /* cooldownTicks        */ 12000,   // 600 seconds (10 min)
                /* engageRange (blocks) */ 3.0,
                /* powerMultiplier      */ 2.0,
                /* speedCap             */ 0.5,
                /* overflowMultiplier   */ true);
    }
}
