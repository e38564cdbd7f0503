package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * One-time, best-effort default for the BetterLockOn client config: sets {@code enableModelTransparency}
 * to {@code false} the first time that config file is found with the key in it.
 * <p>
 * A marker file records that it was applied, so a player who later turns the setting back on is left
 * alone. Every error is caught and logged; the game never fails because of this.
 */
public final class BetterLockOnDefaults {
    private static final String TOML = "betterlockon_client.toml";
    private static final String MARKER = "addedwhatif/betterlockon-defaults.applied";
    private static final String KEY = "enableModelTransparency";

    private BetterLockOnDefaults() {}

    public static void apply() {
        try {
            Path config = Platform.getConfigDir();
            Path marker = config.resolve(MARKER);
            if (Files.exists(marker)) return; // already done once — respect any later choice
            Path toml = config.resolve(TOML);
            if (!Files.exists(toml)) return;  // BetterLockOn not installed (yet) — try again next launch
            // The marker is written only after a successful set, so a missing key or an I/O error
            // leaves the default to be retried next launch.
            if (setFalse(toml)) {
                Files.createDirectories(marker.getParent());
                Files.writeString(marker, KEY + " set to false by AddedWhatIf. "
                        + "Delete this file to have it applied again.\n", StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Addedwhatif.LOGGER.warn("[betterlockon] could not apply default config ({}); harmless, set {} = false by hand if the model fades near the camera",
                    e.toString(), KEY);
        }
    }

    /** Flips the first {@code enableModelTransparency = ...} line to false, keeping its indent.
     *  Returns true when the value is false afterwards (already-false counts). */
    private static boolean setFalse(Path toml) throws Exception {
        List<String> lines = Files.readAllLines(toml, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            String trimmed = line.trim();
            // The key must be followed by optional spaces and then "=", so a longer key that
            // merely starts with this name, such as one ending in "Extra", is skipped.
            if (!trimmed.startsWith(KEY) || !trimmed.substring(KEY.length()).stripLeading().startsWith("=")) continue;
            // Matches any line ending in "false", including a trailing comment that ends that way;
            // only the first matching line is ever looked at.
            if (trimmed.endsWith("false")) {
                Addedwhatif.LOGGER.info("[betterlockon] {} already false — nothing to do", KEY);
                return true; // already false — nothing written
            }
            String indent = line.substring(0, line.length() - line.stripLeading().length());
            // Rebuilding the line drops anything after the value, such as a trailing comment, but
            // keeps the original indent.
            lines.set(i, indent + KEY + " = false");
            // The whole file is rewritten from the read lines, so line endings become the platform
            // default.
            Files.write(toml, lines, StandardCharsets.UTF_8);
            Addedwhatif.LOGGER.info("[betterlockon] {} set to false (one-time default; the model fading near the camera is indistinguishable from our armour clearance bugs)", KEY);
            return true;
        }
        return false; // key not found — no marker is written, so this is tried again next launch
    }
}
