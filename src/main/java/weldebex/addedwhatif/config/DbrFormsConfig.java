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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The forms this mod ships, loaded from an editable JSON file
 * ({@code config/addedwhatif/addedwhatif-dbr-forms.json}) and merged with the shipped chain:
 * SS4 Limit Breaker, Ultra Instinct Sign, Ultra Instinct, False SS, Ultimate and Beast. The file
 * also carries the whole-chain UI base settings. The merged result is written back so every
 * setting is visible in the file.
 */
public final class DbrFormsConfig {

    /**
     * The folder under the platform config dir. The malformed-file backup sits beside the file as
     * FILE + ".bak".
     */
    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-dbr-forms.json";
    private static final String UI_BASE_KEY = "ui_base";
    /**
     * Top-level stamp compared with FORMS_VERSION. A missing or unreadable stamp reads as 0, so an
     * unstamped file always counts as older.
     */
    private static final String VERSION_KEY = "_version";
    /**
     * The generation of the shipped defaults. A file stamped with an older one has the forms this
     * mod ships reset to their current defaults on load.
     */
    private static final int FORMS_VERSION = 8;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().serializeNulls().create();

    /**
     * Volatile and always replaced whole by an unmodifiable map, never mutated, so readers need no
     * lock. Until load() runs, readers see the shipped chain.
     */
    private static volatile Map<String, DbrFormSettings> forms = defaults();
    private static volatile UiBaseSettings uiBase = UiBaseSettings.defaults();

    private DbrFormsConfig() {
    }

    /**
     * The returned map is unmodifiable and iterates parents before children once load() has run.
     */
    public static Map<String, DbrFormSettings> forms() {
        return forms;
    }

    public static UiBaseSettings uiBase() {
        return uiBase;
    }

    /**
     * Returns null for a name that is not one of ours.
     */
    public static DbrFormSettings get(String name) {
        return forms.get(name);
    }

    /** The internal suffix on form ids, stripped from the name a player reads. */
    private static final String SUFFIX = " Awi";

    /**
     * The player-facing name: the form's {@code menuName} if it has one, otherwise {@code name} with
     * the {@code " Awi"} suffix stripped; {@code null} only if {@code name} is {@code null}.
     */
    public static String display(String name) {
        // Null has no suffix and no entry, so it passes straight through.
        if (name == null) {
            return null;
        }
        DbrFormSettings s = forms.get(name);
        if (s != null && s.hasMenuName()) {
            return s.menuName();
        }
        // For example, "Beast Awi" becomes "Beast". A name without the suffix is returned
        // unchanged.
        return name.endsWith(SUFFIX) ? name.substring(0, name.length() - SUFFIX.length()) : name;
    }

    /** Whether {@code name} is a form this mod owns. */
    public static boolean isCustom(String name) {
        // The null check matters because the map passed to forms is built from a LinkedHashMap and
        // may hold no null key. A lookup with null is therefore just false.
        return name != null && forms.containsKey(name);
    }

    /** The shipped chain. */
    private static Map<String, DbrFormSettings> defaults() {
        // The insertion order here is the chain order. load() re-sorts it by parent afterwards.
        Map<String, DbrFormSettings> m = new LinkedHashMap<>();
        m.put("SS4 Limit Breaker Awi", DbrFormSettings.ss4LimitBreaker());
        m.put("Ultra Instinct Sign Awi", DbrFormSettings.ultraInstinctSign());
        m.put("Ultra Instinct Awi", DbrFormSettings.ultraInstinct());
        m.put("False SS Awi", DbrFormSettings.falseSuperSaiyan());
        m.put("Ultimate Awi", DbrFormSettings.ultimate());
        m.put("Beast Awi", DbrFormSettings.beast());
        return Collections.unmodifiableMap(m);
    }

    /** Load the file, falling back to (and writing) the shipped chain if missing/corrupt. */
    public static synchronized void load() {
        Path dir = Platform.getConfigDir().resolve(FOLDER);
        Path path = dir.resolve(FILE);
        // A missing file, a non-object root or a malformed file all come back as an empty object.
        // Every form then comes from the shipped chain.
        JsonObject root = readOrEmpty(path);
        JsonObject declared = root.has("forms") && root.get("forms").isJsonObject()
                ? root.getAsJsonObject("forms") : new JsonObject();
        Map<String, DbrFormSettings> parsed = new LinkedHashMap<>();

        // A file stamped before the current version carries our OLD numbers. Deliver the current
        // ones instead — the shipped forms always win.
        int stored = getInt(root, VERSION_KEY, 0);
        // A fresh or empty file also reseeds, but with no declared forms this only affects the
        // stamp and the warning.
        boolean reseed = stored < FORMS_VERSION;
        for (var e : declared.entrySet()) {
            // Entries that are not objects are dropped. A shipped name dropped here is restored by
            // the putIfAbsent pass below.
            if (!e.getValue().isJsonObject()) {
                continue;
            }
            // defaults() builds a new map on each call; only its values are used here.
            DbrFormSettings shipped = defaults().get(e.getKey());
            if (reseed && shipped != null) {
                // During a reseed a shipped form ignores every field in the file, including
                // enabled and races. Forms we do not ship are still parsed normally.
                parsed.put(e.getKey(), shipped);
                continue;
            }
            // A missing field takes the shipped form's value, or the seed form's for one we do not ship.
            DbrFormSettings def = shipped != null ? shipped : DbrFormSettings.ss4LimitBreaker();
            parsed.put(e.getKey(), fromJson(e.getValue().getAsJsonObject(), def));
        }
        // Ensure the full shipped chain is always present, even on a partial/custom file.
        for (var e : defaults().entrySet()) {
            // putIfAbsent keeps a file's version of a shipped form. It only fills in names the
            // file left out.
            parsed.putIfAbsent(e.getKey(), e.getValue());
        }
        // Sort the forms so each one's parent comes before it, rather than trusting the file's order.
        parsed = inDependencyOrder(parsed);
        // forms is published before uiBase. A concurrent reader can briefly see the new forms with
        // the previous UI base.
        forms = Collections.unmodifiableMap(parsed);

        // Read the whole-chain UI base; a missing section takes the shipped default.
        uiBase = uiBaseFromJson(root.has(UI_BASE_KEY) && root.get(UI_BASE_KEY).isJsonObject()
                ? root.getAsJsonObject(UI_BASE_KEY) : null);

        // Write back the merged set so users see every knob.
        JsonObject out = new JsonObject();
        // The write-back is built from the parsed values, not the raw file. Clamped, defaulted and
        // reseeded values replace what the user wrote, and unknown per-form keys are dropped.
        parsed.forEach((name, s) -> out.add(name, toJson(s)));
        JsonObject saved = new JsonObject();
        // Stamping the current version means the next load will not reseed again.
        saved.addProperty(VERSION_KEY, FORMS_VERSION);
        saved.add("forms", out);
        saved.add(UI_BASE_KEY, uiBaseToJson(uiBase));
        // Preserve any other top-level keys the user added, except _comment.
        for (var e : root.entrySet()) {
            // Only top-level keys are preserved. _comment is deliberately not carried over, so it
            // disappears after one load.
            if (!e.getKey().equals("forms") && !e.getKey().equals(UI_BASE_KEY) && !e.getKey().equals(VERSION_KEY)
                    && !e.getKey().equals("_comment")) {
                saved.add(e.getKey(), e.getValue());
            }
        }
        // A failed write is only logged. The in-memory forms stay loaded either way.
        save(path, saved);
        if (reseed) {
            Addedwhatif.LOGGER.warn(
                    "[forms] {} was written by an older build (version {} < {}) — the forms this mod ships"
                            + " were reset to their current defaults. Forms you declared yourself are"
                            + " untouched; re-apply any tuning you had made to the shipped ones.",
                    FILE, stored, FORMS_VERSION);
        }
        Addedwhatif.LOGGER.info("[forms] config loaded ({}): {}", FILE, parsed.keySet());
    }

    /** Order the forms so each one's {@code ascendFrom} parent, if it is ours, comes before it. */
    private static Map<String, DbrFormSettings> inDependencyOrder(Map<String, DbrFormSettings> in) {
        // A depth-first emit: each form is placed after its ascend_from chain. Otherwise the
        // file's order is kept.
        Map<String, DbrFormSettings> out = new LinkedHashMap<>();
        Set<String> seen = new HashSet<>();
        for (String name : in.keySet()) {
            emitAfterParent(name, in, out, seen);
        }
        return out;
    }

    private static void emitAfterParent(String name, Map<String, DbrFormSettings> in,
                                        Map<String, DbrFormSettings> out, Set<String> seen) {
        DbrFormSettings s = in.get(name);
        // A parent name that is null, or not one of ours, ends the recursion here. A form already
        // emitted is not placed twice.
        if (s == null || out.containsKey(name)) {
            return;
        }
        // With a cycle A -> B -> A, starting at A: B's recursion hits the already-seen A and
        // stops. B is emitted first, then A, so every form still appears exactly once.
        if (!seen.add(name)) { // a cycle in the file: stop here rather than loop
            return;
        }
        // Recursion depth equals the length of the parent chain.
        emitAfterParent(s.ascendFrom(), in, out, seen); // the parent, if it is ours, first
        out.put(name, s);
    }

    /** The form's race list; the default when the key is absent or the list is empty. */
    private static List<String> racesFromJson(JsonObject o, List<String> def) {
        if (o.has("races") && o.get("races").isJsonArray()) {
            List<String> out = new ArrayList<>();
            for (JsonElement e : o.getAsJsonArray("races")) {
                try {
                    // An element that is not a string, such as an object or array, is skipped
                    // rather than failing the whole list.
                    out.add(e.getAsString());
                } catch (Exception ignored) {
                }
            }
            // An empty or all-invalid list falls back to the default. A form's races therefore
            // cannot be cleared to none from the file.
            return out.isEmpty() ? def : List.copyOf(out);
        }
        return def;
    }

    /**
     * Per-race overrides, read from an object under each race listed in {@code races}. A field
     * absent from it keeps the existing override's value. Without {@code races} declared, the map
     * copies through untouched.
     */
    private static Map<String, DbrRaceOverride> overridesFromJson(JsonObject o, Map<String, DbrRaceOverride> def) {
        // Starts from a copy of the existing overrides, so races that are not re-declared keep
        // theirs.
        Map<String, DbrRaceOverride> out = new LinkedHashMap<>(def == null ? Map.<String, DbrRaceOverride>of() : def);
        // Overrides are looked up only under names listed in this object's own "races". With no
        // races key, nothing is read here.
        for (String race : racesFromJson(o, List.of())) {
            if (!o.has(race) || !o.get(race).isJsonObject()) {
                continue;
            }
            JsonObject r = o.getAsJsonObject(race);
            // Each field present in the race object replaces the existing value; an absent field
            // keeps it. An explicit null ascend_from yields null through getString's null
            // handling.
            DbrRaceOverride existing = out.get(race); // the existing override, if any
            out.put(race, new DbrRaceOverride(
                    r.has("ascend_from") ? getString(r, "ascend_from", null) : (existing != null ? existing.ascendFrom() : null),
                    r.has("descend_through") ? readList(r) : (existing != null ? existing.descendThrough() : null),
                    r.has("required_mastery") ? Double.valueOf(getDouble(r, "required_mastery", 0)) : (existing != null ? existing.requiredMastery() : null),
                    r.has("menu_x") ? getInteger(r, "menu_x", null) : (existing != null ? existing.menuX() : null),
                    r.has("menu_y") ? getInteger(r, "menu_y", null) : (existing != null ? existing.menuY() : null)));
        }
        // The result is immutable. Map.copyOf also rejects null keys and values, and race names
        // and override objects are never null here.
        return Map.copyOf(out);
    }

    private static List<String> readList(JsonObject o) {
        List<String> out = new ArrayList<>();
        // Only called when the key is present. A non-array value therefore gives an empty list,
        // not the existing one.
        if (o.has("descend_through") && o.get("descend_through").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("descend_through")) {
                try {
                    out.add(e.getAsString());
                } catch (Exception ignored) {
                }
            }
        }
        return List.copyOf(out);
    }

    private static JsonObject overrideToJson(DbrRaceOverride ov) {
        // Null fields are omitted, so on reload they count as absent and keep the existing
        // override.
        JsonObject o = new JsonObject();
        if (ov.ascendFrom() != null) {
            o.addProperty("ascend_from", ov.ascendFrom());
        }
        if (ov.descendThrough() != null) {
            JsonArray a = new JsonArray();
            ov.descendThrough().forEach(a::add);
            o.add("descend_through", a);
        }
        if (ov.requiredMastery() != null) {
            o.addProperty("required_mastery", ov.requiredMastery());
        }
        if (ov.menuX() != null) {
            o.addProperty("menu_x", ov.menuX());
        }
        if (ov.menuY() != null) {
            o.addProperty("menu_y", ov.menuY());
        }
        return o;
    }

    /**
     * Build one form from the file, falling back to {@code def} (the shipped default) for any field
     * absent from it.
     */
    private static DbrFormSettings fromJson(JsonObject o, DbrFormSettings def) {
        // A present descend_through array is taken as is, even when empty, which clears the
        // default. Only an absent or non-array value inherits it.
        List<String> through = new ArrayList<>();
        if (o.has("descend_through") && o.get("descend_through").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("descend_through")) {
                try {
                    through.add(e.getAsString());
                } catch (Exception ignored) {
                }
            }
        } else {
            through.addAll(def.descendThrough());
        }
        return new DbrFormSettings(
                getBool(o, "enabled", def.enabled()),
                racesFromJson(o, def.races()),
                overridesFromJson(o, def.raceOverrides()),
                getString(o, "ascend_from", def.ascendFrom()),
                List.copyOf(through),
                anchorName(o, "power_like", def.powerLike()),
                Math.max(0, getDouble(o, "power_like_factor", def.powerLikeFactor())),
                anchorName(o, "drain_like", def.drainLike()),
                Math.max(0, getDouble(o, "drain_like_factor", def.drainLikeFactor())),
                Math.max(0, getDouble(o, "required_mastery", def.requiredMastery())),
                getBool(o, "requires_tail", def.requiresTail()),
                Math.min(1.0, Math.max(0.0, getDouble(o, "dodge_chance", def.dodgeChance()))),
                // Clamped to [0,1], like dodge_chance.
                Math.min(1.0, Math.max(0.0, getDouble(o, "transform_health_threshold",
                        def.transformHealthThreshold()))),
                Math.min(1.0, Math.max(0.0, getDouble(o, "transform_health_threshold_mastered",
                        def.transformHealthThresholdMastered()))),
                // Floored above zero.
                Math.max(0.01, getDouble(o, "transform_health_curve", def.transformHealthCurve())),
                getString(o, "purchase_track", def.purchaseTrack()),
                Math.max(0, getInt(o, "purchase_level", def.purchaseLevel())),
                Math.max(0, getLong(o, "purchase_cost", def.purchaseCost())),
                getString(o, "require_tag", def.requireTag()),
                getString(o, "inherit_hair_from", def.inheritHairFrom()),
                getString(o, "hair_texture", def.hairTexture()),
                getInteger(o, "menu_x", def.menuX()), getInteger(o, "menu_y", def.menuY()),
                getInteger(o, "menu_x_no_racial", def.menuXNoRacial()),
                getInteger(o, "menu_y_no_racial", def.menuYNoRacial()),
                getColor(o, "hair_color", def.hairColor()), getBool(o, "hair_color_from_player", def.playerHairColor()),
                Math.min(1.0, Math.max(0.0, getDouble(o, "hair_rim_lift", def.hairRimLift()))),
                // The brows default to the file's hair colour, so a form that re-dyes its hair but
                // never mentions its brows still gets a recoloured pair.
                getColor(o, "eyebrow_color", getColor(o, "hair_color", def.eyebrowColor())),
                getColor(o, "eyes_color", def.eyesColor()), getBool(o, "eyes_color_from_player", def.playerEyeColor()),
                getBool(o, "eye_liner", def.eyeLiner()), getColor(o, "eye_liner_color", def.eyeLinerColor()),
                getBool(o, "fur", def.fur()), getColor(o, "fur_color", def.furColor()),
                getColor(o, "tail_color", def.tailColor()), getColor(o, "skin_color", def.skinColor()),
                Math.min(1.0, Math.max(0.0, getDouble(o, "skin_tint", def.skinTint()))),
                getColor(o, "aura_color", def.auraColor()), getColor(o, "aura_color_2", def.auraColor2()),
                getBool(o, "force_aura", def.forceAura()), getBool(o, "lightning", def.lightning()),
                getColor(o, "lightning_color", def.lightningColor()),
                getColor(o, "lightning_bloom_color", def.lightningBloomColor()),
                getColor(o, "text_color", def.textColor()), getColor(o, "bar_color", def.barColor()),
                getColor(o, "outline_color", def.outlineColor()),
                getBool(o, "glow", def.glow()), getBool(o, "glow_with_aura", def.glowWithAura()),
                getString(o, "menu_name", def.menuName()),
                getString(o, "aura_sound", def.auraSound()),
                auraFromJson(o, def.aura()));
    }

    private static JsonObject toJson(DbrFormSettings s) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled());
        JsonArray races = new JsonArray();
        s.races().forEach(races::add);
        o.add("races", races);
        // Each race override is written under its race's key.
        s.raceOverrides().forEach((race, ov) -> o.add(race, overrideToJson(ov)));
        o.addProperty("ascend_from", s.ascendFrom());
        JsonArray through = new JsonArray();
        s.descendThrough().forEach(through::add);
        o.add("descend_through", through);
        o.addProperty("power_like", s.powerLike());
        o.addProperty("power_like_factor", s.powerLikeFactor());
        o.addProperty("drain_like", s.drainLike());
        o.addProperty("drain_like_factor", s.drainLikeFactor());
        o.addProperty("required_mastery", s.requiredMastery());
        o.addProperty("requires_tail", s.requiresTail());
        o.addProperty("dodge_chance", s.dodgeChance());
        o.addProperty("transform_health_threshold", s.transformHealthThreshold());
        o.addProperty("transform_health_threshold_mastered", s.transformHealthThresholdMastered());
        o.addProperty("transform_health_curve", s.transformHealthCurve());
        o.addProperty("purchase_track", s.purchaseTrack());
        o.addProperty("purchase_level", s.purchaseLevel());
        o.addProperty("purchase_cost", s.purchaseCost());
        o.addProperty("require_tag", s.requireTag());
        o.addProperty("inherit_hair_from", s.inheritHairFrom());
        o.addProperty("hair_texture", s.hairTexture());
        if (s.menuX() == null) {
            // An explicit JSON null is written rather than omitting the key. getInteger then reads
            // it back as null instead of restoring the shipped offset, so a cleared offset
            // survives the round trip.
            o.add("menu_x", null);
        } else {
            o.addProperty("menu_x", s.menuX());
        }
        if (s.menuY() == null) {
            o.add("menu_y", null);
        } else {
            o.addProperty("menu_y", s.menuY());
        }
        if (s.menuXNoRacial() == null) {
            o.add("menu_x_no_racial", null);
        } else {
            o.addProperty("menu_x_no_racial", s.menuXNoRacial());
        }
        if (s.menuYNoRacial() == null) {
            o.add("menu_y_no_racial", null);
        } else {
            o.addProperty("menu_y_no_racial", s.menuYNoRacial());
        }
        // Colours are written as human-readable #RRGGBB so the file is editable by hand.
        o.addProperty("hair_color", hex(s.hairColor()));
        o.addProperty("hair_color_from_player", s.playerHairColor());
        o.addProperty("hair_rim_lift", s.hairRimLift());
        o.addProperty("eyebrow_color", hex(s.eyebrowColor()));
        o.addProperty("eyes_color", hex(s.eyesColor()));
        o.addProperty("eyes_color_from_player", s.playerEyeColor());
        o.addProperty("eye_liner", s.eyeLiner());
        o.addProperty("eye_liner_color", hex(s.eyeLinerColor()));
        o.addProperty("fur", s.fur());
        o.addProperty("fur_color", hex(s.furColor()));
        o.addProperty("tail_color", hex(s.tailColor()));
        o.addProperty("skin_color", hex(s.skinColor()));
        o.addProperty("skin_tint", s.skinTint());
        o.addProperty("aura_color", hex(s.auraColor()));
        o.addProperty("aura_color_2", hex(s.auraColor2()));
        o.addProperty("force_aura", s.forceAura());
        o.addProperty("lightning", s.lightning());
        o.addProperty("lightning_color", hex(s.lightningColor()));
        o.addProperty("lightning_bloom_color", hex(s.lightningBloomColor()));
        o.addProperty("text_color", hex(s.textColor()));
        o.addProperty("bar_color", hex(s.barColor()));
        o.addProperty("outline_color", hex(s.outlineColor()));
        o.addProperty("glow", s.glow());
        o.addProperty("glow_with_aura", s.glowWithAura());
        o.addProperty("menu_name", s.menuName());
        o.addProperty("aura_sound", s.auraSound());
        // No aura key is written when there is none, so on reload the default, possibly null, is
        // kept.
        if (s.aura() != null) {
            o.add("aura", auraToJson(s.aura()));
        }
        return o;
    }

    private static UiBaseSettings uiBaseFromJson(JsonObject o) {
        UiBaseSettings def = UiBaseSettings.defaults();
        if (o == null) {
            return def;
        }
        return new UiBaseSettings(
                getBool(o, "enabled", def.enabled()),
                formListFromJson(o, "unlock_forms", def.unlockForms()),
                Math.min(100.0, Math.max(0.0, getDouble(o, "unlock_mastery", def.unlockMastery()))),
                Math.min(1.0, Math.max(0.0, getDouble(o, "dodge_chance", def.dodgeChance()))),
                formListFromJson(o, "suppress_in_forms", def.suppressInForms()),
                Math.max(0, getInt(o, "shimmer_interval_ticks", def.shimmerIntervalTicks())));
    }

    /**
     * Read a form-name list. An absent key keeps the shipped default, but a <b>present-and-empty</b>
     * one means "none" — which is how a config clears a shipped list.
     * A present list that parses to nothing usable also resets to the default rather than to empty.
     */
    private static List<String> formListFromJson(JsonObject o, String key, List<String> def) {
        if (!o.has(key)) {
            return def;
        }
        // The empty check comes before the type check, so [] means none, whereas a non-array value
        // falls back to the default.
        if (o.get(key).isJsonArray() && o.getAsJsonArray(key).isEmpty()) {
            return List.of();
        }
        if (!o.get(key).isJsonArray()) {
            return def;
        }
        List<String> out = new ArrayList<>();
        for (JsonElement e : o.getAsJsonArray(key)) {
            try {
                String v = e.getAsString();
                // Blank names are dropped. A list of only blanks, e.g. ["", " "], falls back to
                // the default rather than to none.
                if (!v.isBlank()) {
                    out.add(v);
                }
            } catch (Exception ignored) {
            }
        }
        return out.isEmpty() ? def : List.copyOf(out);
    }

    private static JsonObject uiBaseToJson(UiBaseSettings s) {
        JsonObject o = new JsonObject();
        o.addProperty("enabled", s.enabled());
        JsonArray forms = new JsonArray();
        s.unlockForms().forEach(forms::add);
        o.add("unlock_forms", forms);
        o.addProperty("unlock_mastery", s.unlockMastery());
        o.addProperty("dodge_chance", s.dodgeChance());
        JsonArray suppress = new JsonArray();
        s.suppressInForms().forEach(suppress::add);
        o.add("suppress_in_forms", suppress);
        o.addProperty("shimmer_interval_ticks", s.shimmerIntervalTicks());
        return o;
    }

    /** A form may carry its own {@code "aura"} object; absent, {@code def} is kept. */
    private static DbrAuraSettings auraFromJson(JsonObject o, DbrAuraSettings def) {
        if (!o.has("aura") || !o.get("aura").isJsonObject()) {
            return def; // keep the default, which may be null
        }
        JsonObject a = o.getAsJsonObject("aura");
        // A form with no default aura builds its aura from the shared defaults, overlaid with the
        // file's fields.
        DbrAuraSettings base = def != null ? def : DbrAuraSettings.dbrDefaults();
        return new DbrAuraSettings(
                (float) getDouble(a, "freq_y", base.freqY()), (float) getDouble(a, "speed", base.speed()),
                (float) getDouble(a, "amp", base.amp()), (float) getDouble(a, "fine_detail", base.fineDetail()),
                (float) clamp01(getDouble(a, "alpha_core", base.alphaCore())),
                (float) clamp01(getDouble(a, "alpha_rim", base.alphaRim())),
                (float) Math.max(0.01, getDouble(a, "falloff_power", base.falloffPower())),
                (float) Math.max(0.01, getDouble(a, "falloff_divisor", base.falloffDiv())),
                getBool(a, "noise", base.noise()),
                getColor(a, "noise_color", base.noiseColor()),
                getBool(a, "secondary_aura", base.secondaryAura()));
    }

    private static JsonObject auraToJson(DbrAuraSettings a) {
        JsonObject o = new JsonObject();
        o.addProperty("freq_y", a.freqY());
        o.addProperty("speed", a.speed());
        o.addProperty("amp", a.amp());
        o.addProperty("fine_detail", a.fineDetail());
        o.addProperty("alpha_core", a.alphaCore());
        o.addProperty("alpha_rim", a.alphaRim());
        o.addProperty("falloff_power", a.falloffPower());
        o.addProperty("falloff_divisor", a.falloffDiv());
        o.addProperty("noise", a.noise());
        o.addProperty("noise_color", hex(a.noiseColor()));
        o.addProperty("secondary_aura", a.secondaryAura());
        return o;
    }

    private static double clamp01(double v) {
        return Math.min(1.0, Math.max(0.0, v));
    }

    private static String hex(int rgb) {
        // Only the low 24 bits are kept. 0x1F becomes "#00001F", and any alpha byte is dropped.
        return String.format("#%06X", rgb & 0xFFFFFF);
    }

    /** The file's value unless it is absent/blank, in which case the default. */
    private static String anchorName(JsonObject o, String k, String def) {
        String stored = getString(o, k, def);
        // Unlike getString, a blank value such as "" or "  " also falls back to the default.
        return stored == null || stored.isBlank() ? def : stored;
    }

    // ----- tolerant readers -----

    private static boolean getBool(JsonObject o, String k, boolean def) {
        try {
            // A value of the wrong type makes Gson throw, and the catch returns the default. An
            // explicit null also lands there.
            return o.has(k) ? o.get(k).getAsBoolean() : def;
        } catch (Exception ignored) {
            return def;
        }
    }

    private static double getDouble(JsonObject o, String k, double def) {
        try {
            return o.has(k) ? o.get(k).getAsDouble() : def;
        } catch (Exception ignored) {
            return def;
        }
    }

    private static String getString(JsonObject o, String k, String def) {
        try {
            // An explicit null counts as absent here. Numbers and booleans come back as their
            // text.
            return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : def;
        } catch (Exception ignored) {
            return def;
        }
    }

    private static int getInt(JsonObject o, String k, int def) {
        // Gson may narrow a fractional number, so 2.7 can read as 2 rather than falling back.
        try {
            return o.has(k) ? o.get(k).getAsInt() : def;
        } catch (Exception ignored) {
            return def;
        }
    }

    private static long getLong(JsonObject o, String k, long def) {
        try {
            return o.has(k) ? o.get(k).getAsLong() : def;
        } catch (Exception ignored) {
            return def;
        }
    }

    /**
     * An <i>absent</i> key keeps the default; an <i>explicit</i> {@code null} yields {@code null}.
     * So a form overrides a menu offset by giving a number and clears it by writing null, while
     * leaving the key out keeps the shipped default.
     */
    private static Integer getInteger(JsonObject o, String k, Integer def) {
        try {
            // Absent returns def, explicit null returns null, and a bad value returns def. Order
            // matters: isJsonNull must be checked before getAsInt, which would throw on null.
            if (!o.has(k)) {
                return def;
            }
            if (o.get(k).isJsonNull()) {
                return null;
            }
            return o.get(k).getAsInt();
        } catch (Exception ignored) {
            return def;
        }
    }

    private static int getColor(JsonObject o, String k, int def) {
        try {
            if (!o.has(k)) {
                return def;
            }
            // A leading '#' is optional. "ff8800" and "#FF8800" parse the same.
            String v = o.get(k).getAsString().trim();
            if (v.startsWith("#")) {
                v = v.substring(1);
            }
            // Parsed as a long so 8-digit values fit, then masked to RGB. "#80FF8800" yields
            // 0xFF8800, dropping alpha. Negative input such as "-1" also masks to 0xFFFFFF.
            return (int) (Long.parseLong(v, 16) & 0xFFFFFFL);
        } catch (Exception ignored) {
            return def;
        }
    }

    private static void save(Path path, JsonObject root) {
        try {
            // Creates the config folder on first run.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[forms] could not write {}", path, ex);
        }
    }

    private static JsonObject readOrEmpty(Path path) {
        try {
            // A missing file is not an error and makes no backup. A readable file whose root is
            // not an object is also treated as empty, without a backup.
            if (Files.exists(path)) {
                JsonElement el = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonElement.class);
                if (el != null && el.isJsonObject()) {
                    return el.getAsJsonObject();
                }
            }
        } catch (Exception ex) {
            try {
                // The bad file is moved aside before load() writes defaults over its path, so the
                // user's text survives in the .bak. REPLACE_EXISTING means only the latest bad
                // file is kept.
                Files.move(path, path.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ignored) {
            }
            Addedwhatif.LOGGER.warn("[forms] {} was malformed; backed up to {}.bak and reset to defaults", FILE, FILE, ex);
        }
        return new JsonObject();
    }

}
