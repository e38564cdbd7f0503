/*
 * Works out which generation of the dbrebirth mod's internals is loaded and supplies the member
 * names that the rest of the integration reflects against for that generation. Each Version
 * constant holds one full set of names. version() picks the active constant once, lazily and
 * thread-safely, and the other accessors read through it. Detection combines probe(), which loads
 * two classes and looks for marker fields, with the loader's declared version parsed into three
 * integers. When neither source is known, 0.2.9 is assumed, and describe() recomputes both sources
 * on each call without touching the cached choice.
 */
package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Field;
import java.util.Optional;

/**
 * The runtime names of Dragon Block Rebirth members that are reached by reflection,
 * one set per supported DBR generation, and the detection of which generation is loaded.
 *
 * <p>The generation is derived, never configured: the class shape is probed for marker
 * fields and compared with the version the mod loader declares. When the two disagree,
 * the class shape wins, because that is what the reflection runs against.
 */
public final class DbrApi {

    /**
     * Each value is a method name followed by its JVM descriptor: one Player parameter, returning
     * a double (D), a boolean (Z), a String, or a type from the mod's own package. The V027 names
     * serve only 0.2.7 and the V028 names serve later generations, so callers must choose between
     * them by version.
     */
    public static final String FORM_MULTIPLIER_V027 = "IlIlIIl(Lnet/minecraft/world/entity/player/Player;)D";
    public static final String FORM_MULTIPLIER_V028 = "IlIlIlI(Lnet/minecraft/world/entity/player/Player;)D";
    public static final String FORM_CAN_ASCEND_V027 = "IllIlII(Lnet/minecraft/world/entity/player/Player;)Z";
    public static final String FORM_CAN_ASCEND_V028 = "IllIlIl(Lnet/minecraft/world/entity/player/Player;)Z";
    public static final String FORM_GRID_NAME_V027 = "IlIlIII(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;";
    public static final String FORM_GRID_NAME_V028 = "IlIlIIl(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;";
    public static final String FORM_MENU_NAME_V027 = "IlIIllI(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;";
    public static final String FORM_MENU_NAME_V028 = "IlIIlll(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;";
    public static final String FORM_LIGHTNING_V027 = "IlIllII(Lnet/minecraft/world/entity/player/Player;)Lmedrado/dbrebirth/IIIlIIl/IIIIIIl/IIIIIII;";
    public static final String FORM_LIGHTNING_V028 = "IlIllIl(Lnet/minecraft/world/entity/player/Player;)Lmedrado/dbrebirth/IIIlIIl/IIIIIIl/IIIIIII;";
    public static final String FORM_KI_DRAIN = "IlllIIl";

    private DbrApi() {
    }

    /**
     * A DBR field generation we have a shape for. Declared oldest-first, so ordering is
     * comparison: {@code version().ordinal() >= Version.V0_2_9.ordinal()} reads as "has
     * 0.2.9 or later".
     */
    public enum Version {
        /**
         * Arguments are positional in constructor order, which differs from the order of the field
         * declarations below: formStatMultiplier comes straight after the five form colours, and
         * the three lightning names come before saiyanFormClass.
         */
        V0_2_7(
                "0.2.7",
                "lIIllIl", "IIIlIII", "IIIlIIl", "IIIlIlI", "IIIlIll",
                "IIIlIIl", "IIIlIlI", "IIIlIll",
                "IIIIlII", "IIIIlIl", "IIIIllI", "IlllIlI",
                "bI", "IIIIlll",
                "IIlIIII",
                "medrado.dbrebirth.data.IIIIIII.IIIIlll",
                "IIIlIlI", "IIIlIll", null,
                "IllIIll", "lIIIllI", "lIIIlll",
                new String[] {"IIIIlII", "IIIIIIl", "IIIIIlI", "IIIIIll",
                        "IIIIllI", "IIIIlll", "IIIlIII"}),

        V0_2_8(
                "0.2.8",
                "lIIlllI", "IIIlIIl", "IIIlIlI", "IIIlIll",
                "IIIIlII", "IIIlIlI", "IIIlIll", "IIIIlII",
                "IIIIlIl", "IIIIllI", "IIIIlll",
                "IlllIll",
                "bX", "IIlIIlI",
                "IIlIIll",
                "medrado.dbrebirth.data.IIIIIII.IIIIlll",
                "IIIlIlI", "IIIlIll",
                "lIIllll",
                "IllIlII", "lIIIlll", "lIIlIII",
                new String[] {"IIIIlII", "IIIIIIl", "IIIIIlI", "IIIIIll",
                        "IIIIllI", "IIIIlll", "IIIlIII"}),

        /**
         * The label carries a plus because classify maps every declared 0.2.x with a patch of 9 or
         * more to this constant, for example 0.2.12.
         */
        V0_2_9(
                "0.2.9+",
                "lIIllll", "IIIlIIl", "IIIlIlI", "IIIlIll",
                "IIIIlII", "IIIlIlI", "IIIlIll", "IIIIlII",
                "IIIIlIl", "IIIIllI", "IIIIlll",
                "IlllIll",
                "ci", "IIlIIlI", "IIlIIll",
                "medrado.dbrebirth.data.IIIIIII.IIlIIII",
                "IIIIlII", "IIIIlIl", "lIlIIII",
                "IllIlII", "lIIIlll", "lIIlIII",
                new String[] {"IIIIlII", "IIIIIlI", "IIIIIll", "IIIlIII",
                        "IIIIllI", "IIIIlll", "IIIlIIl"}),

        /**
         * Also chosen by classify for any declared minor of 3 or more, and for any major of 1 or
         * more, so an unknown newer release lands here.
         */
        V0_3(
                "0.3",
                "lIIllll", "IIIlIIl", "IIIlIlI", "IIIlIll",
                "IIIIlII", "IIIlIlI", "IIIlIll", "IIIIlII",
                "IIIIlIl", "IIIIllI", "IIIIlll",
                "IlllIll",
                "cm", "IIlIIlI", "IIlIIll",
                "medrado.dbrebirth.data.IIIIIII.IIlIIII",
                "IIIIlII", "IIIIlIl", "lIlIIII",
                "IllIlII", "lIIIlll", "lIIlIII",
                new String[] {"IIIIlIl", "IIIIlII", "IIIIIll", "IIIlIII",
                        "IIIIlll", "IIlIIII", "IIIlIIl"}.length == 0 ? null
                        : new String[] {"IIIIlIl", "IIIIIlI", "IIIIIll", "IIIlIII",
                        "IIIIlll", "IIlIIII", "IIIlIIl"});

        /** The version label shown in logs and the debug surface. */
        public final String label;

        // Aura theme.
        public final String auraFactory;
        public final String auraAlphaCore;
        public final String auraAlphaRim;
        public final String auraFalloffPower;
        public final String auraFalloffDiv;
        public final String auraNoiseColor;
        // Form colours.
        public final String formHairColor;
        public final String formBrowsColor;
        public final String formTailColor;
        public final String formEyeLinerColor;
        public final String formFurColor;

        /** The transformation base class. */
        public final String saiyanFormClass;
        public final String formNextForm;
        public final String formDescendTarget;
        // Null on 0.2.7, which has no such member.
        public final String auraSecondaryLayer;
        public final String formRegistryTarget;
        public final String formCellX;
        public final String formCellY;

        public final String formStatMultiplier;
        public final String lightningFactory;
        public final String lightningColor;
        public final String lightningBloomColor;

        // The lightning type setters, in type order.
        public final String[] lightningSetters;

        /**
         * Stores every argument unchanged. Null is allowed wherever a generation has no such
         * member, and the setter array is kept by reference.
         */
        Version(String label,
                String auraFactory, String auraAlphaCore, String auraAlphaRim,
                String auraFalloffPower, String auraFalloffDiv, String auraNoiseColor,
                String formHairColor, String formBrowsColor, String formTailColor,
                String formEyeLinerColor, String formFurColor,
                String formStatMultiplier,
                String lightningFactory, String lightningColor, String lightningBloomColor,
                String saiyanFormClass, String formNextForm, String formDescendTarget,
                String auraSecondaryLayer,
                String formRegistryTarget, String formCellX, String formCellY,
                String[] lightningSetters) {
            this.label = label;
            this.auraFactory = auraFactory;
            this.auraAlphaCore = auraAlphaCore;
            this.auraAlphaRim = auraAlphaRim;
            this.auraFalloffPower = auraFalloffPower;
            this.auraFalloffDiv = auraFalloffDiv;
            this.auraNoiseColor = auraNoiseColor;
            this.formHairColor = formHairColor;
            this.formBrowsColor = formBrowsColor;
            this.formTailColor = formTailColor;
            this.formEyeLinerColor = formEyeLinerColor;
            this.formFurColor = formFurColor;
            this.saiyanFormClass = saiyanFormClass;
            this.formNextForm = formNextForm;
            this.formDescendTarget = formDescendTarget;
            this.auraSecondaryLayer = auraSecondaryLayer;
            this.formRegistryTarget = formRegistryTarget;
            this.formCellX = formCellX;
            this.formCellY = formCellY;
            this.formStatMultiplier = formStatMultiplier;
            this.lightningFactory = lightningFactory;
            this.lightningColor = lightningColor;
            this.lightningBloomColor = lightningBloomColor;
            this.lightningSetters = lightningSetters;
        }
    }

    // ---- the per-version facts selected at runtime ----------------------------------
    public static boolean supportsKaioken() {
        // This is true for every generation except 0.2.7.
        return !legacy();
    }

    public static boolean supportsFormSounds() {
        // Relies on the oldest-first declaration order, so this is true for V0_2_9 and V0_3.
        return version().ordinal() >= Version.V0_2_9.ordinal();
    }

    // ---- version detection ----------------------------------------------------------

    private static volatile Version resolved;

    /** The active generation, detected once. */
    public static Version version() {
        // The volatile field is read once into a local, so the common path after detection takes
        // no lock.
        Version v = resolved;
        if (v != null) {
            return v;
        }
        synchronized (DbrApi.class) {
            // This is re-checked under the lock, so two threads racing on the first call run
            // detect() only once.
            if (resolved == null) {
                resolved = detect();
            }
            return resolved;
        }
    }

    /** True only on 0.2.7. */
    public static boolean legacy() {
        return version() == Version.V0_2_7;
    }

    /** One line naming the chosen generation, the declared version and the probe result. */
    public static String describe() {
        Version chosen = version();
        // A declared version is printed in its padded three-part form, so 0.3 appears as 0.3.0.
        String declared = declaredVersion().map(DbrApi::render).orElse("unreadable");
        // This probes again rather than reusing the cached result, so the line shows what the
        // classes look like now. The section-sign sequences are Minecraft chat formatting codes.
        Version probed = probe();
        return chosen.label
                + " \u00a77(declared \u00a7f" + declared
                + "\u00a77, probe \u00a7f" + (probed == null ? "unavailable" : probed.label)
                + "\u00a77)";
    }

    private static Version detect() {
        Version probed = probe();
        Optional<int[]> declared = declaredVersion();
        // Maps the declared numbers onto a generation so they can be compared with the probe. It
        // stays null when the loader gives nothing parseable.
        Version fromString = declared.map(DbrApi::classify).orElse(null);

        // A warning is logged only when both sources are known and disagree. A missing source is
        // never treated as a conflict.
        if (probed != null && fromString != null && probed != fromString) {
            Addedwhatif.LOGGER.warn(
                    "[dbr] DBR declares version {} but its classes are shaped like {} "
                            + "\u2014 trusting the class shape, because that is what we "
                            + "reflect against. If the integration misbehaves, see "
                            + "docs/dbrebirth-stats-api.md \u00a710",
                    render(declared.get()), probed.label);
        }

        // Trust the class shape over the version string; default to 0.2.9 when neither is known.
        Version chosen = probed != null ? probed : (fromString != null ? fromString : Version.V0_2_9);
        // The info line is logged once per session, because version() caches the result of
        // detect().
        Addedwhatif.LOGGER.info("[dbr] Dragon Block Rebirth API generation: {} (declared {}, probe {})",
                chosen.label, declared.map(DbrApi::render).orElse("unreadable"),
                probed == null ? "unavailable" : probed.label);
        return chosen;
    }

    /**
     * What the jar is, read from marker fields newest-first. Returns null when the probed
     * classes cannot be loaded.
     */
    private static Version probe() {
        // The checks run newest-first and stop at the first match, so a class that has both the
        // FLY_BOOST and KAIOKEN_MASTERY fields counts as 0.3. If neither Vars marker is present
        // and the aura settings class lacks sizeX, the result is 0.2.7.
        try {
            if (hasField(VARS_CLASS, FLY_BOOST_MARKER_FIELD)) {
                return Version.V0_3;
            }
            if (hasField(VARS_CLASS, KAIOKEN_MARKER_FIELD)) {
                return Version.V0_2_9;
            }
            if (hasField(AURA_SETTINGS_CLASS, MODERN_MARKER_FIELD)) {
                return Version.V0_2_8;
            }
            return Version.V0_2_7;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean hasField(String className, String fieldName) throws ClassNotFoundException {
        // Only fields declared on the class itself are checked, not inherited ones. Class.forName
        // also initialises the class.
        for (Field f : Class.forName(className).getDeclaredFields()) {
            if (fieldName.equals(f.getName())) {
                return true;
            }
        }
        return false;
    }

    /** The version the mod loader declares for dbrebirth, parsed; empty when unreadable. */
    private static Optional<int[]> declaredVersion() {
        try {
            // The lookup key is the loader's mod id. An absent mod or an absent version both yield
            // empty.
            Optional<String> version = Platform.getModVersion("dbrebirth");
            if (version.isEmpty()) {
                return Optional.empty();
            }
            return parse(version.get());
        } catch (Throwable ignored) {
            return Optional.empty();
        }
    }

    private static Optional<int[]> parse(String version) {
        if (version == null) {
            return Optional.empty();
        }
        // The result is always three slots, and any part not present stays 0. For example, "0.3"
        // gives {0, 3, 0}.
        int[] parts = new int[3];
        int idx = 0;
        int value = -1;
        for (int i = 0; i < version.length() && idx < 3; i++) {
            char c = version.charAt(i);
            if (c >= '0' && c <= '9') {
                // value stays -1 until a digit has been seen, which lets the dot branch reject an
                // empty part. For example, ".5" or "0..2" returns empty.
                value = (value < 0 ? 0 : value * 10) + (c - '0');
            } else if (c == '.') {
                if (value < 0) {
                    return Optional.empty();
                }
                parts[idx++] = value;
                value = -1;
            } else {
                break;
            }
        }
        // This stores the trailing number, which has no dot after it.
        if (value >= 0 && idx < 3) {
            parts[idx++] = value;
        }
        // Text with no leading digit, such as "beta", fills no part and so yields empty.
        return idx == 0 ? Optional.empty() : Optional.of(parts);
    }

    private static Version classify(int[] v) {
        if (atLeast(v, 3, 0)) {
            return Version.V0_3;
        }
        if (atLeast(v, 2, 9)) {
            return Version.V0_2_9;
        }
        if (atLeast(v, 2, 8)) {
            return Version.V0_2_8;
        }
        return Version.V0_2_7;
    }

    private static boolean atLeast(int[] v, int minor, int patch) {
        // Checks whether v is at least 0.minor.patch, and any major above 0 counts as newer. For
        // example, {0, 2, 9} fails for 3.0 (2 is not above 3) and passes for 2.9 (2 equals 2 and 9
        // is at least 9), so it classifies as V0_2_9. {0, 4, 0} passes for 3.0.
        return v[0] > 0 || (v[1] > minor) || (v[1] == minor && v[2] >= patch);
    }

    /** The lightning type setter names of the active generation. */
    public static String[] lightningSetters() {
        // Returns the array held by the enum constant itself, so every caller receives the same
        // instance.
        return version().lightningSetters;
    }

    private static String render(int[] v) {
        // Expects the three-slot arrays that parse produces.
        return v[0] + "." + v[1] + "." + v[2];
    }

    /**
     * These are compile-time constants, so probe() can use them even though they are declared at
     * the end of the class. The two Vars markers tell 0.3 and 0.2.9 apart, and the aura settings
     * marker tells 0.2.8 apart from 0.2.7.
     */
    private static final String AURA_SETTINGS_CLASS = "medrado.dbrebirth.data.IIIIIII.IIIIIIl";
    private static final String MODERN_MARKER_FIELD = "sizeX";
    private static final String VARS_CLASS = "medrado.dbrebirth.data.Vars";
    private static final String KAIOKEN_MARKER_FIELD = "KAIOKEN_MASTERY";
    private static final String FLY_BOOST_MARKER_FIELD = "FLY_BOOST";
}
