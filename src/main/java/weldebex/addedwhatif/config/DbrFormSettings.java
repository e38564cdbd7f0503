package weldebex.addedwhatif.config;

import java.util.List;
import java.util.Map;

/**
 * Self-contained form definition: availability, mastery mapping, transformation rules, purchase
 * data, hair/eye/fur/tail/skin colours, aura and lightning palette, glow, menu name, aura sound
 * and optional aura-shader parameters.
 */
public record DbrFormSettings(
        // -- Availability -----------------------------------------------------
        boolean enabled,
        List<String> races,

        // Per-race overrides, keyed by race.
        Map<String, DbrRaceOverride> raceOverrides,

        // The form this one ascends from, and the chain descended through on revert.
        String ascendFrom,
        List<String> descendThrough,

        // -- Mastery mapping --------------------------------------------------
        /** Form whose power curve this form follows. */
        String powerLike,
        double powerLikeFactor,
        /** Form whose drain curve this form follows. */
        String drainLike,
        double drainLikeFactor,

        /** Mastery (0-100) required to transform into this form. */
        double requiredMastery,

        // -- Transformation behaviour -----------------------------------------
        boolean requiresTail,
        double dodgeChance,
        /** Minimum current HP fraction (0-1) required to transform into this form at 0 mastery.
         * 1.0 = no extra health gate. */
        double transformHealthThreshold,
        /** Health requirement reached at 100 mastery. Values below transformHealthThreshold have no
         * effect. */
        double transformHealthThresholdMastered,
        /** Exponent shaping the ramp between the two thresholds (1 = linear; <= 0 is treated as 1). */
        double transformHealthCurve,

        // -- Purchase ---------------------------------------------------------
        /** Reward track gating form purchase; "" = not purchasable via a track. */
        String purchaseTrack,
        /** Track level this form is purchased at. */
        int purchaseLevel,
        /** Purchase cost. */
        long purchaseCost,

        // When non-blank, the tag the player must hold for this form. "" = unconditional.
        String requireTag,

        // -- Hair ------------------------------------------------------------
        /** When non-blank, hair recolors as this form instead of ascendFrom. */
        String inheritHairFrom,
        /** Hair overlay texture; "" = none. */
        String hairTexture,
        /** This form's own hair-palette cell; null = none. */
        Integer menuX,
        Integer menuY,
        // Hair-palette cell used when the form is shown without its racial; null = none.
        Integer menuXNoRacial,
        Integer menuYNoRacial,
        int hairColor,
        boolean playerHairColor,
        double hairRimLift,
        int eyebrowColor,
        int eyesColor,
        boolean playerEyeColor,
        boolean eyeLiner,
        int eyeLinerColor,

        // -- Fur / tail / skin -----------------------------------------------
        boolean fur,
        int furColor,
        int tailColor,
        int skinColor,
        /** 0-1 blend weight of skinColor; 0 = no tint. */
        double skinTint,

        // -- Aura ------------------------------------------------------------
        int auraColor,
        int auraColor2,
        boolean forceAura,

        // -- Lightning -------------------------------------------------------
        boolean lightning,
        int lightningColor,
        int lightningBloomColor,

        // -- Menu colours ----------------------------------------------------
        int textColor,
        int barColor,
        int outlineColor,

        // -- Glow ------------------------------------------------------------
        boolean glow,
        boolean glowWithAura,

        // -- Name ------------------------------------------------------------
        /** Menu display name; "" = none. */
        String menuName,
        /** Aura sound id; "" = none. */
        String auraSound,
        /** Aura-shader parameters; null = unused. */
        DbrAuraSettings aura
) {
    /** Per-race override for {@code race}, or null when none is defined. */
    public DbrRaceOverride overrideFor(String race) {
        // A null map and a race with no entry both give null, so callers must handle null rather
        // than expect an empty override.
        return raceOverrides == null ? null : raceOverrides.get(race);
    }

    /** Whether this form carries a custom menu display name. */
    public boolean hasMenuName() {
        return menuName != null && !menuName.isBlank();
    }

    /** Whether this form has its own aura sound. */
    public boolean hasAuraSound() {
        return auraSound != null && !auraSound.isBlank();
    }

    /** Whether the form follows another form's power curve. */
    public boolean hasPowerLike() {
        return powerLike != null && !powerLike.isBlank();
    }

    /** Whether the form follows another form's drain curve. */
    public boolean hasDrainLike() {
        return drainLike != null && !drainLike.isBlank();
    }

    /** Whether the form adds a current-health gate on transforming in (threshold < 1). */
    public boolean hasTransformHealthGate() {
        // Any value of 1.0 or more means no gate, so values above 1 are treated the same as 1.0.
        return transformHealthThreshold < 1.0;
    }

    /** The current-HP-fraction requirement at a given mastery (0-100). Ramps on a curve from
     * transformHealthThreshold at 0 mastery up to the higher of the two thresholds at 100; flat
     * when the mastered threshold is not higher. */
    public double transformHealthThresholdAt(double mastery) {
        // Mastery is clamped to 0-100 and scaled to 0-1, so negative or above-100 input gives the
        // end values instead of extrapolating.
        double m = Math.min(1.0, Math.max(0.0, mastery / 100.0));
        // A curve of zero or below falls back to 1, which keeps pow well defined and makes the
        // ramp linear.
        double k = transformHealthCurve <= 0.0 ? 1.0 : transformHealthCurve;
        // A mastered threshold below the base one is lifted to the base, so the requirement never
        // drops as mastery grows. For example, base 0.2 with mastered 0.1 stays flat at 0.2.
        double top = Math.max(transformHealthThreshold, transformHealthThresholdMastered);
        // Worked example: base 0.2, mastered 1.0, curve 2 at mastery 50 gives 0.2 + 0.8 * 0.25 =
        // 0.4.
        return transformHealthThreshold + (top - transformHealthThreshold) * Math.pow(m, k);
    }

    /** Whether this form is sold via a reward track. */
    public boolean isPurchasable() {
        // Both a non-blank track and a positive level are required, so a level of 0 hides the form
        // from purchase even when a track name is set.
        return purchaseTrack != null && !purchaseTrack.isBlank() && purchaseLevel > 0;
    }

    /** Whether this form has its own hair overlay texture. */
    public boolean hasHairTexture() {
        return hairTexture != null && !hairTexture.isBlank();
    }

    /** The base form this form's hair recolors as (inheritHairFrom if set, else ascendFrom). */
    public String hairSource() {
        // A blank inheritHairFrom counts as unset, so hair falls back to ascendFrom.
        return inheritHairFrom != null && !inheritHairFrom.isBlank() ? inheritHairFrom : ascendFrom;
    }

    /** Whether this form has its own hair-palette cell. */
    public boolean hasMenuCell() {
        // Both coordinates must be non-null; a lone coordinate is ignored.
        return menuX != null && menuY != null;
    }

    /** Whether this form tints the skin with skinColor. */
    public boolean hasSkinTint() {
        return skinTint > 0.0;
    }

    /** Whether this form is gated behind a player tag. */
    public boolean hasRequiredTag() {
        return requireTag != null && !requireTag.isBlank();
    }

    /** Whether this form has a dedicated no-racial hair cell. */
    public boolean hasNoRacialCell() {
        // The same both-or-neither rule as hasMenuCell applies to the no-racial cell.
        return menuXNoRacial != null && menuYNoRacial != null;
    }

    // Not purchasable, since the track is "" and the level is 0. Both threshold values are 1.0, so
    // there is no health gate, and 100 mastery is required.
    public static DbrFormSettings ss4LimitBreaker() {
        return new DbrFormSettings(
                // availability
                true, List.of("saiyan"), Map.of(),
                // ascends from SS4
                "SS4", List.of("Base", "SS", "SS2", "SS3", "SS4"),
                "SSBlue Shinka", 1.0, "SSBlue Shinka", 1.0, 100.0,
                // transformation: tail required, never dodges
                true, 0.0, 1.0, 1.0, 0.35, "", 0, 0L,
                "", "", "addedwhatif:textures/entity/hair_ss4_limit_breaker.png",
                null, null, null, null, 0x500000, false, 0.0,
                0x310000, 0xFFD32A, false,
                true, 0xFF2D95,
                // fur/tail/skin
                true, 0xCF214C, 0xCF214C, 0xFFFFFF, 0.0,
                // aura
                0xFF2D95, 0xFF2D95, false,
                // lightning + menu colours
                false, 0xFFFFFF, 0xFFFFFF, 0xFF2D95, 0xFF5FA2, 0xFF5FA2,
                // glow
                true, true,
                // name, sound, shader
                "", "", null);
    }

    // This is the only preset with a real health gate: a 0.2 threshold rising to 1.0 at curve
    // 0.35, so at 50 mastery it needs about 0.2 + 0.8 * 0.5^0.35, roughly 0.83. Its hair recolors
    // as "Base", and its menu cell is (2,2).
    public static DbrFormSettings ultraInstinctSign() {
        return new DbrFormSettings(
                // availability
                true, List.of("saiyan", "human"), Map.of("human", DbrRaceOverride.humanSign()),
                // ascends from SSBlue
                "SSBlue", List.of("Base", "SS", "SS2", "SS3", "SS4", "SSGod", "SSBlue"),
                "SSBlue", 2.4, "SSBlue", 0.2, 100.0,
                // transformation: no tail required, dodges at 75%
                false, 0.75, 0.2, 1.0, 0.35, "ultra_instinct_awi", 1, 500000L,
                "", "Base", "", 2, 2, null, null, 0xC8CFD6, true, 0.0,
                0xC8CFD6, 0xD8DEE4, false,
                false, 0xAEB8C2,
                // fur/tail/skin
                false, 0xC8CFD6, 0xC8CFD6, 0xFFFFFF, 0.0,
                // aura
                0xE8FAFF, 0x5F7BF5, false,
                // lightning + menu colours
                false, 0xFFFFFF, 0xFFFFFF, 0xEAF2F7, 0xBFD4E6, 0xF2F7FB,
                // glow
                true, true,
                // name, sound, shader
                "UI Sign", "addedwhatif:ultra_instinct_aura", DbrAuraSettings.ultraInstinct());
    }

    // ascendFrom must match the last entry of descendThrough; here both are "Ultra Instinct Sign
    // Awi". It is sold at level 2 of the same track as the sign form.
    public static DbrFormSettings ultraInstinct() {
        return new DbrFormSettings(
                // availability
                true, List.of("saiyan", "human"), Map.of("human", DbrRaceOverride.humanMastered()),
                // ascends from the UI Sign form
                "Ultra Instinct Sign Awi", List.of("Base", "SS", "SS2", "SS3", "SS4", "SSGod", "SSBlue", "Ultra Instinct Sign Awi"),
                "Hakai", 0.998, "Hakai", 1.0, 100.0,
                // transformation: no tail required, dodges at 90%
                false, 0.9, 1.0, 1.0, 0.35, "ultra_instinct_awi", 2, 2000000L,
                "", "Base", "addedwhatif:textures/entity/hair_ultra_instinct_mastered.png", null, null, null, null, 0xF2F7FB, false, 0.0,
                0xF2F7FB, 0xE6EEF6, false,
                false, 0xAEB8C2,
                // fur/tail/skin
                false, 0xC8CFD6, 0xC8CFD6, 0xFFFFFF, 0.0,
                // aura
                0xE8FAFF, 0x5F7BF5, false,
                // lightning + menu colours
                false, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xCFE2F5, 0xF2F7FB,
                // glow
                true, true,
                // name, sound, shader
                "UI Sign", "addedwhatif:ultra_instinct_aura",
                DbrAuraSettings.ultraInstinct());
    }

    // This preset uses a blank hair texture, takes hair from "SS", and has forced eye liner and
    // lightning but no glow.
    public static DbrFormSettings ultimate() {
        return new DbrFormSettings(
                // availability
                true, List.of("saiyan", "human"), Map.of("human", DbrRaceOverride.humanUltimate()),
                // ascends from SS2
                "SS2", List.of("Base", "SS", "SS2"),
                "SS2", 3.0, "SS2", 1.5, 100.0,
                // transformation: no tail required, never dodges
                false, 0.0, 1.0, 1.0, 0.35, "ultimate_awi",1, 750000L,
                "", "SS", "", 1, 2, null, null, 0xFFFFFF, true, 0.0,
                0xFFFFFF, 0xFFFFFF, true,
                false, 0x000000,
                // fur/tail/skin
                false, 0xFFFFFF, 0x692B1C, 0xFFFFFF, 0.0,
                // aura
                0xFFFFFF, 0xFFFFFF, false,
                // lightning + menu colours
                true, 0x00AAFF, 0x002EFF, 0xF2F2F2, 0xFFFFFF, 0xFFFFFF,
                // glow
                false, false,
                // name, sound, shader
                "Ultimate", "", DbrAuraSettings.ultimate());
    }

    // ascendFrom names "Ultimate Awi", which is also the last descendThrough entry. menuX is -1
    // while menuY is set, so hasMenuCell is still true.
    public static DbrFormSettings beast() {
        return new DbrFormSettings(
                // availability
                true, List.of("saiyan", "human"), Map.of("human", DbrRaceOverride.humanBeast()),
                // ascends from the Ultimate form
                "Ultimate Awi", List.of("Base", "SS", "SS2", "Ultimate Awi"),
                "Hakai", 1.02, "Hakai", 1.0, 100.0,
                // transformation: no tail required, never dodges
                false, 0.0, 1.0, 1.0, 0.35, "ultimate_awi",2, 3000000L,
                "", "SS2", "addedwhatif:textures/entity/hair_ultra_instinct_mastered.png", -1, 2, null, null, 0xF2F7FB, false, 0.0,
                0xF2F7FB, 0xFF1F1F, false,
                true, 0x000000,
                // fur/tail/skin
                false, 0xC8CFD6, 0xF2F7FB, 0xFFFFFF, 0.0,
                // aura
                0xE699C0, 0xA1D2FF, false,
                // lightning + menu colours
                true, 0xFF3CE6, 0x7A00FF, 0x4FA8FF, 0x2E9BFF, 0xE45CFF,
                // glow
                true, true,
                // name, sound, shader
                "Beast", "", DbrAuraSettings.beast());
    }

    // requiredMastery is 0, so only the "false_ss_awi" tag gates this form. It is the only preset
    // with both a no-racial cell and a nonzero skinTint, blending skinColor at 0.55, and its aura
    // is forced.
    public static DbrFormSettings falseSuperSaiyan() {
        return new DbrFormSettings(
                // availability
                true, List.of("saiyan"), Map.of(),
                // ascends from Base, no mastery required
                "Base", List.of("Base"),
                "SS", 0.6, "SS", 0.8, 0.0,
                // transformation: no tail required, never dodges; gated behind the false_ss_awi tag
                false, 0.0, 1.0, 1.0, 0.35, "", 0, 0L,
                "false_ss_awi",  "SS", "addedwhatif:textures/entity/hair_ss4_limit_breaker.png",
                0, 3, 0, 1, 0x8C1B10, false, 0.0,
                0x8C1B10, 0xFFFFFF, false,
                false, 0x000000,
                // fur/tail/skin: skin tinted at 0.55
                false, 0xFFFFFF, 0x8C1B10, 0xF2A93B, 0.55,
                // aura (forced)
                0xFFD900, 0xFFB300, true,
                // lightning + menu colours
                false, 0xFFFFFF, 0xFFFFFF, 0xFFC94C, 0xFFD140, 0xFFD900,
                // glow
                false, false,
                // name, sound, shader
                "False SS", "", null
        );
    }
}
