package weldebex.addedwhatif.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Settings for the skin brows, plus the shared state recording the per-player
 * erase alpha and whether the hooks have run.
 *
 * <p>The settings are one JSON file under
 * {@code <config>/addedwhatif/addedwhatif-brows.json}, shaped:
 *
 * <pre>
 *   { "enabled": false,
 *     "shade":   1.0 }
 * </pre>
 */
public final class SkinBrows {

    private SkinBrows() {
    }
    /**
     * Pretty printing keeps the file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-brows.json";

    /** Default shade: the skin's own colour. */
    private static final float DEFAULT_SHADE = 1.0F;

    /**
     * The flags are volatile because the render hooks may read them on other threads while load or
     * a setter writes them.
     */
    private static volatile boolean enabled = false;
    private static volatile float shade = DEFAULT_SHADE;

    /** Whether the hook has fired at least once since boot. */
    private static volatile boolean hookFired = false;

    /** Whether the resolver has reported an erase alpha at least once since boot. */
    private static volatile boolean resolverSeen = false;

    /** The erase alpha the resolver last reported, per player. */
    private static final java.util.Map<java.util.UUID, Float> ERASE_ALPHA =
            new java.util.concurrent.ConcurrentHashMap<>();

    /** Whether the feature is enabled. Off by default. */
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        // Every setter writes the whole file right away, so a change survives a restart.
        enabled = on;
        persist();
    }

    /** Grey shade in {@code [0.05, 1]}, where 1 is the skin's own colour. */
    public static float shade() {
        return shade;
    }

    public static void setShade(float value) {
        // Clamped to [0.05, 1]; for example, 0 becomes 0.05 and 1.5 becomes 1.
        shade = Math.min(1.0f, Math.max(0.05f, value));
        persist();
    }

    /** Whether the hook has fired at least once since boot. */
    public static boolean hookFired() {
        return hookFired;
    }

    /** Marks the hook as live. */
    public static void noteHook() {
        hookFired = true;
    }

    /** Whether the resolver has reported at least once since boot, whatever it answered. */
    public static boolean resolverSeen() {
        return resolverSeen;
    }

    /**
     * Records the per-player erase alpha from the resolver. Marks the resolver as seen
     * even when {@code player} is null.
     */
    public static void noteEraseAlpha(net.minecraft.world.entity.player.Player player, float alpha) {
        // Set before the null check so a report with no player still shows that the resolver ran.
        resolverSeen = true;
        if (player == null) {
            return;
        }
        // Entries are keyed by UUID and never removed, so a player who left keeps their last
        // alpha.
        ERASE_ALPHA.put(player.m_20148_(), alpha);
    }

    /**
     * The erase alpha the resolver last reported for {@code player}; {@code 0} for a
     * null player or one nothing has been reported for yet.
     */
    public static float eraseAlpha(net.minecraft.world.entity.player.Player player) {
        if (player == null) {
            return 0F;
        }
        Float seen = ERASE_ALPHA.get(player.m_20148_());
        return seen == null ? 0F : seen;
    }

    /** Whether the brows should be hidden for {@code player}: a positive {@link #eraseAlpha}. */
    public static boolean hidesBrows(net.minecraft.world.entity.player.Player player) {
        // A zero or negative alpha, or none yet reported, leaves the brows shown.
        return eraseAlpha(player) > 0F;
    }

    /**
     * Reads the config from disk and keeps the defaults for whatever the file
     * does not set. A missing or malformed file is not an error: the defaults
     * are used and the file is written out.
     */
    public static synchronized void load() {
        Path path = path();
        JsonObject root = new JsonObject();
        try {
            if (Files.exists(path)) {
                // JSON that parses to null or to a non-object is treated like an empty object, so
                // the defaults apply.
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
                if (el != null && el.isJsonObject()) {
                    root = el.getAsJsonObject();
                }
            }
        } catch (IOException | RuntimeException ex) {
            Addedwhatif.LOGGER.warn("[brows] could not read {}, using defaults", path, ex);
        }

        // A value of the wrong type reads as the default, like the shade below.
        try {
            enabled = root.has("enabled") && root.get("enabled").getAsBoolean();
        } catch (RuntimeException ignored) {
            enabled = false;
        }
        float read = DEFAULT_SHADE;
        try {
            if (root.has("shade")) {
                read = root.get("shade").getAsFloat();
            }
        } catch (RuntimeException ignored) {
            read = DEFAULT_SHADE;
        }
        // The same clamp as setShade, so a value typed out of range in the file is pulled back in.
        shade = Math.min(1.0f, Math.max(0.05f, read));

        Addedwhatif.LOGGER.info("[brows] config loaded ({}): enabled={} shade={}",
                FILE, enabled, shade);
        // Rewrites the file with the clamped values, so malformed or out-of-range input is
        // replaced on disk.
        persist(); // guarantees the file exists for the user to edit
    }

    private static synchronized void persist() {
        Path path = path();
        JsonObject root = new JsonObject();
        root.addProperty("enabled", enabled);
        root.addProperty("shade", shade);
        try {
            // Creates the config subfolder on first run; a write failure is logged and the
            // in-memory value is kept.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[brows] could not write {}", path, ex);
        }
    }

    private static Path path() {
        return Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
    }
}
