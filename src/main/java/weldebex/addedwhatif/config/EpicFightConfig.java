/*
 * Holds the Epic Fight compatibility settings in volatile static fields and keeps them in step
 * with a JSON file under the platform config directory. load reads each of the four blocks,
 * falling back per key to built-in defaults, clamps or migrates values, then writes the file back
 * in a normalized form. That form has a fresh _comment, and any unrecognised top-level keys are
 * carried over, so a missing or partial file is filled in on first load. setFlightAnimation
 * changes the flight pair at runtime and rewrites only that block. Other code reads the values
 * through the static getters, and the synchronized writers keep their file read-modify-write
 * sequences from interleaving.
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
import java.util.Set;

/**
 * AddedWhatIf Epic Fight compat config: {@code config/addedwhatif/addedwhatif-epicfight.json}.
 *
 * <ul>
 *   <li>{@code attack_speed} — reset the attack-speed attribute DBR forces to 1000 back to a
 *       vanilla value, for combat mods that time their swings from that attribute (Epic Fight,
 *       Better Combat).</li>
 *   <li>{@code air_combat} — while flying, run the weapon's full attack combo instead of
 *       Epic Fight's single repeated air slash. Flying attacks are priced as normal
 *       attacks.</li>
 *   <li>{@code flight_animation} — while DBR ki flight is active, pose the player with an Epic
 *       Fight living motion.</li>
 *   <li>{@code dbr_pose} — running DBR's own whole-body rotation on the Epic Fight body,
 *       the one Epic Fight skips.</li>
 * </ul>
 *
 * <p>Edit and {@code /awifepicfight reload}, or restart.</p>
 */
public final class EpicFightConfig {

    /**
     * Static holder only; the private constructor keeps it from being instantiated.
     */
    private EpicFightConfig() {}

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-epicfight.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /** Vanilla's attack-speed attribute value. */
    public static final double VANILLA_ATTACK_SPEED = 4.0D;

    /**
     * Each setting is volatile so getter calls on other threads see a value as soon as load or
     * setFlightAnimation assigns it; the initial values match load's defaults, so the getters
     * return usable values even before the first load.
     */
    private static volatile boolean attackSpeedEnabled = true;
    private static volatile double attackSpeedValue = VANILLA_ATTACK_SPEED;
    private static volatile boolean airCombatEnabled = true;
    private static volatile boolean airCombatIncludeCreative = false;
    private static volatile boolean airCombatKeepDashAttack = true;
    /**
     * Serves both as the fallback when 'motion' is absent or blank and as the value the migration
     * in load switches to.
     */
    public static final String DEFAULT_FLIGHT_MOTION = "CREATIVE";
    /**
     * Stamped into the written flight_animation block as _version; a block read back with a lower
     * or absent _version counts as older in load.
     */
    private static final int FLIGHT_CONFIG_VERSION = 2;
    // Motions replaced by the current default when the file's block is older than FLIGHT_CONFIG_VERSION.
    private static final Set<String> SUPERSEDED_FLIGHT_DEFAULTS = Set.of("FLY", "CREATIVE_FLY");
    private static volatile boolean flightAnimationEnabled = true;
    private static volatile String flightAnimationMotion = DEFAULT_FLIGHT_MOTION;
    private static volatile boolean dbrPoseEnabled = true;
    private static volatile boolean dbrKiArmsEnabled = true;

    /**
     * Plain reads of the volatile fields, with no locking.
     */
    public static boolean attackSpeedEnabled() { return attackSpeedEnabled; }
    public static double attackSpeedValue() { return attackSpeedValue; }
    public static boolean airCombatEnabled() { return airCombatEnabled; }
    public static boolean airCombatIncludeCreative() { return airCombatIncludeCreative; }
    public static boolean airCombatKeepDashAttack() { return airCombatKeepDashAttack; }
    public static boolean flightAnimationEnabled() { return flightAnimationEnabled; }
    public static String flightAnimationMotion() { return flightAnimationMotion; }
    public static boolean dbrPoseEnabled() { return dbrPoseEnabled; }
    public static boolean dbrKiArmsEnabled() { return dbrKiArmsEnabled; }

    /**
     * Reads the file, or an empty object if it is missing or malformed, and resolves each block in
     * turn. It then saves the normalized result to the same path and logs the effective values.
     * Synchronized with setFlightAnimation so the two never read and rewrite the file at the same
     * time.
     */
    public static synchronized void load() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        JsonObject root = readOrEmpty(path);

        // A block that is absent or not a JSON object (for example "attack_speed": true) is
        // replaced by an empty object, so every key below falls back to its default.
        JsonObject block = root.has("attack_speed") && root.get("attack_speed").isJsonObject()
                ? root.getAsJsonObject("attack_speed") : new JsonObject();
        attackSpeedEnabled = getBool(block, "enabled", true);
        // Clamped to 0..1024: a configured 2000 becomes 1024 and -1 becomes 0, while a value
        // getDouble cannot read gives 4.0.
        attackSpeedValue =
                clamp(getDouble(block, "vanilla_attack_speed", VANILLA_ATTACK_SPEED), 0.0D, 1024.0D);

        JsonObject air = root.has("air_combat") && root.get("air_combat").isJsonObject()
                ? root.getAsJsonObject("air_combat") : new JsonObject();
        airCombatEnabled = getBool(air, "enabled", true);
        airCombatIncludeCreative = getBool(air, "include_creative_flight", false);
        airCombatKeepDashAttack = getBool(air, "keep_dash_attack_while_flying", true);

        JsonObject flight = root.has("flight_animation") && root.get("flight_animation").isJsonObject()
                ? root.getAsJsonObject("flight_animation") : new JsonObject();
        flightAnimationEnabled = getBool(flight, "enabled", true);
        flightAnimationMotion = getString(flight, "motion", DEFAULT_FLIGHT_MOTION);
        // Migration example: {"motion": "fly"} with no _version reads as version 0 < 2, and "FLY"
        // is in the superseded set, so the motion becomes CREATIVE. The same block with _version 2
        // keeps it. The match is case-insensitive through toUpperCase, while the stored value is
        // only trimmed.
        if (getInt(flight, "_version", 0) < FLIGHT_CONFIG_VERSION
                && SUPERSEDED_FLIGHT_DEFAULTS.contains(flightAnimationMotion.toUpperCase())) {
            Addedwhatif.LOGGER.info("[epicfight] migrating flight_animation motion {} → {} (old default; set it back with /awifepicfight flight {} if you meant it)",
                    flightAnimationMotion, DEFAULT_FLIGHT_MOTION, flightAnimationMotion);
            // Only the in-memory value changes here; the new motion and _version 2 reach disk when
            // flightAnimationBlock is written below, so once saved, later loads leave the motion
            // alone.
            flightAnimationMotion = DEFAULT_FLIGHT_MOTION;
        }

        JsonObject pose = root.has("dbr_pose") && root.get("dbr_pose").isJsonObject()
                ? root.getAsJsonObject("dbr_pose") : new JsonObject();
        dbrPoseEnabled = getBool(pose, "enabled", true);
        dbrKiArmsEnabled = getBool(pose, "ki_arms", true);

        // The output is rebuilt rather than edited in place: _comment is regenerated and the four
        // known blocks come from the resolved fields, so clamped, defaulted or migrated values
        // replace whatever the file held.
        JsonObject out = new JsonObject();
        out.addProperty("_comment", "AddedWhatIf Epic Fight compat. "
                + "Block 'attack_speed': when Dragon Block Rebirth is installed alongside a combat mod "
                + "that times its swings from the vanilla attack-speed attribute (Epic Fight or Better "
                + "Combat), reset each player's attack-speed attribute to 'vanilla_attack_speed' every "
                + "tick (DBR forces it to 1000, which breaks EF weapon speed and collapses Better Combat's "
                + "swing interval and upswing). enabled=false leaves DBR's value alone. Inactive unless "
                + "DBR and one of them are present. "
                + "Block 'air_combat': while flying (DBR ki flight, or any mod that sets the vanilla "
                + "flying ability), run the weapon's full attack combo instead of Epic Fight's single "
                + "repeated air slash. Only affects flight — ordinary jumping and falling keep Epic "
                + "Fight's air slash, and flying attacks are then priced as normal attacks rather than "
                + "air attacks. include_creative_flight=true extends it to creative mode; "
                + "keep_dash_attack_while_flying=false stops sprinting from selecting the dash attack "
                + "mid-air (set this if your flight boost also sets sprinting). "
                + "Block 'flight_animation': while DBR ki flight is active, pose the player with an Epic "
                + "Fight living motion instead of its creative-mode hover. 'motion' is CREATIVE (default: "
                + "CREATIVE_FLY while moving, CREATIVE_IDLE while still) or any LivingMotions name — FLY "
                + "(Epic Fight's flight animation), CREATIVE_FLY, CREATIVE_IDLE, FLOAT, SWIM, IDLE — and an unknown name simply leaves "
                + "Epic Fight's own choice alone. Creative and elytra flight are never re-posed. "
                + "Block 'dbr_pose': run DBR's own whole-body rotation on the Epic Fight body, the one "
                + "Epic Fight skips — the knocked-out player lying on the ground, the lean into ki "
                + "flight, and the DBR 0.3 flight-boost dive. 'ki_arms' re-poses the arms while a ki "
                + "attack is charged, as DBR does: Ki Blast and Ki Laser point the right arm where you "
                + "look, Ki Disk raises it overhead, Large Blast raises both. Read on each client for "
                + "the players it renders. "
                + "Edit and run /awifepicfight reload, or restart. /awifepicfight status reports the "
                + "live gate and whether the mixin found its target.");

        JsonObject norm = new JsonObject();
        norm.addProperty("enabled", attackSpeedEnabled);
        norm.addProperty("vanilla_attack_speed", attackSpeedValue);
        out.add("attack_speed", norm);
        JsonObject airNorm = new JsonObject();
        airNorm.addProperty("enabled", airCombatEnabled);
        airNorm.addProperty("include_creative_flight", airCombatIncludeCreative);
        airNorm.addProperty("keep_dash_attack_while_flying", airCombatKeepDashAttack);
        out.add("air_combat", airNorm);
        out.add("flight_animation", flightAnimationBlock());
        JsonObject poseNorm = new JsonObject();
        poseNorm.addProperty("enabled", dbrPoseEnabled);
        poseNorm.addProperty("ki_arms", dbrKiArmsEnabled);
        out.add("dbr_pose", poseNorm);
        // Top-level keys this class does not own are copied through unchanged, after the known
        // blocks; the input's _comment and known blocks are skipped because their replacements are
        // already in out.
        for (Map.Entry<String, JsonElement> en : root.entrySet()) {
            if (!en.getKey().equals("_comment") && !en.getKey().equals("attack_speed")
                    && !en.getKey().equals("air_combat") && !en.getKey().equals("flight_animation")
                    && !en.getKey().equals("dbr_pose")) {
                out.add(en.getKey(), en.getValue());
            }
        }
        // Writing on every load means the first load creates the folder and a file full of
        // defaults.
        save(path, out);

        Addedwhatif.LOGGER.info("[epicfight] config loaded ({}): attack_speed enabled={} value={}; air_combat enabled={} creative={} keepDash={}; flight_animation enabled={} motion={}; dbr_pose enabled={} ki_arms={}",
                FILE, attackSpeedEnabled, attackSpeedValue,
                airCombatEnabled, airCombatIncludeCreative, airCombatKeepDashAttack,
                flightAnimationEnabled, flightAnimationMotion, dbrPoseEnabled, dbrKiArmsEnabled);
    }

    /**
     * Same as load, including the rewrite of the file.
     */
    public static void reload() {
        load();
    }

    /** Set and persist the flight-animation pair; a null or blank motion keeps the current one. */
    public static synchronized void setFlightAnimation(boolean enabled, String motion) {
        // enabled is always applied, but the motion only when non-blank, and then trimmed and
        // upper-cased, so " fly " is stored as FLY.
        flightAnimationEnabled = enabled;
        if (motion != null && !motion.isBlank()) {
            flightAnimationMotion = motion.trim().toUpperCase();
        }
        persistFlightAnimation();
    }

    /**
     * Re-reads the file first so the other blocks and keys on disk are kept, including hand edits
     * not yet loaded, then replaces only flight_animation. If the file is malformed, readOrEmpty
     * backs it up and this writes a file holding just this block.
     */
    private static void persistFlightAnimation() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        JsonObject root = readOrEmpty(path);
        root.add("flight_animation", flightAnimationBlock());
        save(path, root);
    }

    /**
     * Shared by load and persistFlightAnimation so both write the same three keys, with _version
     * always the current FLIGHT_CONFIG_VERSION.
     */
    private static JsonObject flightAnimationBlock() {
        JsonObject block = new JsonObject();
        block.addProperty("enabled", flightAnimationEnabled);
        block.addProperty("motion", flightAnimationMotion);
        block.addProperty("_version", FLIGHT_CONFIG_VERSION);
        return block;
    }

    /**
     * A missing file, an empty file (Gson returns null) or a non-object top level such as an array
     * yields a fresh empty object without touching the file. Only a read or parse failure moves
     * the file to FILE.bak, replacing an older backup. A failed move is ignored, and the warning
     * is still logged.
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
            Addedwhatif.LOGGER.warn("[epicfight] {} was malformed; backed up to {}.bak and reset to defaults", FILE, FILE, ex);
        }
        return new JsonObject();
    }

    /**
     * Creates the config folder if needed; a write failure is logged and swallowed, so the
     * in-memory values stay in effect even when they cannot be saved.
     */
    private static void save(Path path, JsonObject root) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[epicfight] could not write {}", path, ex);
        }
    }

    /**
     * Returns def when the key is absent or when Gson cannot convert the value, for instance an
     * object or array where a primitive is expected, because the exception is caught.
     */
    private static boolean getBool(JsonObject o, String key, boolean def) {
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    /**
     * Also returns def for a blank string and trims otherwise, so "  " gives the default and " FLY
     * " gives FLY.
     */
    private static String getString(JsonObject o, String key, String def) {
        try {
            if (!o.has(key)) return def;
            String v = o.get(key).getAsString();
            return v == null || v.isBlank() ? def : v.trim();
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Same fallback rule as getBool: absent or unreadable gives def, which load uses to treat a
     * missing _version as 0.
     */
    private static int getInt(JsonObject o, String key, int def) {
        try { return o.has(key) ? o.get(key).getAsInt() : def; } catch (Exception e) { return def; }
    }

    private static double getDouble(JsonObject o, String key, double def) {
        try { return o.has(key) ? o.get(key).getAsDouble() : def; } catch (Exception e) { return def; }
    }

    /**
     * Pins v into [lo, hi]; callers pass lo no greater than hi.
     */
    private static double clamp(double v, double lo, double hi) {
        return Math.max(lo, Math.min(hi, v));
    }
}
