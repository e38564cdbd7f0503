package weldebex.addedwhatif.config;

import java.util.List;

/**
 * Server-configurable settings for the Ultra Instinct base aura and its chance-based dodge.
 *
 * @param enabled              master switch for the whole aura + dodge
 * @param unlockForms          form names that show the aura
 * @param unlockMastery        mastery level at which the aura appears
 * @param dodgeChance          chance 0..1 that a dodge succeeds
 * @param suppressInForms      forms in which this aura is hidden (matched case-insensitively)
 * @param shimmerIntervalTicks how often (ticks) the glint drifts; 0 disables the twinkle
 */
public record UiBaseSettings(boolean enabled,
                             List<String> unlockForms,
                             double unlockMastery,
                             double dodgeChance,
                             List<String> suppressInForms,
                             int shimmerIntervalTicks) {

    /** Defaults: on, shown and suppressed on Sign/base Awi, 35% dodge, glint every 2s. */
    public static UiBaseSettings defaults() {
        return new UiBaseSettings(
                true,
                List.of("Ultra Instinct Sign Awi", "Ultra Instinct Awi"),
                100.0,
                0.35,
                List.of("Ultra Instinct Sign Awi", "Ultra Instinct Awi"),
                40);
    }

    /** Whether the drifting glint particle is enabled ({@code shimmerIntervalTicks > 0}). */
    public boolean hasShimmer() {
        // Any value of 0 or below turns the shimmer off, not only exactly 0.
        return shimmerIntervalTicks > 0;
    }

    /** True when {@code form} is one of {@link #suppressInForms}, ignoring case. */
    public boolean suppressedIn(String form) {
        // A null form or a null list means nothing is suppressed. A null entry inside the list
        // would throw here.
        if (form == null || suppressInForms == null) return false;
        for (String f : suppressInForms) {
            if (f.equalsIgnoreCase(form)) return true;
        }
        return false;
    }
}
