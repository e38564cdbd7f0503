package weldebex.addedwhatif.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Perfect-fusion hair recipes: when two specific hairs fuse, the result gets the RECIPE-SPECIFIED hair (e.g.
 * {@code vegito.txt}) instead of the mechanical pairwise overlay.
 *
 * <p>Disk layout ({@code config/addedwhatif/}):
 * <ul>
 *   <li>{@code hair/*.txt} — base64(gzip) hair blobs.</li>
 *   <li>{@code addedwhatif-fusion-hair.json} — the recipes: {@code {"a":"x.txt","b":"y.txt","result":"z.txt"}}.</li>
 * </ul>
 * The bundled goku/vegeta/vegito starters are seeded into {@code hair/} only if absent (existing files are left
 * untouched), and the example recipe only if the json was missing or malformed. Matching is by a SHA-256 of the
 * decompressed payload, and the operand pair is order-agnostic. A recipe that references a missing or malformed
 * hair file is skipped with a warning.
 */
public final class HairRecipes {

    private HairRecipes() {}

    private static final String FOLDER = "addedwhatif";
    private static final String FILE = "addedwhatif-fusion-hair.json";
    /** Subdir under the config folder holding the drop-in hair blob files. */
    private static final String HAIR_SUBDIR = "hair";

    /** Bundled starter hairs extracted into the hair dir if absent. */
    private static final String[] STARTER_HAIRS = {"goku.txt", "vegeta.txt", "vegito.txt"};

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

    /**
     * The loaded recipe table: normalized operand-fingerprint pair → the result's raw hair blob.
     * Empty by default; replaced as a whole by {@link #load()}.
     */
    private static volatile Map<String, String> byPair = Map.of();
    /** Master switch from the config root. */
    private static volatile boolean enabled = true;

    /**
     * The perfect-fusion hair for an UNORDERED pair of hair blobs, or {@code null} if this pair has no recipe (the
     * caller keeps the mechanical overlay).
     */
    public static String resolve(String hairA, String hairB) {
        if (!enabled) return null;
        Map<String, String> map = byPair;
        // Skips the hashing and decompression of both blobs when no recipes are loaded.
        if (map.isEmpty()) return null;
        String fa = fingerprint(hairA);
        String fb = fingerprint(hairB);
        if (fa == null || fb == null) return null;
        // Both fingerprints must decode; a blob that is not base64-gzip never matches and leaves
        // the overlay in place.
        return map.get(pairKey(fa, fb));
    }

    /** Re-reads the recipes. */
    public static void reload() {
        load();
    }

    /** (Re)builds the recipe table. Seeds missing starter hairs and, if the json is absent or malformed, the example recipe. */
    public static synchronized void load() {
        Path dir = Platform.getConfigDir().resolve(FOLDER);
        Path hairDir = dir.resolve(HAIR_SUBDIR);
        Path file = dir.resolve(FILE);

        seedStarterHairs(hairDir);

        JsonObject root = readOrSeed(file);
        // A missing or non-boolean enabled means recipes are on.
        boolean en = getBool(root, "enabled", true);

        Map<String, String> map = new LinkedHashMap<>();
        JsonArray recipes = root.has("recipes") && root.get("recipes").isJsonArray()
                ? root.getAsJsonArray("recipes") : new JsonArray();
        for (JsonElement el : recipes) {
            if (!el.isJsonObject()) continue;
            JsonObject r = el.getAsJsonObject();
            String a = getString(r, "a");
            String b = getString(r, "b");
            String result = getString(r, "result");
            if (a == null || b == null || result == null) {
                Addedwhatif.LOGGER.warn("[fusion-hair] skipping recipe with missing a/b/result: {}", r);
                continue;
            }
            String blobA = readHair(hairDir, a);
            String blobB = readHair(hairDir, b);
            // The result blob is only checked for being present and non-empty, not for decoding,
            // so a broken result file can still be loaded.
            String blobResult = readHair(hairDir, result);
            if (blobA == null || blobB == null || blobResult == null) {
                Addedwhatif.LOGGER.warn("[fusion-hair] skipping recipe {}+{}->{} (a hair file is missing/unreadable)", a, b, result);
                continue;
            }
            String fa = fingerprint(blobA);
            String fb = fingerprint(blobB);
            if (fa == null || fb == null) {
                Addedwhatif.LOGGER.warn("[fusion-hair] skipping recipe {}+{} (a hair file isn't a valid HAIR_DATA blob)", a, b);
                continue;
            }
            // A later recipe with the same unordered pair replaces an earlier one; the key ignores
            // which hair was written as a and which as b.
            map.put(pairKey(fa, fb), blobResult);
        }

        // The switch and the table are set only after the full build, so concurrent resolve()
        // calls see either the old table or the new one, never a partly filled map.
        enabled = en;
        byPair = map;
        Addedwhatif.LOGGER.info("[fusion-hair] loaded {} recipe(s), enabled={}", map.size(), en);
    }

    /** @return the hair dir holding the drop-in blob files. */
    public static Path hairDir() {
        return Platform.getConfigDir().resolve(FOLDER).resolve(HAIR_SUBDIR);
    }

    // ---------- Matching ----------

    /** SHA-256 (hex) of the decompressed payload of a base64(gzip) blob, or null if it can't be decoded. */
    private static String fingerprint(String blob) {
        try {
            // Whitespace is stripped first so line-wrapped or reformatted files hash the same as
            // the compact blob.
            byte[] gz = Base64.getDecoder().decode(stripWhitespace(blob));
            byte[] raw;
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gz))) {
                raw = in.readAllBytes();
            }
            // Hashing the decompressed bytes means two blobs gzipped differently but with equal
            // content still match.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(raw);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte x : digest) {
                // Each byte becomes two lowercase hex digits, giving 64 characters for a 32-byte
                // digest; masking with 0xF avoids sign extension.
                sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
            }
            return sb.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /** Order-independent key for an unordered fingerprint pair. */
    private static String pairKey(String a, String b) {
        // Sorting the two fingerprints makes the key order-independent; the '|' cannot appear in
        // hex, so keys cannot collide.
        return a.compareTo(b) <= 0 ? a + "|" + b : b + "|" + a;
    }

    // ---------- Files ----------

    private static void seedStarterHairs(Path hairDir) {
        try {
            Files.createDirectories(hairDir);
            for (String name : STARTER_HAIRS) {
                Path dest = hairDir.resolve(name);
                // Edited or replaced starter files survive reloads because existing files are
                // never touched.
                if (Files.exists(dest)) continue; // only seed absent files — never overwrite an existing one
                try (InputStream in = HairRecipes.class.getResourceAsStream("/addedwhatif/hair/" + name)) {
                    if (in == null) {
                        Addedwhatif.LOGGER.warn("[fusion-hair] bundled starter hair {} not found on classpath", name);
                        continue;
                    }
                    // Only reached when dest was absent, so REPLACE_EXISTING matters only if the
                    // file appears between the check and the copy.
                    Files.copy(in, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[fusion-hair] could not seed starter hairs into {}", hairDir, ex);
        }
    }

    private static JsonObject readOrSeed(Path file) {
        try {
            if (Files.exists(file)) {
                JsonElement el = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), JsonElement.class);
                if (el != null && el.isJsonObject()) return el.getAsJsonObject();
            }
        } catch (Exception ex) {
            // Only a parse or read error moves the file aside; in every non-object case the
            // example below is written over it.
            try { Files.move(file, file.resolveSibling(FILE + ".bak"), StandardCopyOption.REPLACE_EXISTING); } catch (IOException ignore) {}
            Addedwhatif.LOGGER.warn("[fusion-hair] {} was malformed; backed up to {}.bak and reset", FILE, FILE, ex);
        }
        // Missing or broken file: write the example recipe and use it.
        JsonObject seed = defaults();
        save(file, seed);
        return seed;
    }

    /** The default recipe file: the goku + vegeta → vegito example. */
    private static JsonObject defaults() {
        JsonObject root = new JsonObject();
        root.addProperty("_comment",
                "AddedWhatIf perfect-fusion hair recipes. Put one HAIR_DATA blob per file in the 'hair' subfolder "
                        + "(export yours with /awifforge hairexport <name>), then add a recipe here: "
                        + "{\"a\":\"x.txt\",\"b\":\"y.txt\",\"result\":\"z.txt\"}. When those two players fuse they get "
                        + "'result' instead of the mechanical hair overlay. Order of a/b doesn't matter. "
                        + "enabled=false turns all recipes off. Edit and run /awiffusion reload.");
        root.addProperty("enabled", true);
        JsonArray recipes = new JsonArray();
        JsonObject vegito = new JsonObject();
        vegito.addProperty("a", "goku.txt");
        vegito.addProperty("b", "vegeta.txt");
        vegito.addProperty("result", "vegito.txt");
        recipes.add(vegito);
        root.add("recipes", recipes);
        return root;
    }

    private static void save(Path file, JsonObject root) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(root), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            Addedwhatif.LOGGER.warn("[fusion-hair] could not write {}", file, ex);
        }
    }

    /** Reads + whitespace-strips a hair blob file, or null if absent/unreadable/empty. */
    private static String readHair(Path hairDir, String name) {
        try {
            // The name comes from the recipe file and is resolved as given under the hair dir.
            Path p = hairDir.resolve(name);
            if (!Files.exists(p)) return null;
            String s = stripWhitespace(Files.readString(p, StandardCharsets.UTF_8));
            // An all-whitespace file counts as missing, so its recipe is skipped.
            return s.isEmpty() ? null : s;
        } catch (Exception ex) {
            return null;
        }
    }

    private static String stripWhitespace(String s) {
        return s == null ? "" : s.replaceAll("\\s", "");
    }

    // ---------- JSON helpers (null-safe on bad/missing values) ----------

    private static boolean getBool(JsonObject o, String key, boolean def) {
        try { return o.has(key) ? o.get(key).getAsBoolean() : def; } catch (Exception e) { return def; }
    }

    private static String getString(JsonObject o, String key) {
        // Non-string values yield null, so the recipe is skipped with the missing a/b/result
        // warning.
        try { return o.has(key) ? o.get(key).getAsString() : null; } catch (Exception e) { return null; }
    }
}
