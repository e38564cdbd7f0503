package weldebex.addedwhatif.config;

/** SS4 Limit Breaker settings: gates, power multiplier and the per-part colours. */
public record LimitBreakerSettings(
        boolean enabled, double multiplier, String tag, double requiredMastery,
        int hairColor, int furColor, int auraColor, int eyeLinerColor, int eyesColor, int outlineColor) {

    public static LimitBreakerSettings defaults() {
        // Defaults: enabled, ×10 power, 100 SS4 mastery needed; colours are 0xRRGGBB.
        return new LimitBreakerSettings(true, 10.0, "awi.ss4nolimits", 100.0,
                0xC20000, 0xC92120, 0xFF2D95, 0xFF2D95, 0xFFD32A, 0xFF5FA2);
    }
}
