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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Runtime fusion settings, one block per fusion type, stored in
 * {@code config/addedwhatif/addedwhatif-fusion.json}.
 *
 * <p>Blocks are keyed by fusion-type id ({@link #POTARA} = {@code "fusion_timer_potara"}). Per field: missing or
 * malformed → default. A malformed file is moved to {@code <file>.bak} and rewritten with defaults. Unknown extra
 * blocks are preserved on rewrite. Durations/cooldowns are given in SECONDS in the file and stored as ticks
 * ({@value #TPS} ticks = 1 second). {@code enabled=false} disables that fusion type.
 */
public final class FusionConfig {

    /** Ticks per second — the file's seconds values are converted to ticks by this. */
    private static final int TPS = 20;

    private FusionConfig() {}

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-fusion.json";

    /** Block key of the Potara fusion settings. */
    public static final String POTARA = "fusion_timer_potara";

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Ordered, known block keys + their code fallbacks (what gets written when a block is missing). */
    private static final Map<String, Supplier<FusionSettings>> DEFAULTS = new LinkedHashMap<>();

    /** The active values per block, rebuilt by {@link #load()}. */
    private static final Map<String, FusionSettings> loaded = new LinkedHashMap<>();

    static {
        DEFAULTS.put(POTARA, FusionSettings::potaraDefaults);
    }

    /** The Potara block's settings. */
    public static FusionSettings potara() {
        return get(POTARA);
    }

    /** The settings for an arbitrary block key, loaded values if present else code defaults. Safe before load(). */
    public static FusionSettings get(String block) {
        FusionSettings s = loaded.get(block);
        if (s != null) return s;
        Supplier<FusionSettings> def = DEFAULTS.get(block);
        // An unknown key with no default block falls back to the Potara defaults, so this never
        // returns null.
        return def != null ? def.get() : FusionSettings.potaraDefaults();
    }

    /** Loads the fusion config file and writes it back normalized (creating it if absent). */
    public static synchronized void load() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        JsonObject root = readOrEmpty(path);

        // Clearing first means a block removed from DEFAULTS no longer lingers; get() falls back
        // to defaults in the gap until the loop refills it.
        loaded.clear();
        JsonObject out = new JsonObject();
        out.addProperty("_comment", "AddedWhatIf fusion settings. One block per fusion type. "
                + "duration_seconds / cooldown_seconds are in SECONDS (20 ticks = 1s). "
                + "enabled=false turns a fusion type off. Edit and run /awiffusion reload, or restart.");
        for (Map.Entry<String, Supplier<FusionSettings>> e : DEFAULTS.entrySet()) {
            String block = e.getKey();
            // A block that is absent or not an object is read as empty, so every field takes its
            // default and the block is rewritten in full.
            JsonObject obj = root.has(block) && root.get(block).isJsonObject()
                    ? root.getAsJsonObject(block) : new JsonObject();
            FusionSettings s = fromJson(obj, e.getValue().get());
            loaded.put(block, s);
            out.add(block, toJson(s));
        }
        // Preserve any unknown/extra blocks a user/another version added.
        for (Map.Entry<String, JsonElement> en : root.entrySet()) {
            // Extra blocks are copied after the known ones, so the rewrite keeps them; the old
            // comment is skipped because a fresh one was already added.
            if (!en.getKey().equals("_comment") && !DEFAULTS.containsKey(en.getKey())) out.add(en.getKey(), en.getValue());
        }
        // The file is always rewritten, so clamped or defaulted values show up in it after each
        // load.
        save(path, out);
        Addedwhatif.LOGGER.info("[fusion] config loaded ({}): {}", FILE, loaded.keySet());
    }

    /** Re-reads the file (apply edits without a restart). */
    public static void reload() {
        load();
    }

    // ---------- I/O ----------

    private static JsonObject readOrEmpty(Path path) {
        try {
            if (Files.exists(path)) {
                // A parse failure is caught below; JSON that parses but is not an object (e.g. an
                // array) falls through to an empty root without a backup.
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
                if (el != null && el.isJsonObject()) return el.getAsJsonObject();
            }
        } catch (Exception ex) {
            // The backup is best-effort; if the move fails the bad file is simply overwritten by
            // the next save.
            try { Files.move(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignore) {}
            Addedwhatif.LOGGER.warn("[fusion] {} was malformed; backed up to {}.bak and reset to defaults", FILE, FILE, ex);
        }
        return new JsonObject();
    }

    private static void save(Path path, JsonObject root) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[fusion] could not write {}", path, ex);
        }
    }

    // ---------- Field mapping (seconds ↔ ticks) ----------

    private static FusionSettings fromJson(JsonObject o, FusionSettings def) {
        boolean enabled = getBool(o, "enabled", def.enabled);
        // Defaults are converted back to seconds so a missing field round-trips; e.g. 6000 ticks /
        // 20 = 300.0 seconds.
        double durationSec = getDouble(o, "duration_seconds", def.durationTicks / (double) TPS);
        double cooldownSec = getDouble(o, "cooldown_seconds", def.cooldownTicks / (double) TPS);
        double engage = getDouble(o, "engage_range", def.engageRange);
        double mult = getDouble(o, "power_multiplier", def.powerMultiplier);
        double speedCap = getDouble(o, "speed_cap", def.speedCap);
        boolean overflow = getBool(o, "overflow_multiplier", def.overflowMultiplier);
        // Duration is floored at 1 second before conversion, so it is never below 20 ticks; e.g.
        // 2.47 s gives round(49.4) = 49 ticks.
        int durationTicks = (int) Math.round(Math.max(1.0, durationSec) * TPS);
        // Negative cooldowns become 0; e.g. 0.03 s gives round(0.6) = 1 tick, so sub-tick values
        // still round to the nearest tick.
        int cooldownTicks = (int) Math.round(Math.max(0.0, cooldownSec) * TPS);
        // Range is clamped to 0.5..128 blocks; 200 becomes 128 and 0 becomes 0.5.
        engage = clamp(engage, 0.5, 128.0);
        mult = Math.max(0.0, mult);
        speedCap = clamp(speedCap, 0.0, 100.0);
        return new FusionSettings(enabled, durationTicks, cooldownTicks, engage, mult, speedCap, overflow);
    }

    private static JsonObject toJson(FusionSettings s) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled);
        // Written in seconds to match what fromJson reads, so a save-then-load keeps the same tick
        // values.
        o.addProperty("duration_seconds", s.durationTicks / (double) TPS);
        o.addProperty("cooldown_seconds", s.cooldownTicks / (double) TPS);
        o.addProperty("engage_range", s.engageRange);
        o.addProperty("power_multiplier", s.powerMultiplier);
        o.addProperty("speed_cap", s.speedCap);
        o.addProperty("overflow_multiplier", s.overflowMultiplier);
        return o;
    }

    // ---------- JSON helpers (null-safe on bad/missing values) ----------

    private static boolean getBool(JsonObject o, String key, boolean def) {
        // A wrong type (e.g. a string where a boolean is expected) yields the default instead of
        // an exception.
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    private static double getDouble(JsonObject o, String key, double def) {
        try { return o.has(key) ? o.get(key).getAsDouble() : def; } catch (Exception e) { return def; }
    }

    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
