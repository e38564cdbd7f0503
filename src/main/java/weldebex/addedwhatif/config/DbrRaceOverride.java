package weldebex.addedwhatif.config;

import java.util.List;

/**
 * Race override values for DBR.
 *
 * @param ascendFrom       race name to ascend from
 * @param descendThrough   race names, in order, to descend through
 * @param requiredMastery  mastery needed, or null for none
 * @param menuX            DBR menu column, or null for none
 * @param menuY            DBR menu row, or null for none
 */
public record DbrRaceOverride(String ascendFrom, List<String> descendThrough, Double requiredMastery,
        Integer menuX, Integer menuY) {

    /**
     * The four presets differ only in values, listed here so the differences show: both
     * requiredMastery is 100.0 and descendThrough always starts at "Base" and ends with
     * ascendFrom.
     */
    public static DbrRaceOverride humanSign() {
        return new DbrRaceOverride("Awakening", List.of("Base", "Awakening"), 100.0, 1, 1);
    }

    /**
     * The only preset with no menu position; both menuX and menuY are null, so it takes no DBR
     * menu slot.
     */
    public static DbrRaceOverride humanMastered() {
        return new DbrRaceOverride("Ultra Instinct Sign Awi",
                List.of("Base", "Awakening", "Ultra Instinct Sign Awi"), 100.0, null, null);
    }

    public static DbrRaceOverride humanUltimate() {
        // Same ascend and descend path as humanSign, told apart only by menu slot (0, 2) against
        // (1, 1).
        return new DbrRaceOverride("Awakening", List.of("Base", "Awakening"), 100.0, 0, 2);
    }

    public static DbrRaceOverride humanBeast() {
        return new DbrRaceOverride("Ultimate Awi", List.of("Base", "Awakening", "Ultimate Awi"), 100.0, 1, 2);
    }
}
