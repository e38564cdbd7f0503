/*
 * Keeps the power-item settings file in step with the built-in defaults and holds the resolved
 * settings in memory. load() reads the JSON file, merges each known block over that block's
 * defaults, clamps the numbers and stores the result in loaded, then rewrites the whole file in a
 * normalized form. get() and the shorthand accessors read from loaded and fall back to fresh
 * defaults when nothing was loaded. reload() re-reads the separate forms file, then this one, and
 * repaints the custom forms last.
 */
package weldebex.addedwhatif.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.feature.CustomForms;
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
 * Loader/saver for {@code addedwhatif-items.json}, the power items' settings. Each block is a named
 * slot (e.g. {@code universal_tree_power}) with its own defaults.
 */
public final class ItemPowerConfig {

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-items.json";

    public static final String UNIVERSAL_TREE = "universal_tree_power";

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * Insertion order matters: load() walks this map, so blocks are written to the file in the
     * order they are put here.
     */
    private static final Map<String, Supplier<ItemPowerSettings>> DEFAULTS = new LinkedHashMap<>();
    /**
     * Filled only by load(), which clears it first; it stays empty until the first load, and get()
     * covers that case with defaults.
     */
    private static final Map<String, ItemPowerSettings> loaded = new LinkedHashMap<>();

    static {
        DEFAULTS.put(UNIVERSAL_TREE, ItemPowerSettings::universalTreeDefaults);
        // DEFAULTS holds the known blocks and the defaults written for any block the file lacks.
    }

    private ItemPowerConfig() {}

    /**
     * Shorthand for get(UNIVERSAL_TREE).
     */
    public static ItemPowerSettings universalTree() { return get(UNIVERSAL_TREE); }

    /** The Limit Breaker's settings; the file carries no block for them, so these are the defaults. */
    public static LimitBreakerSettings limitBreaker() { return LimitBreakerSettings.defaults(); }

    /** Resolved settings for the given block; falls back to that block's defaults if not loaded. */
    public static ItemPowerSettings get(String block) {
        // A loaded entry wins; otherwise a new defaults instance is built on every call.
        ItemPowerSettings s = loaded.get(block);
        if (s != null) return s;
        Supplier<ItemPowerSettings> def = DEFAULTS.get(block);
        // A block name with no registered defaults still gets a result, the universal tree
        // defaults, rather than null.
        return def != null ? def.get() : ItemPowerSettings.universalTreeDefaults();
    }

    /** Loads (merging in any missing keys/blocks and rewriting the file) and applies all settings. */
    public static synchronized void load() {
        // The file sits in its own subfolder of the platform config directory, and save() creates
        // that folder if it is absent.
        Path path = Platform.getConfigDir().resolve(FOLDER).resolve(FILE);
        JsonObject root = readOrEmpty(path);

        // Cleared before rebuilding, so a block that has left DEFAULTS is not served stale after a
        // reload.
        loaded.clear();
        JsonObject out = new JsonObject();
        // Added first so it heads the rewritten file; any _comment read from disk is skipped
        // below, so the text is always replaced by this one.
        out.addProperty("_comment", "AddedWhatIf power-item settings. One block per power item. "
                + "dbr_multiplier stacks on top of DBR's transformation multiplier (leaf x SS = leaf x 5). "
                + "vanilla_* apply to non-ki players only unless apply_vanilla_to_ki_users is true. "
                + "vanilla_health_cap is the visible max-health TARGET in HP, not a multiplier — kept low "
                + "on purpose because vanilla's HUD draws one row of hearts per 20 max health with no "
                + "ceiling, so riding the full damage multiplier there draws 50+ rows and tanks client "
                + "FPS; real toughness comes from vanilla_resistance_divisor instead, so this can stay "
                + "small for free. "
                + "override_aura_2 recolours DBR's INNER aura while worn (the form keeps its own hair, eyes, "
                + "fur and outer aura, so it looks right on Base/SS/SS4/Blue alike); aura_2_color is #RRGGBB. "
                + "glow gives a transformed player a team-coloured outline (one colour per form) that even "
                + "vanilla clients can see. occlude_glow makes that outline depth-tested so terrain hides it "
                + "instead of it drawing through walls — note this is GLOBAL, there is one outline pass and "
                + "every glow shares it (spectral arrows, glowing mobs, other mods), so false restores "
                + "vanilla's behaviour for everything. "
                + "trial is the accessory-free route: the universel_tree_tester effect deals tester_damage "
                + "raw EVERY SECOND until its own timer runs out (so the total is tester_damage x however "
                + "many seconds you grant it), then gives universel_tree_power for power_seconds if you "
                + "outlasted it, or universel_tree_failed (tester_damage x failed_damage_multiplier per "
                + "second for failed_seconds) if it would have killed you. universel_tree_power is worth "
                + "exactly what wearing the leaf is worth, and like the leaf it multiplies whatever form you "
                + "transform into yourself — it never transforms you. "
                + "form_name_prefix renames the form you are in while the power is held, for display only: "
                + "SS shows as \"Universal SS\", Base as \"Universal Base\". It applies to every form "
                + "including other addons', and never touches the stored form name, so nothing about your "
                + "transformation actually changes. Empty string turns it off. "
                + "form_name_prefix_short is used in the FORM GRID only, whose buttons are fixed-width and "
                + "overrun with the full word; blank falls back to form_name_prefix. "
                + "Custom transformations live in "
                + "their own file, addedwhatif-dbr-forms.json. "
                + "All *_color fields are #RRGGBB. enabled=false turns a power off. "
                + "Edit and run /awifitems reload, or restart.");
        for (var defaultEntry : DEFAULTS.entrySet()) {
            String block = defaultEntry.getKey();
            // A block that is missing or is not a JSON object is read as empty, which makes every
            // field take its default.
            JsonObject obj = root.has(block) && root.get(block).isJsonObject()
                    ? root.getAsJsonObject(block) : new JsonObject();
            // The written block comes from the clamped settings, not from the raw input, so an
            // out-of-range or mistyped value is corrected in the file as well.
            ItemPowerSettings s = fromJson(obj, defaultEntry.getValue().get());
            loaded.put(block, s);
            out.add(block, toJson(s));
        }
        // Carry forward any unknown blocks, except the dropped ss4_limit_breaker block.
        for (var rootEntry : root.entrySet()) {
            // Known blocks are already in out in normalized form and _comment was already added,
            // so both are skipped here; any other top-level entry is copied unchanged and is never
            // loaded.
            if (!rootEntry.getKey().equals("_comment")
                    && !DEFAULTS.containsKey(rootEntry.getKey())
                    && !rootEntry.getKey().equals("ss4_limit_breaker")) {
                out.add(rootEntry.getKey(), rootEntry.getValue());
            }
        }
        // If the write fails, save() only logs it; the settings in loaded still take effect for
        // this session.
        save(path, out);
        Addedwhatif.LOGGER.info("[power] config loaded ({}): {}", FILE, loaded.keySet());
    }

    /** Re-reads the forms and item configs, then repaints the custom forms. */
    public static void reload() {
        // The forms file is read before this one, and the repaint runs only after both are loaded.
        DbrFormsConfig.load();
        load();
        CustomForms.repaint();
    }

    private static JsonObject readOrEmpty(Path path) {
        try {
            if (Files.exists(path)) {
                // Gson returns null for an empty file, and a top-level array or primitive is not
                // an object; both fall through to an empty object without any backup.
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
                if (el != null && el.isJsonObject()) return el.getAsJsonObject();
            }
        } catch (Exception ex) {
            // Only a parse or read failure lands here. The bad file is moved aside, replacing an
            // older .bak, and if that move fails the error is ignored and load() simply overwrites
            // the file.
            try { Files.move(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignored) {}
            Addedwhatif.LOGGER.warn("[power] {} was malformed; backed up to {}.bak and reset to defaults", FILE, FILE, ex);
        }
        return new JsonObject();
    }

    private static void save(Path path, JsonObject root) {
        try {
            // getParent() is the addedwhatif folder here, so the first save creates it.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[power] could not write {}", path, ex);
        }
    }

    private static ItemPowerSettings fromJson(JsonObject o, ItemPowerSettings def) {
        // Every getter falls back to the block default when a key is absent or unreadable, so a
        // partial block keeps the defaults for the rest.
        boolean enabled = getBool(o, "enabled", def.enabled);
        double dbr = getDouble(o, "dbr_multiplier", def.dbrMultiplier);
        double dmg = getDouble(o, "vanilla_damage_multiplier", def.vanillaDamageMultiplier);
        double res = getDouble(o, "vanilla_resistance_divisor", def.vanillaResistanceDivisor);
        double healthCap = getDouble(o, "vanilla_health_cap", def.vanillaHealthCap);
        boolean attrs = getBool(o, "apply_vanilla_attributes", def.applyVanillaAttributes);
        boolean kiToo = getBool(o, "apply_vanilla_to_ki_users", def.applyVanillaToKiUsers);
        boolean aura2 = getBool(o, "override_aura_2", def.overrideAura2);
        int aura2C = getColor(o, "aura_2_color", def.aura2Color);
        boolean light = getBool(o, "lightning", def.lightning);
        int lightC = getColor(o, "lightning_color", def.lightningColor);
        int lightB = getColor(o, "lightning_bloom_color", def.lightningBloomColor);
        boolean glow = getBool(o, "glow", def.glow);
        boolean occludeGlow = getBool(o, "occlude_glow", def.occludeGlow);
        String namePrefix = getString(o, "form_name_prefix", def.formNamePrefix);
        String namePrefixShort = getString(o, "form_name_prefix_short", def.formNamePrefixShort);
        // A trial entry that is not an object is read as empty, so every trial field takes its
        // default.
        ItemPowerSettings.Trial trial = trialFromJson(
                (o.has("trial") && o.get("trial").isJsonObject()) ? o.getAsJsonObject("trial") : new JsonObject(),
                def.trial);
        // Clamping follows the reads, so a bad value is corrected rather than rejected:
        // dbr_multiplier 0.5 becomes 1.0, and vanilla_health_cap 5 becomes 20.0.
        dbr = Math.max(1.0, dbr);
        dmg = Math.max(1.0, dmg);
        res = Math.max(1.0, res);
        healthCap = Math.max(20.0, healthCap);
        return new ItemPowerSettings(enabled, dbr, dmg, res, healthCap, attrs, kiToo,
                aura2, aura2C, light, lightC, lightB, glow, occludeGlow, namePrefix, namePrefixShort, trial);
    }

    /**
     * Floors keep the trial usable: tester_damage at least 0.1, both durations at least one
     * second, and the failure multiplier never negative. For example, power_seconds 0 becomes 1.
     */
    private static ItemPowerSettings.Trial trialFromJson(JsonObject o, ItemPowerSettings.Trial def) {
        return new ItemPowerSettings.Trial(
                getBool(o, "enabled", def.enabled()),
                Math.max(0.1, getDouble(o, "tester_damage", def.testerDamage())),
                Math.max(1, getInt(o, "power_seconds", def.powerSeconds())),
                Math.max(1, getInt(o, "failed_seconds", def.failedSeconds())),
                Math.max(0.0, getDouble(o, "failed_damage_multiplier", def.failedDamageMultiplier())));
    }

    private static JsonObject toJson(ItemPowerSettings s) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled);
        o.addProperty("dbr_multiplier", s.dbrMultiplier);
        o.addProperty("vanilla_damage_multiplier", s.vanillaDamageMultiplier);
        o.addProperty("vanilla_resistance_divisor", s.vanillaResistanceDivisor);
        o.addProperty("vanilla_health_cap", s.vanillaHealthCap);
        o.addProperty("apply_vanilla_attributes", s.applyVanillaAttributes);
        o.addProperty("apply_vanilla_to_ki_users", s.applyVanillaToKiUsers);
        o.addProperty("override_aura_2", s.overrideAura2);
        // Only the low 24 bits are written, as six upper-case hex digits, so 0xC63AD8 is stored as
        // "#C63AD8", the form getColor reads back.
        o.addProperty("aura_2_color", String.format("#%06X", s.aura2Color & 0xFFFFFF));
        o.addProperty("lightning", s.lightning);
        o.addProperty("lightning_color", String.format("#%06X", s.lightningColor & 0xFFFFFF));
        o.addProperty("lightning_bloom_color", String.format("#%06X", s.lightningBloomColor & 0xFFFFFF));
        o.addProperty("glow", s.glow);
        o.addProperty("occlude_glow", s.occludeGlow);
        o.addProperty("form_name_prefix", s.formNamePrefix);
        o.addProperty("form_name_prefix_short", s.formNamePrefixShort);
        o.add("trial", trialToJson(s.trial));
        return o;
    }

    /**
     * Formats a colour the same way as toJson does inline.
     */
    private static String hex(int rgb) {
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /**
     * Writes the trial fields under the same keys that trialFromJson reads, so a rewritten file
     * loads back to the same values.
     */
    private static JsonObject trialToJson(ItemPowerSettings.Trial t) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", t.enabled());
        o.addProperty("tester_damage", t.testerDamage());
        o.addProperty("power_seconds", t.powerSeconds());
        o.addProperty("failed_seconds", t.failedSeconds());
        o.addProperty("failed_damage_multiplier", t.failedDamageMultiplier());
        return o;
    }

    private static int getInt(JsonObject o, String key, int def) {
        // A key that is present but is not a number, such as an object, falls back to the default
        // through the catch.
        try { return o.has(key) ? o.get(key).getAsInt() : def; } catch (Exception e) { return def; }
    }

    private static int getColor(JsonObject o, String key, int def) {
        try {
            if (!o.has(key)) return def;
            // Surrounding spaces and one leading '#' are stripped, so "#ffe659", " FFE659 " and
            // "ffe659" all give 0xFFE659.
            String raw = o.get(key).getAsString().trim();
            if (raw.startsWith("#")) raw = raw.substring(1);
            // Eight hex digits such as "FFFFFFFF" are too large for parseInt, so they throw and
            // the default is used; an alpha byte cannot be given this way.
            return Integer.parseInt(raw, 16) & 0xFFFFFF;
        } catch (Exception e) {
            return def;
        }
    }

    private static String getString(JsonObject o, String key, String def) {
        // A JSON null gives the default, but an empty string is kept as it is, so a prefix can be
        // switched off on purpose.
        try { return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def; }
        catch (Exception ignored) { return def; }
    }

    private static boolean getBool(JsonObject o, String key, boolean def) {
        // An object or array under the key cannot be read as a boolean, so it yields the default.
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    private static double getDouble(JsonObject o, String key, double def) {
        // The same fallback applies here as in getInt; range checks are left to the callers in
        // fromJson and trialFromJson.
        try { return o.has(key) ? o.get(key).getAsDouble() : def; } catch (Exception e) { return def; }
    }
}
