/*
 * Returns the dbrebirth mod's MAX_ATTRIBUTES value from general in its json config under the
 * platform config directory. The first call reads the file and caches the result, and later calls
 * return the cache until invalidate() clears it.
 */
package weldebex.addedwhatif.compat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Reads DBR's own attribute cap (MAX_ATTRIBUTES) from its json config. Cached after first read.
 */
public final class DbrConfig {

    /**
     * This is used when the file, the key or the value is missing, unreadable or not positive.
     */
    private static final double FALLBACK_MAX = 1.0e18;

    private DbrConfig() {
    }

    private static final Gson GSON = new Gson();

    private static Double cachedMax;

    public static double maxAttributes() {
        Double c = cachedMax;
        if (c != null) {
            return c;
        }
        double value = FALLBACK_MAX;
        try {
            Path path = Platform.getConfigDir().resolve("dbrebirth").resolve("dbrebirth.json");
            if (Files.exists(path)) {
                // Gson returns null for an empty file, hence the null check on root.
                JsonObject root = GSON.fromJson(Files.readString(path, StandardCharsets.UTF_8), JsonObject.class);
                if (root != null && root.has("general")) {
                    JsonObject general = root.getAsJsonObject("general");
                    if (general.has("MAX_ATTRIBUTES")) {
                        // A value that is not numeric throws here, and the catch below then keeps
                        // the fallback.
                        value = general.get("MAX_ATTRIBUTES").getAsDouble();
                    }
                }
            }
        } catch (Exception e) {
            Addedwhatif.LOGGER.warn("[fusion] could not read DBR MAX_ATTRIBUTES; using {}", FALLBACK_MAX, e);
        }
        // A zero or negative cap in the file is replaced with the fallback rather than cached.
        if (value <= 0) {
            value = FALLBACK_MAX;
        }
        cachedMax = value;
        Addedwhatif.LOGGER.info("[fusion] DBR MAX_ATTRIBUTES cap = {}", cachedMax);
        return cachedMax;
    }

    /** Force a re-read. */
    public static void invalidate() {
        // The next maxAttributes() call reads the file again and logs the value it finds.
        cachedMax = null;
    }
}
