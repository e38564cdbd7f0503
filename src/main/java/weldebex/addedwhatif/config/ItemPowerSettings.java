package weldebex.addedwhatif.config;

/**
 * Per-item settings loaded from {@code addedwhatif-items.json}.
 * One instance per named block in that file (e.g. {@code universal_tree_power}).
 */
public final class ItemPowerSettings {

    /**
     * When false, the power is turned off.
     */
    public final boolean enabled;
    /** Multiplier applied on top of DBR's transformation multiplier (leaf x SS = leaf x 5). */
    public final double dbrMultiplier;
    public final double vanillaDamageMultiplier;
    /** >1 makes you take less damage. */
    public final double vanillaResistanceDivisor;
    /** Visible max-health target in HP, not a multiplier. */
    public final double vanillaHealthCap;
    public final boolean applyVanillaAttributes;
    /** When false, the vanilla settings apply to non-ki players only. */
    public final boolean applyVanillaToKiUsers;
    public final boolean overrideAura2;
    public final int aura2Color;
    public final boolean lightning;
    public final int lightningColor;
    public final int lightningBloomColor;
    public final boolean glow;
    /**
     * Depth-test the glow outline so terrain hides it. This is global: every glow shares the one
     * outline pass.
     */
    public final boolean occludeGlow;
    /**
     * Prepended to the displayed name of the current form while the power is held, for display only.
     * Empty / null disables it.
     */
    public final String formNamePrefix;
    /**
     * Prefix used in the form grid, whose buttons are fixed-width. Blank falls back to
     * {@link #formNamePrefix}.
     */
    public final String formNamePrefixShort;
    /** Accessory-free way to earn the power: a timed test. */
    public final Trial trial;

    /**
     * The accessory-free route to the power.
     *
     * @param enabled               false turns the trial off
     * @param testerDamage          raw damage dealt every second until the tester's timer runs out
     * @param powerSeconds          how long the power lasts after passing
     * @param failedSeconds         how long the failure penalty lasts
     * @param failedDamageMultiplier scales {@code testerDamage} for the per-second failure damage
     */
    public record Trial(boolean enabled, double testerDamage, int powerSeconds, int failedSeconds,
                        double failedDamageMultiplier) {
    }

    /**
     * Accessor returning the same value as the public field.
     */
    public boolean occludeGlow() {return occludeGlow;}

    public ItemPowerSettings(boolean enabled, double dbrMultiplier, double vanillaDamageMultiplier,
                             double vanillaResistanceDivisor, double vanillaHealthCap,
                             boolean applyVanillaAttributes, boolean applyVanillaToKiUsers,
                             boolean overrideAura2, int aura2Color,
                             boolean lightning, int lightningColor, int lightningBloomColor,
                             boolean glow, boolean occludeGlow,
                             String formNamePrefix, String formNamePrefixShort, Trial trial) {
        this.enabled = enabled;
        this.dbrMultiplier = dbrMultiplier;
        this.vanillaDamageMultiplier = vanillaDamageMultiplier;
        this.vanillaResistanceDivisor = vanillaResistanceDivisor;
        this.vanillaHealthCap = vanillaHealthCap;
        this.applyVanillaAttributes = applyVanillaAttributes;
        this.applyVanillaToKiUsers = applyVanillaToKiUsers;
        this.overrideAura2 = overrideAura2;
        this.aura2Color = aura2Color;
        this.lightning = lightning;
        this.lightningColor = lightningColor;
        this.lightningBloomColor = lightningBloomColor;
        this.glow = glow;
        this.occludeGlow = occludeGlow;
        // A null prefix is stored as "", so readers never see null here.
        this.formNamePrefix = formNamePrefix == null ? "" : formNamePrefix;
        // An empty short prefix falls back to the full one. Whitespace is not empty, so " " is
        // kept as-is.
        this.formNamePrefixShort = formNamePrefixShort == null || formNamePrefixShort.isEmpty()
                ? this.formNamePrefix : formNamePrefixShort;
        this.trial = trial;
    }

    /** Built-in defaults for the universal tree power. */
    public static ItemPowerSettings universalTreeDefaults() {
        // The large values for the multipliers and divisor are the shipped defaults; fromJson
        // clamps only from below, so they pass through unchanged.
        return new ItemPowerSettings(true, 10000.0, 10000.0, 10000.0, 200.0, true, false,
                true, 0xC63AD8,
                true, 0xFFE659,
                0xFFA600, true, true,
                "Universal ", "Uni ", trialDefaults());
    }

    public static Trial trialDefaults() {
        // By these defaults, failing deals 20 x 2.0 = 40 damage per second for 5 seconds, which is
        // 200 in total.
        return new Trial(true, 20.0, 90, 5, 2.0);
    }
}
