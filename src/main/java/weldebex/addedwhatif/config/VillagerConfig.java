package weldebex.addedwhatif.config;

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
import java.nio.file.StandardCopyOption;

/**
 * File-backed, server-configurable settings for the villager/NPC system, stored at
 * {@code config/addedwhatif/addedwhatif-villagers.json}, e.g.:
 *
 * <pre>{@code
 * { "villager_kai": { "enabled": true, "spawn_chance": 0.7 } }
 * }</pre>
 *
 * <p>Missing/malformed → safe defaults (and a malformed file is backed up to {@code .bak}).
 * Unknown top-level keys are kept. Edit and run {@code /awifvillagers reload}, or just restart.
 */
public final class VillagerConfig {

    private VillagerConfig() {
    }

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-villagers.json";

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    // ---------- keys ----------
    public static final String KAI = "villager_kai";

    // ---------- value types ----------
    /** Settings for Villager Kai: whether he can spawn and the per-villager spawn roll. */
    public record KaiSettings(boolean enabled, double spawnChance) {
        static KaiSettings defaults() {
            return new KaiSettings(true, 0.70);
        }
    }

    // ---------- in-memory state ----------
    private static volatile KaiSettings kai = KaiSettings.defaults();

    /** The current Villager Kai settings, as last loaded or reloaded. */
    public static KaiSettings kai() {
        return kai;
    }

    /** (Re)load the file, fill any missing keys with defaults, rewrite it, and log. */
    public static synchronized void load() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        // Each load builds a fresh KaiSettings, and readers of the volatile field see either the
        // old settings or the new ones, never a mix of the two.
        JsonObject root = readOrEmpty(path);

        JsonObject out = new JsonObject();
        out.addProperty("_comment",
                "AddedWhatIf villager/NPC settings. villager_kai.enabled=false stops the unique "
                        + "immortal merchant 'Villager Kai' from ever spawning. spawn_chance (0..1) is "
                        + "the roll each eligible naturally-spawned villager makes to become him, until "
                        + "the one-per-world Kai exists. Edit and run /awifvillagers reload, or restart.");

        KaiSettings def = KaiSettings.defaults();
        JsonObject kaiObj = root.has(KAI) && root.get(KAI).isJsonObject()
                ? root.getAsJsonObject(KAI) : new JsonObject();
        boolean enabled = getBool(kaiObj, "enabled", def.enabled());
        double chance = getDouble(kaiObj, "spawn_chance", def.spawnChance());
        // The spawn roll is clamped to 0..1. For example, 1.5 becomes 1, which makes every
        // eligible villager roll succeed until a Kai exists.
        chance = Math.max(0, Math.min(1, chance));
        kai = new KaiSettings(enabled, chance);

        JsonObject kaiOut = new JsonObject();
        kaiOut.addProperty("enabled", kai.enabled());
        kaiOut.addProperty("spawn_chance", kai.spawnChance());
        out.add(KAI, kaiOut);

        // Top-level keys other than "_comment" and villager_kai are passed through unchanged.
        // "_comment" is always rewritten.
        for (var en : root.entrySet()) {
            if (en.getKey().equals("_comment") || en.getKey().equals(KAI)) {
                continue;
            }
            out.add(en.getKey(), en.getValue());
        }

        save(path, out);
        Addedwhatif.LOGGER.info("[villager] config loaded ({}): kai enabled={} spawn_chance={}",
                FILE, kai.enabled(), kai.spawnChance());
    }

    /** Re-read the file; for {@code /awifvillagers reload} so edits need no restart. */
    public static void reload() {
        load();
    }

    // ---------- helpers ----------
    private static JsonObject readOrEmpty(Path path) {
        try {
            if (Files.exists(path)) {
                // Returns an empty object when the file is missing, is not a JSON object, or
                // cannot be parsed, so every value falls back to its default. Only a read or parse
                // failure moves the file to .bak.
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8),
                        JsonElement.class);
                if (el != null && el.isJsonObject()) {
                    return el.getAsJsonObject();
                }
            }
        } catch (Exception ex) {
            try {
                // The file is moved before the save writes new defaults, so the user's broken
                // edits survive in the .bak file. An older .bak is overwritten.
                Files.move(path, path.resolveSibling(FILE + ".bak"),
                        StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            Addedwhatif.LOGGER.warn("[villager] {} was malformed; backed up to {}.bak and reset to defaults",
                    FILE, FILE, ex);
        }
        return new JsonObject();
    }

    /**
     * A failed write is only logged. The settings already loaded stay in use.
     */
    private static void save(Path path, JsonObject root) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[villager] could not write {}", path, ex);
        }
    }

    /**
     * Any type mismatch gives the default instead of an exception.
     */
    private static boolean getBool(JsonObject o, String key, boolean def) {
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    /**
     * Any type mismatch gives the default instead of an exception.
     */
    private static double getDouble(JsonObject o, String key, double def) {
        try { return o.has(key) ? o.get(key).getAsDouble() : def; } catch (Exception e) { return def; }
    }
}
