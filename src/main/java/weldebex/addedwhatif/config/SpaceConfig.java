/*
 * Loads the space settings from a JSON file in the platform config directory, stores them in
 * static volatile fields, and the static getters read those fields. Until load runs, each field
 * holds its default. load reads the four blocks, falls back to defaults, clamps numbers into
 * range, and normalises the flight mode and the buster keys. It then rebuilds the whole file from
 * the stored values and writes it back, keeping only unknown top-level keys as they were. reload
 * runs the same steps again, so an edited file takes effect without a restart.
 */
package weldebex.addedwhatif.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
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
 * Server config, file-backed at {@code config/addedwhatif/addedwhatif-space.json}.
 *
 * <p>Four blocks live here:
 *
 * <ul>
 *   <li>{@code flight_gravity} – cancels the gravity correction Cosmic Horizons (the
 *       {@code cosmos} mod) applies to players in no-gravity ki flight. Inactive unless
 *       Cosmic Horizons is installed.</li>
 *   <li>{@code planet_hakai} – planet destruction by {@code /awi hakaiplanet}.</li>
 *   <li>{@code planet_buster} – planet destruction by a Dragon Block Rebirth ki attack.</li>
 *   <li>{@code planet_consequences} – what a destroyed body does to the worlds around it.</li>
 * </ul>
 *
 * <p>The file is rewritten on every load with the current values and an explanatory
 * {@code _comment} per block; unknown top-level keys are kept as they are.
 */
public final class SpaceConfig {

    /**
     * Only static members are used, so the constructor is private and no instance is ever made.
     */
    private SpaceConfig() {
    }

    /**
     * load resolves these two names under Platform.getConfigDir(), and readOrEmpty reuses FILE for
     * the .bak name.
     */
    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-space.json";

    /** Cancel the correction in both directions. */
    public static final String MODE_ALL = "all";

    /** Only cancel the upward excess. Heavy worlds (Jupiter…) keep their pull on you. */
    public static final String MODE_UPWARD_ONLY = "upward_only";

    /**
     * Pretty printing keeps the rewritten file readable by hand. Without disableHtmlEscaping,
     * characters such as the apostrophes and '=' in the _comment texts would be written as unicode
     * escapes.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * These fields are volatile so a thread that calls a getter sees what load last wrote on
     * another thread. Each field is written separately, not all at once as a group.
     */
    private static volatile boolean flightGravityEnabled = true;
    private static volatile String flightGravityMode = MODE_ALL;

    public static boolean flightGravityEnabled() {
        return flightGravityEnabled;
    }

    public static String flightGravityMode() {
        return flightGravityMode;
    }

    /**
     * An exact equals is enough here because load always stores the mode in lowercase. For
     * example, "UPWARD_ONLY" in the file is stored as "upward_only".
     */
    public static boolean upwardOnly() {
        return MODE_UPWARD_ONLY.equals(flightGravityMode);
    }

    /**
     * These initial values match the fallbacks that load passes for the planet_hakai block, so the
     * state before load matches what an empty file would give.
     */
    private static volatile double planetDestructionDamage = 1_000_000.0;
    private static volatile double planetAttackDamage = 0.0;
    private static volatile boolean blastOfflinePlayers = true;

    private static volatile boolean moonlessNights = true;
    private static volatile boolean eternalNight = true;
    private static volatile boolean deepFreeze = true;
    private static volatile double freezeDamagePercent = 2.0;
    private static volatile boolean freezeWater = true;
    private static volatile boolean skyFlash = true;

    /** The planet's own share of the blast, added to the attack that triggered it. */
    public static double planetDestructionDamage() {
        return planetDestructionDamage;
    }

    /** The attack damage used when {@code /awi hakaiplanet} is run bare. */
    public static double planetAttackDamage() {
        return planetAttackDamage;
    }

    /** Whether a player who was offline on the world gets the blast when they next log in. */
    public static boolean blastOfflinePlayers() {
        return blastOfflinePlayers;
    }

    public static boolean moonlessNights() {
        return moonlessNights;
    }

    public static boolean eternalNight() {
        return eternalNight;
    }

    public static boolean deepFreeze() {
        return deepFreeze;
    }

    public static double freezeDamagePercent() {
        return freezeDamagePercent;
    }

    public static boolean freezeWater() {
        return freezeWater;
    }

    public static boolean skyFlash() {
        return skyFlash;
    }

    /**
     * These buster defaults match the fallbacks in load. The map and set start as immutable empty
     * collections. load replaces each reference as a whole and never changes the contents in
     * place.
     */
    private static volatile boolean busterEnabled = false;
    private static volatile double busterEarthDamage = 100_000.0;
    private static volatile double busterSizeExponent = 2.0;
    private static volatile double busterOrbitMultiplier = 1.5;
    private static volatile java.util.Map<String, Double> busterOverrides = java.util.Map.of();
    private static volatile double busterMinCharge = 0.99;
    private static volatile boolean busterRequireBreakMode = true;
    private static volatile boolean busterRequireMobGriefing = true;
    private static volatile double busterCollapseSeconds = 5.0;
    private static volatile boolean busterFloatingDebris = true;
    private static volatile java.util.Set<String> busterProtected = java.util.Set.of();

    /** Version written as {@code planet_buster._version}; older files get the old protected default dropped. */
    private static final int BUSTER_VERSION = 2;

    /** Whether a ki attack can destroy a planet at all. Off until it is switched on. */
    public static boolean busterEnabled() {
        return busterEnabled;
    }

    /** Earth's toughness in DBR damage; every other planet scales from it by its size. */
    public static double busterEarthDamage() {
        return busterEarthDamage;
    }

    public static double busterSizeExponent() {
        return busterSizeExponent;
    }

    public static double busterOrbitMultiplier() {
        return busterOrbitMultiplier;
    }

    /** A planet's own toughness, in DBR damage, for keys that are not just another multiple of Earth. */
    public static Double busterOverride(String planetKey) {
        // The map keys were lowercased in getLowerDoubleMap, so the lookup lowercases its input
        // too. For example, "Moon": 5000 in the file is found by "MOON". The result is null for a
        // null key or a key with no override, so callers must handle a null Double.
        return planetKey == null ? null : busterOverrides.get(planetKey.toLowerCase());
    }

    /** Seconds of quake before the body is actually gone. */
    public static double busterCollapseSeconds() {
        return busterCollapseSeconds;
    }

    public static boolean busterFloatingDebris() {
        return busterFloatingDebris;
    }

    public static double busterMinCharge() {
        return busterMinCharge;
    }

    public static boolean busterRequireBreakMode() {
        return busterRequireBreakMode;
    }

    public static boolean busterRequireMobGriefing() {
        return busterRequireMobGriefing;
    }

    /** Whether this body may never be destroyed by a ki attack. */
    public static boolean busterProtects(String planetKey) {
        // The set was lowercased when it was read, so any casing of a key matches. A null key is
        // never protected.
        return planetKey != null && busterProtected.contains(planetKey.toLowerCase());
    }

    public static java.util.Set<String> busterProtected() {
        return busterProtected;
    }

    /**
     * The method is synchronized so two reloads cannot interleave their reading, field updates and
     * file rewrites.
     */
    public static synchronized void load() {
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        // A missing or unparsable file comes back as an empty object, so every lookup below falls
        // through to its default.
        JsonObject root = readOrEmpty(path);

        // A block that is absent or is not an object (for example a string) is treated as empty,
        // so its settings take their defaults.
        JsonObject block = root.has("flight_gravity") && root.get("flight_gravity").isJsonObject()
                ? root.getAsJsonObject("flight_gravity") : new JsonObject();
        flightGravityEnabled = getBool(block, "enabled", true);
        String mode = getString(block, "mode", MODE_ALL);
        // Mode names are checked without regard to case. Any other value logs a warning and falls
        // back to "all".
        if (!MODE_ALL.equalsIgnoreCase(mode) && !MODE_UPWARD_ONLY.equalsIgnoreCase(mode)) {
            Addedwhatif.LOGGER.warn("[space] unknown flight_gravity mode '{}' — using '{}' (valid: {}, {})",
                    mode, MODE_ALL, MODE_ALL, MODE_UPWARD_ONLY);
            mode = MODE_ALL;
        }
        // The mode is lowercased so that upwardOnly's exact comparison and the rewritten file both
        // use the canonical spelling.
        flightGravityMode = mode.toLowerCase();

        JsonObject hakai = root.has("planet_hakai") && root.get("planet_hakai").isJsonObject()
                ? root.getAsJsonObject("planet_hakai") : new JsonObject();
        // Negative damage values are raised to 0. For example, -5 becomes 0.0.
        planetDestructionDamage = Math.max(0.0, getDouble(hakai, "destruction_damage", 1_000_000.0));
        planetAttackDamage = Math.max(0.0, getDouble(hakai, "default_attack_damage", 0.0));
        blastOfflinePlayers = getBool(hakai, "blast_offline_players", true);

        JsonObject consequences = root.has("planet_consequences")
                && root.get("planet_consequences").isJsonObject()
                ? root.getAsJsonObject("planet_consequences") : new JsonObject();
        moonlessNights = getBool(consequences, "moonless_nights", true);
        eternalNight = getBool(consequences, "eternal_night", true);
        deepFreeze = getBool(consequences, "deep_freeze", true);
        // The value is kept within 0 to 100. For example, 150 becomes 100 and -1 becomes 0.
        freezeDamagePercent = Math.min(100.0, Math.max(0.0,
                getDouble(consequences, "freeze_damage_percent", 2.0)));
        freezeWater = getBool(consequences, "freeze_water", true);
        skyFlash = getBool(consequences, "sky_flash", true);

        JsonObject buster = root.has("planet_buster") && root.get("planet_buster").isJsonObject()
                ? root.getAsJsonObject("planet_buster") : new JsonObject();
        // A file without this key predates version 2, whose shipped default protected earth and
        // sun. A list that is still exactly {"earth", "sun"} there is taken as that old default
        // and dropped.
        int busterVersion = (int) getDouble(buster, "_version", 1);
        busterEnabled = getBool(buster, "enabled", false);
        // The value comes from earth_damage if present, otherwise from min_damage, otherwise
        // 100000. The block is written back only under earth_damage, so a min_damage key is gone
        // after the first rewrite.
        busterEarthDamage = Math.max(0.0,
                getDouble(buster, "earth_damage", getDouble(buster, "min_damage", 100_000.0)));
        busterSizeExponent = Math.max(0.0, getDouble(buster, "size_exponent", 2.0));
        busterOrbitMultiplier = Math.max(0.0, getDouble(buster, "orbit_multiplier", 1.5));
        // Override keys are lowercased and negative values raised to 0. Entries that are not
        // numbers are dropped.
        busterOverrides = getLowerDoubleMap(buster, "overrides");
        // The minimum charge is kept within 0 to 1. For example, 1.2 becomes 1.0.
        busterMinCharge = Math.min(1.0, Math.max(0.0, getDouble(buster, "min_charge", 0.99)));
        busterRequireBreakMode = getBool(buster, "require_break_mode", true);
        busterRequireMobGriefing = getBool(buster, "require_mob_griefing", true);
        // The collapse time is kept within 0 to 60 seconds.
        busterCollapseSeconds = Math.min(60.0, Math.max(0.0, getDouble(buster, "collapse_seconds", 5.0)));
        busterFloatingDebris = getBool(buster, "floating_debris", true);
        java.util.Set<String> protectedSet = getLowerStringSet(buster, "protected", java.util.Set.of());
        // Set equality ignores order, and the entries were already lowercased, so ["SUN","Earth"]
        // also matches. The rewritten file carries _version 2. After that, re-listing exactly
        // earth and sun is kept.
        if (busterVersion < BUSTER_VERSION && protectedSet.equals(java.util.Set.of("earth", "sun"))) {
            protectedSet = java.util.Set.of();
            Addedwhatif.LOGGER.info("[space] planet_buster: dropped the old default protection of earth and sun");
        }
        busterProtected = protectedSet;

        // The output is built from the stored fields, not the input, so the file shows the
        // normalised values. For example, mode "ALL" is written as "all" and freeze_damage_percent
        // 150 is written as 100.
        JsonObject out = new JsonObject();
        out.addProperty("_comment",
                "AddedWhatIf space compat. Block 'flight_gravity': Cosmic Horizons (mod id 'cosmos') "
                        + "scales gravity per dimension by adding vanilla's 0.08 back at the tail of "
                        + "LivingEntity.travel and re-subtracting its own share. That is a correction, "
                        + "not a force, and it is only right if vanilla gravity ran that tick — but DBR "
                        + "ki flight sets noGravity, so it did not, and the leftover becomes a constant "
                        + "push. In space (gravity 0.0) that lifts a ki-flying player at a steady ~0.42 "
                        + "blocks/tick with no input; on Jupiter (gravity 2.53) it drags them down. This "
                        + "cancels it, for players who have no-gravity set and are not in creative "
                        + "flight, water, lava or an elytra dive — exactly the exemptions Cosmos itself "
                        + "applies, plus the isNoGravity() check it is missing. mode 'all' cancels it "
                        + "both ways; mode 'upward_only' cancels only the lift and lets heavy worlds "
                        + "keep fighting your flight. Inactive unless Cosmic Horizons is installed. "
                        + "Edit and run /awifspace reload, or restart. /awifspace status reports the "
                        + "live gate and the correction being applied this tick.");
        // Keys inside a block that load does not read are not carried over, because each block is
        // rebuilt from scratch.
        JsonObject norm = new JsonObject();
        norm.addProperty("enabled", flightGravityEnabled);
        norm.addProperty("mode", flightGravityMode);
        out.add("flight_gravity", norm);

        JsonObject hakaiNorm = new JsonObject();
        hakaiNorm.addProperty("_comment",
                "Planet destruction (/awi hakaiplanet). 'destruction_damage' is the planet's own "
                        + "share of the blast and is added to the attack that triggered it (or to "
                        + "'default_attack_damage' when the command is run bare). Everyone standing "
                        + "on the world takes the total; whoever survives is thrown to Y=1050 so the "
                        + "existing launch carries them into space. It is huge on purpose — DBR "
                        + "health runs to the millions. Note a Universal Tree wearer's resistance "
                        + "divisor still applies, so the Leaf is a real defence against it. "
                        + "'blast_offline_players' charges the same blast to a player who was logged "
                        + "out on that world, once, the next time they log in. A bed on a destroyed "
                        + "world is not used while the world is gone — its owner respawns at the "
                        + "overworld spawn, or is thrown into space if Earth is gone too — and it is "
                        + "never cleared, so it works again the moment the world is revived.");
        hakaiNorm.addProperty("destruction_damage", planetDestructionDamage);
        hakaiNorm.addProperty("default_attack_damage", planetAttackDamage);
        hakaiNorm.addProperty("blast_offline_players", blastOfflinePlayers);
        out.add("planet_hakai", hakaiNorm);

        JsonObject busterNorm = new JsonObject();
        busterNorm.addProperty("_comment",
                "Lets a Dragon Block Rebirth ki attack destroy a planet — on its surface, or by "
                        + "hitting it from orbit. OFF by default: it turns a charged attack into a "
                        + "button that deletes a world for the whole server. POWER: the attack's own "
                        + "DBR damage (lerp(charge, base x type_min, base x type_max), base = the "
                        + "KI_ATTACK stat, so forms and the Universal Tree are already in it) must "
                        + "reach the planet's toughness, earth_damage x (planet scale / 900) ^ "
                        + "size_exponent. Earth is 900 in Cosmic Horizons, so at the default "
                        + "exponent 2 the Moon (300) needs 1/9 of Earth and Jupiter (1900) about "
                        + "4.5x. 'overrides' sets a planet's toughness directly by its key — "
                        + "/awi planets lists every key with its current numbers. From orbit the "
                        + "toughness is multiplied by 'orbit_multiplier'. REACH, surface only: the "
                        + "attack must also get to the bottom of the world. From where it stopped, "
                        + "every block straight down costs its blast resistance out of the damage "
                        + "the attack has left — a Laser or Disk arrives with what drilling left "
                        + "it, a Blast or Large Blast with all of it — and bedrock-class blocks are "
                        + "the floor, not a cost. 'collapse_seconds' is the quake before the world "
                        + "goes; 'floating_debris' leaves clusters of rock in space where it was, "
                        + "which a revive removes. 'require_break_mode' makes destruction something "
                        + "the player opts into in DBR's attack menu. 'protected' names planets a "
                        + "ki attack may never destroy, and is empty by default. /awi lastblast "
                        + "reports your last shot against all of this.");
        // Writing the current version here means the earth-and-sun drop above applies only to a
        // file that has not yet been rewritten.
        busterNorm.addProperty("_version", BUSTER_VERSION);
        busterNorm.addProperty("enabled", busterEnabled);
        busterNorm.addProperty("earth_damage", busterEarthDamage);
        busterNorm.addProperty("size_exponent", busterSizeExponent);
        busterNorm.addProperty("orbit_multiplier", busterOrbitMultiplier);
        JsonObject overridesObj = new JsonObject();
        // The overrides are written from the lowercased map, so mixed-case keys come back
        // lowercase and non-numeric entries are gone.
        busterOverrides.forEach(overridesObj::addProperty);
        busterNorm.add("overrides", overridesObj);
        busterNorm.addProperty("min_charge", busterMinCharge);
        busterNorm.addProperty("require_break_mode", busterRequireBreakMode);
        busterNorm.addProperty("require_mob_griefing", busterRequireMobGriefing);
        busterNorm.addProperty("collapse_seconds", busterCollapseSeconds);
        busterNorm.addProperty("floating_debris", busterFloatingDebris);
        JsonArray protectedArr = new JsonArray();
        // The protected names are sorted so the array comes out in the same order on every
        // rewrite, whatever order the file listed them in.
        busterProtected.stream().sorted().forEach(protectedArr::add);
        busterNorm.add("protected", protectedArr);
        out.add("planet_buster", busterNorm);

        JsonObject consequencesNorm = new JsonObject();
        consequencesNorm.addProperty("_comment",
                "What a destroyed body does to the worlds around it. 'moonless_nights': once Earth's "
                        + "Moon is gone, the overworld is held at a new moon and its nights go fully "
                        + "dark, lit by torches alone. 'eternal_night': once every star of a system is "
                        + "gone, each of its planet worlds that has a day cycle is held at midnight. "
                        + "'deep_freeze': in those dark worlds anyone outdoors who is not in a God "
                        + "form, full space armour or any leather armour freezes, losing "
                        + "'freeze_damage_percent' of their DBR max Body every 2 seconds; "
                        + "'freeze_water' turns open water near players to ice, which stays when the "
                        + "star returns. 'sky_flash': while a body is collapsing, its disc blazes in "
                        + "the other skies of its system before it vanishes.");
        consequencesNorm.addProperty("moonless_nights", moonlessNights);
        consequencesNorm.addProperty("eternal_night", eternalNight);
        consequencesNorm.addProperty("deep_freeze", deepFreeze);
        consequencesNorm.addProperty("freeze_damage_percent", freezeDamagePercent);
        consequencesNorm.addProperty("freeze_water", freezeWater);
        consequencesNorm.addProperty("sky_flash", skyFlash);
        out.add("planet_consequences", consequencesNorm);

        // The old top-level _comment and the four known blocks are skipped because fresh versions
        // were just added. Every other top-level key is copied unchanged, after the known blocks.
        for (java.util.Map.Entry<String, JsonElement> en : root.entrySet()) {
            if (en.getKey().equals("_comment") || en.getKey().equals("flight_gravity")
                    || en.getKey().equals("planet_hakai") || en.getKey().equals("planet_buster")
                    || en.getKey().equals("planet_consequences")) {
                continue;
            }
            out.add(en.getKey(), en.getValue());
        }
        // If writing fails, save only logs it. The values loaded above still take effect in
        // memory.
        save(path, out);

        Addedwhatif.LOGGER.info(
                "[space] config loaded ({}): flight_gravity enabled={} mode={}; planet_hakai "
                        + "damage={} offline={}; consequences night={} freeze={} moonless={} flash={}",
                FILE, flightGravityEnabled, flightGravityMode, planetDestructionDamage,
                blastOfflinePlayers, eternalNight, deepFreeze, moonlessNights, skyFlash);
    }

    /**
     * reload runs exactly the same steps as the first load at startup.
     */
    public static void reload() {
        load();
    }

    /**
     * A missing file, or valid JSON that is not an object (such as an array), returns an empty
     * object without a backup. load then overwrites that file with defaults. A read or parse
     * exception moves the file to FILE.bak first, replacing any earlier backup.
     */
    private static JsonObject readOrEmpty(Path path) {
        try {
            if (Files.exists(path)) {
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8),
                        JsonElement.class);
                if (el != null && el.isJsonObject()) {
                    return el.getAsJsonObject();
                }
            }
        } catch (Exception ex) {
            try {
                // If the move fails, the failure is ignored. The caller still gets an empty object
                // and load then writes defaults over the path.
                Files.move(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            Addedwhatif.LOGGER.warn("[space] {} was malformed; backed up to {}.bak and reset to defaults",
                    FILE, FILE, ex);
        }
        return new JsonObject();
    }

    /**
     * Creating the directories lets the first run write the file even when the addedwhatif folder
     * does not exist yet.
     */
    private static void save(Path path, JsonObject root) {
        try {
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[space] could not write {}", path, ex);
        }
    }

    private static boolean getBool(JsonObject o, String key, boolean def) {
        // If the value cannot be read as a boolean, for example an object or an array, the
        // exception is caught and the default is returned.
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    /**
     * Entries are trimmed and lowercased, blank entries are skipped, and duplicates collapse. For
     * example, ["Earth", " earth ", ""] gives {"earth"}. A non-array value returns def. An element
     * that throws when read as a string makes the whole list fall back to def.
     */
    private static java.util.Set<String> getLowerStringSet(JsonObject o, String key,
            java.util.Set<String> def) {
        try {
            if (!o.has(key) || !o.get(key).isJsonArray()) return def;
            java.util.Set<String> out = new java.util.LinkedHashSet<>();
            o.getAsJsonArray(key).forEach(el -> {
                String v = el.getAsString();
                if (v != null && !v.isBlank()) out.add(v.trim().toLowerCase());
            });
            return out;
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Unlike the set reader, each entry has its own try, so a bad value drops only that entry.
     * Keys that clash after lowercasing keep the later value. For example, "Moon": 5 then "moon":
     * 7 leaves moon=7.
     */
    private static java.util.Map<String, Double> getLowerDoubleMap(JsonObject o, String key) {
        try {
            if (!o.has(key) || !o.get(key).isJsonObject()) return java.util.Map.of();
            java.util.Map<String, Double> out = new java.util.LinkedHashMap<>();
            for (var e : o.getAsJsonObject(key).entrySet()) {
                try {
                    out.put(e.getKey().trim().toLowerCase(),
                            Math.max(0.0, e.getValue().getAsDouble()));
                } catch (Exception ignored) {
                    // skip a non-numeric value
                }
            }
            return out;
        } catch (Exception e) {
            return java.util.Map.of();
        }
    }

    private static double getDouble(JsonObject o, String key, double def) {
        // A value that cannot be read as a number makes the getter return the default instead of
        // throwing. Clamping is left to the callers in load.
        try { return o.has(key) ? o.get(key).getAsDouble() : def; } catch (Exception e) { return def; }
    }

    /**
     * A blank string counts as missing and returns the default. Other strings are trimmed, so "
     * all " is read as "all".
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
}
