package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Rescales the static {@code WEIGHT_ALONG_Y} chest weight ramp of Epic Fight's GeckoLib and
 * AzureLib chest part transformers from pixel space to block space (y divided by 16), so
 * modded chestplates bend with the chest joint.
 *
 * <p>The original ramp entries are kept, so disabling puts the old values back.</p>
 */
public final class EpicFightArmorFix {

    private EpicFightArmorFix() {}

    /** Transformer holders looked up by name; a missing one simply does not resolve. */
    private static final String[] BLOCK_SPACE_CHEST_TRANSFORMERS = {
            "yesman.epicfight.api.client.model.transformer."
                    + "GeoModelTransformer$ChestPartTransformer",
            "yesman.epicfight.api.client.model.transformer."
                    + "AzureArmorTransformer$ChestPartTransformer",
            "yesman.epicfight.api.client.model.transformer."
                    + "AzureModelTransformer$ChestPartTransformer",
    };

    /** A ramp whose largest y is at or below this is taken to be in block space already. */
    private static final float PIXEL_RAMP_THRESHOLD = 2.0f;

    private static final boolean ON_BY_DEFAULT = true;

    private static boolean applied;
    private static boolean enabled;
    private static String status = "not attempted";

    public static String status() {
        return status;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    private static boolean subdivideChest = true;

    public static boolean isChestSubdivisionEnabled() {
        return subdivideChest;
    }

    public static boolean setChestSubdivisionEnabled(boolean value) {
        if (value == subdivideChest) {
            return false;
        }
        subdivideChest = value;
        return true;
    }

    /** The pre-patch ramp values, so a disable can put things back rather than just stop. */
    private static final Map<String, Object[]> ORIGINAL_RAMPS =
            new LinkedHashMap<>();

    /**
     * Toggles the fix: enabling rewrites the static ramps to block space, disabling restores
     * the saved originals.
     *
     * @return true when the state actually changed.
     */
    public static synchronized boolean setEnabled(boolean value) {
        // The first call runs apply, which may already patch the ramps and set enabled, so the
        // comparison below sees the real post-apply state.
        if (!applied) {
            apply();   // fix the ramps exactly once, before any comparison of state
        }
        if (value == enabled) {
            return false;
        }
        if (value) {
            // Re-patching after a restore works because the restored y values are back above the
            // threshold; ramps already in block space report ALREADY_OK and save nothing.
            for (String name : BLOCK_SPACE_CHEST_TRANSFORMERS) {
                patchRamp(name);
            }
        } else {
            for (Map.Entry<String, Object[]> e : ORIGINAL_RAMPS.entrySet()) {
                restoreRamp(e.getKey(), e.getValue());
            }
            // Cleared after restoring so a later enable records fresh originals instead of
            // restoring stale entries twice.
            ORIGINAL_RAMPS.clear();
        }
        enabled = value;
        return true;
    }

    public static synchronized void apply() {
        if (applied) {
            return;
        }
        applied = true;

        // With Epic Fight absent, applied stays true and enabled stays false, so setEnabled(true)
        // still loops over the names but each one reports ABSENT.
        if (!Platform.isModLoaded("epicfight")) {
            status = "epicfight not loaded";
            return;
        }

        int patched = 0;
        int alreadyOk = 0;
        int absent = 0;
        int failed = 0;

        for (String className : BLOCK_SPACE_CHEST_TRANSFORMERS) {
            switch (patchRamp(className)) {
                case PATCHED -> patched++;
                case ALREADY_OK -> alreadyOk++;
                case ABSENT -> absent++;
                case FAILED -> failed++;
            }
        }

        // Enabled reflects only whether this run changed something; ramps found already in block
        // space leave it false.
        enabled = patched > 0;
        status = "patched=" + patched + " alreadyOk=" + alreadyOk
                + " absent=" + absent + " failed=" + failed;

        if (patched > 0) {
            Addedwhatif.LOGGER.info(
                    "[epicfight] chest weight ramp rescaled to block space on {} transformer(s) — "
                            + "GeckoLib/AzureLib chestplates will now bend with the chest joint ({})",
                    patched, status);
        } else if (failed > 0) {
            Addedwhatif.LOGGER.warn(
                    "[epicfight] chest weight ramp NOT patched ({}); modded chestplates will stay "
                            + "rigid on the combat body", status);
        } else {
            Addedwhatif.LOGGER.info("[epicfight] chest weight ramp needs no patch ({})", status);
        }
    }

    private enum Result {
        /** Ramp values rescaled in place. */
        PATCHED,
        /** WEIGHT_ALONG_Y is already in block space. Not an error. */
        ALREADY_OK,
        /** The transformer class is not present. Nothing to fix. */
        ABSENT,
        /** The class is present but the ramp could not be read or rewritten. */
        FAILED
    }

    private static Result patchRamp(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException | LinkageError e) {
            return Result.ABSENT;
        }

        try {
            Field arrayField = clazz.getDeclaredField("WEIGHT_ALONG_Y");
            arrayField.setAccessible(true);
            Object array = arrayField.get(null);
            if (array == null || !array.getClass().isArray()) {
                return Result.FAILED;
            }

            int keys = Array.getLength(array);
            if (keys == 0) {
                return Result.FAILED;
            }

            // Resolve the element type and its fields from the array itself rather than
            // trusting the nested-class layout, so a renamed field degrades to a log line.
            Class<?> entry = array.getClass().getComponentType();
            Field yField = entry.getDeclaredField("yClipCoord");
            Field chestField = entry.getDeclaredField("chestWeight");
            Field torsoField = entry.getDeclaredField("torsoWeight");
            yField.setAccessible(true);
            chestField.setAccessible(true);
            torsoField.setAccessible(true);

            // Starting at 0 means a ramp of all non-positive y values reads as already in block
            // space.
            float maxY = 0.0f;
            for (int i = 0; i < keys; i++) {
                maxY = Math.max(maxY, yField.getFloat(Array.get(array, i)));
            }

            // Idempotency rides on this same check: a re-run sees the y values already
            // divided and skips.
            if (maxY <= PIXEL_RAMP_THRESHOLD) {
                return Result.ALREADY_OK;
            }

            // Each entry is rebuilt through its three-float constructor.
            Constructor<?> ctor =
                    entry.getDeclaredConstructor(float.class, float.class, float.class);
            ctor.setAccessible(true);
            // The old entry objects themselves are kept, and entries are replaced rather than
            // mutated, so restoring puts back the untouched originals.
            Object[] original = new Object[keys];
            for (int i = 0; i < keys; i++) {
                Object old = Array.get(array, i);
                original[i] = old;
                // Only the y coordinate is scaled; chest and torso weights are copied unchanged.
                // Example: y 8 becomes 0.5.
                Array.set(array, i, ctor.newInstance(
                        yField.getFloat(old) / 16.0f,
                        chestField.getFloat(old),
                        torsoField.getFloat(old)));
            }
            // Saved only after every entry is rebuilt; an exception midway leaves a partly
            // rescaled array with no saved originals.
            ORIGINAL_RAMPS.put(className, original);
            return Result.PATCHED;
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[epicfight] could not rescale the chest weight ramp on {}",
                    className, t);
            return Result.FAILED;
        }
    }

    private static void restoreRamp(String className, Object[] original) {
        try {
            Field arrayField = Class.forName(className).getDeclaredField("WEIGHT_ALONG_Y");
            arrayField.setAccessible(true);
            Object array = arrayField.get(null);
            // A ramp whose length changed since patching is left as it is rather than partly
            // overwritten.
            if (array == null || Array.getLength(array) != original.length) {
                return;
            }
            for (int i = 0; i < original.length; i++) {
                Array.set(array, i, original[i]);
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn(
                    "[epicfight] could not restore the original chest weight ramp on {}",
                    className, t);
        }
    }
}
