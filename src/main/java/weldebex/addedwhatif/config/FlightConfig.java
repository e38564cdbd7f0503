/*
 * Holds the client-side flight-control tuning in volatile static fields, backed by the
 * flight_control block of a JSON file under the platform config directory. load reads the block
 * with per-key defaults and clamps every number into a fixed range. It then rewrites the file with
 * a regenerated _comment, the normalized block and any other top-level keys preserved. The setters
 * change one value at runtime and persist it by re-reading the file and replacing only
 * flight_control. Readers use the static getters, and writers are synchronized so file rewrites do
 * not interleave.
 */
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
import java.util.Map;

/**
 * AddedWhatIf flight control: {@code config/addedwhatif/addedwhatif-flight.json}. Client-side.
 *
 * <p>While DBR ki flight is active, forward follows the look direction, pitch included, with
 * configurable speed, acceleration and coasting.</p>
 *
 * <p>Edit the file and run {@code /awifflight reload}, or restart. The numeric keys are also
 * settable live with {@code /awifflight set}.</p>
 */
public final class FlightConfig {

    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private FlightConfig() {}

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-flight.json";
    /**
     * Pretty printing keeps the file hand-editable, and disableHtmlEscaping keeps ' and = in the
     * _comment text literal rather than written as unicode escapes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    // Written into the flight_control block as "_version".
    private static final int FLIGHT_CONTROL_VERSION = 5;

    /**
     * Speeds are in blocks per tick; load logs them times 20, so cruise 0.6 shows as 12 b/s and
     * boost 1.4 as 28 b/s.
     */
    public static final double DEFAULT_PITCH_STRENGTH = 1.0D;
    public static final double DEFAULT_CRUISE_SPEED = 0.6D;
    public static final double DEFAULT_BOOST_SPEED = 1.4D;
    public static final double DEFAULT_ACCEL = 0.2D;
    public static final double DEFAULT_DECAY = 0.8D;

    /**
     * Volatile so getters on other threads see each assignment at once; the initial values equal
     * load's defaults, so the getters are usable before the first load.
     */
    private static volatile boolean enabled = true;
    private static volatile double pitchStrength = DEFAULT_PITCH_STRENGTH;
    private static volatile double decay = DEFAULT_DECAY;
    private static volatile boolean hoverBob = true;
    private static volatile double cruiseSpeed = DEFAULT_CRUISE_SPEED;
    private static volatile double boostSpeed = DEFAULT_BOOST_SPEED;
    private static volatile double accel = DEFAULT_ACCEL;
    private static volatile boolean clampYaw = false;

    public static boolean enabled() { return enabled; }
    public static double pitchStrength() { return pitchStrength; }
    public static double decay() { return decay; }
    public static boolean hoverBob() { return hoverBob; }
    public static double cruiseSpeed() { return cruiseSpeed; }
    public static double boostSpeed() { return boostSpeed; }
    public static double accel() { return accel; }
    public static boolean clampYaw() { return clampYaw; }

    /**
     * Reads, defaults and clamps each key, then saves the normalized file and logs the result,
     * including speeds converted to blocks per second; synchronized with the setters.
     */
    public static synchronized void load() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        JsonObject root = readOrEmpty(path);

        // A missing or non-object flight_control block becomes an empty object, so every key takes
        // its default.
        JsonObject block = root.has("flight_control") && root.get("flight_control").isJsonObject()
                ? root.getAsJsonObject("flight_control") : new JsonObject();
        enabled = getBool(block, "enabled", true);
        // Ranges are pitch_strength 0..1, decay 0..0.999, both speeds 0.05..4 and accel 0.01..1.
        // For example, cruise_speed 10 is stored as 4 and accel 0 as 0.01, and a value that cannot
        // be read as a number takes the default before clamping.
        pitchStrength = clamp(getDouble(block, "pitch_strength", DEFAULT_PITCH_STRENGTH), 0.0D, 1.0D);
        decay = clamp(getDouble(block, "decay", DEFAULT_DECAY), 0.0D, 0.999D);
        hoverBob = getBool(block, "hover_bob", true);
        cruiseSpeed = clamp(getDouble(block, "cruise_speed", DEFAULT_CRUISE_SPEED), 0.05D, 4.0D);
        boostSpeed = clamp(getDouble(block, "boost_speed", DEFAULT_BOOST_SPEED), 0.05D, 4.0D);
        accel = clamp(getDouble(block, "accel", DEFAULT_ACCEL), 0.01D, 1.0D);
        clampYaw = getBool(block, "clamp_yaw", false);

        // Rebuilt from the resolved fields so clamped or defaulted values overwrite the file's
        // originals, and _comment is regenerated on each load.
        JsonObject out = new JsonObject();
        out.addProperty("_comment", "AddedWhatIf flight control. "
                + "Block 'flight_control': replaces the steering half of Dragon Block Rebirth's ki flight so that "
                + "forward goes where you are looking, pitch included, instead of always being level. DBR keeps "
                + "the toggle (double-tap jump), the ki drain, the flight animation, no-gravity and the rule that "
                + "touching the ground ends flight; only the per-tick direction and speed are ours. "
                + "'cruise_speed' and 'boost_speed' are top speeds in blocks per tick, so multiply by 20 for "
                + "blocks per second — the defaults are 12 and 28 blocks per second, boost applying while the "
                + "sprint key is held. 'accel' is the fraction of the gap to that top speed closed each tick and "
                + "'decay' is how fast you coast once every key is released; together they are the entire weight "
                + "and glide of the flight, and they are the two worth tuning first. 'pitch_strength' is how far "
                + "the look direction is followed: 1.0 flies exactly where you look, 0.5 is halfway to level, 0.0 "
                + "is DBR's flat flight. Jump and sneak still add straight up and down on top of wherever you are "
                + "pointing. 'hover_bob' is the small idle rise and fall while holding still. 'clamp_yaw' turns "
                + "your view toward the direction of travel while boosting, capped at 85 degrees, which reads "
                + "well alone and can fight a lock-on mod, so it is off by default. enabled=false hands flight "
                + "back to DBR entirely. Client-side only. Edit and /awifflight reload, or tune live with "
                + "/awifflight set <key> <value>.");
        out.add("flight_control", flightControlBlock());
        // Other top-level keys are copied through unchanged after flight_control; the old _comment
        // and block are skipped since out already holds their replacements.
        for (Map.Entry<String, JsonElement> en : root.entrySet()) {
            if (!en.getKey().equals("_comment") && !en.getKey().equals("flight_control")) {
                out.add(en.getKey(), en.getValue());
            }
        }
        // Saving on every load means the first run creates the folder and a file full of defaults.
        save(path, out);

        Addedwhatif.LOGGER.info("[flight] config loaded ({}): enabled={} pitchStrength={} cruise={} ({} b/s) boost={} ({} b/s) accel={} decay={} bob={} clampYaw={}",
                FILE, enabled, pitchStrength, cruiseSpeed, cruiseSpeed * 20.0D,
                boostSpeed, boostSpeed * 20.0D, accel, decay, hoverBob, clampYaw);
    }

    /**
     * Identical to load, file rewrite included.
     */
    public static void reload() {
        load();
    }

    /**
     * Each boolean setter assigns and then persists under the class lock, so a concurrent load or
     * setter cannot interleave with the file rewrite.
     */
    public static synchronized void setEnabled(boolean on) {
        enabled = on;
        persist();
    }

    public static synchronized void setHoverBob(boolean on) {
        hoverBob = on;
        persist();
    }

    public static synchronized void setClampYaw(boolean on) {
        clampYaw = on;
        persist();
    }

    /** Set one numeric key, clamped to the range the config already enforces. False for an unknown key. */
    public static synchronized boolean setNumber(String key, double value) {
        // Example: setNumber("decay", 1.5) stores 0.999, persists and returns true. An
        // unrecognised key such as "hover_bob" returns false without writing anything, since the
        // booleans have their own setters.
        switch (key) {
            case "pitch_strength" -> pitchStrength = clamp(value, 0.0D, 1.0D);
            case "cruise_speed" -> cruiseSpeed = clamp(value, 0.05D, 4.0D);
            case "boost_speed" -> boostSpeed = clamp(value, 0.05D, 4.0D);
            case "accel" -> accel = clamp(value, 0.01D, 1.0D);
            case "decay" -> decay = clamp(value, 0.0D, 0.999D);
            default -> {
                return false;
            }
        }
        persist();
        return true;
    }

    /**
     * Re-reads the file so other top-level keys and the existing _comment on disk are kept, then
     * replaces only flight_control. A malformed file is moved to .bak by readOrEmpty and replaced
     * by one holding just this block.
     */
    private static void persist() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        JsonObject root = readOrEmpty(path);
        root.add("flight_control", flightControlBlock());
        save(path, root);
    }

    /**
     * Shared by load and persist so both write the same nine keys, with _version always the
     * current FLIGHT_CONTROL_VERSION.
     */
    private static JsonObject flightControlBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", enabled);
        block.addProperty("pitch_strength", pitchStrength);
        block.addProperty("decay", decay);
        block.addProperty("hover_bob", hoverBob);
        block.addProperty("cruise_speed", cruiseSpeed);
        block.addProperty("boost_speed", boostSpeed);
        block.addProperty("accel", accel);
        block.addProperty("clamp_yaw", clampYaw);
        block.addProperty("_version", FLIGHT_CONTROL_VERSION);
        return block;
    }

    /**
     * A missing file, an empty file or a non-object top level yields a fresh empty object and
     * leaves the file alone. Only a read or parse failure moves the file to FILE.bak, replacing
     * any older backup, and a failed move is ignored.
     */
    private static JsonObject readOrEmpty(Path path) {
        try {
            if (Files.exists(path)) {
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
                if (el != null && el.isJsonObject()) return el.getAsJsonObject();
            }
        } catch (Exception ex) {
            try {
                Files.move(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            Addedwhatif.LOGGER.warn("[flight] {} was malformed; backed up to {}.bak and reset to defaults", FILE, FILE, ex);
        }
        return new JsonObject();
    }

    /**
     * Creates the folder if needed; a write failure is only logged, so the in-memory values still
     * apply even when they cannot be saved.
     */
    private static void save(Path path, JsonObject root) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[flight] could not write {}", path, ex);
        }
    }

    /**
     * Absent keys and values Gson cannot convert, such as an object where a boolean is expected,
     * both fall back to def because the exception is caught.
     */
    private static boolean getBool(JsonObject o, String key, boolean def) {
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    private static double getDouble(JsonObject o, String key, double def) {
        try { return o.has(key) ? o.get(key).getAsDouble() : def; } catch (Exception e) { return def; }
    }

    /**
     * Pins v into [lo, hi]; every caller passes a lower bound below the upper one.
     */
    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
