package weldebex.addedwhatif.config;

/**
 * Aura-shader parameters for a {@link DbrFormSettings}, with presets for the forms that use them.
 */
public record DbrAuraSettings(
        float freqY,             // vertical thread tiling frequency
        float speed,             // drift speed
        float amp,               // shimmer amplitude (0 = fully locked)
        float fineDetail,        // high-frequency ripple amount
        float alphaCore,         // alpha near core
        float alphaRim,          // alpha at rim
        float falloffPower,      // edge falloff exponent base
        float falloffDiv,        // edge falloff divisor
        boolean noise,           // enables the noise layer
        int noiseColor,          // packed RGB noise color
        boolean secondaryAura    // enables the secondary aura layer
) {

    /** Default aura: transparent centre, opaque edge, no noise. */
    public static DbrAuraSettings dbrDefaults() {
        // Each call builds a new record, so callers may use the result freely; this preset is the
        // only one whose centre alpha is near zero, leaving the middle of the aura see-through
        // while the rim stays fully opaque.
        return new DbrAuraSettings(
                2.0f,                          // freqY
                5.5f,                          // speed
                0.8f,                          // amp
                0.1f,                          // fineDetail
                0.05f,                         // alphaCore (transparent centre)
                1.0f,                          // alphaRim  (opaque edge)
                4.0f,                          // falloffPower (tight shell)
                0.05f,                         // falloffDiv
                false,                         // noise OFF
                0xFFFFFF,                      // noiseColor (unused, kept white)
                false                          // secondaryAura OFF
        );
    }

    /** Ultimate preset. */
    public static DbrAuraSettings ultimate() {
        // Compared with the default, a lower falloffPower of 3.0 and a larger falloffDiv of 0.12
        // widen the edge shell, and alphaRim of 0.9 keeps the rim slightly translucent; noiseColor
        // stays white because noise is off.
        return new DbrAuraSettings(
                2.0f,   // freqY
                4.0f,   // speed
                0.9f,   // amp
                0.1f,   // fineDetail
                0.1f,   // alphaCore
                0.9f,   // alphaRim
                3.0f,   // falloffPower
                0.12f,  // falloffDiv
                false,  // noise OFF
                0xFFFFFF,
                false   // secondaryAura OFF
        );
    }

    /** Beast preset: noisy, with the secondary aura layer. */
    public static DbrAuraSettings beast() {
        // The only preset with fineDetail well above 0.1, at 0.45, so its high-frequency ripple is
        // much stronger; noise and the secondary layer are both on, so noiseColor takes effect
        // here.
        return new DbrAuraSettings(
                1.85f,   // freqY
                5.0f,    // speed
                0.7f,    // amp
                0.45f,   // fineDetail
                0.10f,   // alphaCore
                1.00f,   // alphaRim
                3.5f,    // falloffPower
                0.30f,   // falloffDiv
                true,    // noise
                0x7FC4FF,// noiseColor
                true     // secondaryAura
        );
    }

    /** Ultra Instinct preset: noisy, with the secondary aura layer. */
    public static DbrAuraSettings ultraInstinct() {
        // The slowest drift at 3.0 and the softest falloff, with power 1.6 and divisor 0.85;
        // alphaRim of 0.45 is only modestly above alphaCore of 0.18, so the aura stays fairly even
        // from core to rim.
        return new DbrAuraSettings(
                2.0f,    // freqY
                3.0f,    // speed
                0.8f,    // amp
                0.1f,    // fineDetail
                0.18f,   // alphaCore
                0.45f,   // alphaRim
                1.6f,    // falloffPower
                0.85f,   // falloffDiv
                true,    // noise ON
                0xA98BFF,// noiseColor
                true     // secondaryAura ON
        );
    }
}
