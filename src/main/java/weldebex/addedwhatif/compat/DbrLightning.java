package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.util.HashMap;
import java.util.Map;

/**
 * DBR's lightning trail presets, built by reflection so a beam can carry lightning
 * arcs in the cast's colours.
 *
 * <p>The preset is created with DBR's factory, coloured, and then given a fixed arc
 * shape through the version's setter names. The lookup runs once per colour pair and
 * the result is cached; a failed lookup disables the arcs for the session.
 */
public final class DbrLightning {

    private DbrLightning() {
    }

    /** DBR's lightning preset class. */
    private static final String PRESET_CLASS = "medrado.dbrebirth.IIIlIIl.IIIIIIl.IIIIIII";

    private static final Class<?>[] INT_PAIR = {int.class, int.class};
    private static final Class<?>[] FLOAT_PAIR = {float.class, float.class};

    /** Once: a broken preset lookup must not retry every effect call. */
    private static boolean unavailable;
    private static boolean loggedFailure;

    /** One preset per colour pair. */
    private static final Map<Long, Object> CACHE = new HashMap<>();

    /**
     * A lightning trail preset carrying this cast's two colours, or null when the
     * preset API is absent.
     */
    public static synchronized Object preset(int color, int bloom) {
        if (unavailable) {
            return null;
        }
        // Packs two 24-bit RGB values into one long, with colour in the high bits; the alpha byte
        // is masked off, so colours differing only in alpha share one entry.
        final Long key = ((long) (color & 0xffffff) << 24) | (bloom & 0xffffff);
        final Object hit = CACHE.get(key);
        if (hit != null) {
            return hit;
        }
        // The factory, colour and setter names all come from the version descriptor, so this
        // method holds no names of its own.
        final DbrApi.Version dbr = DbrApi.version();
        try {
            Class<?> type = Class.forName(PRESET_CLASS);
            Object p = type.getMethod(dbr.lightningFactory).invoke(null);
            p = call(type, p, dbr.lightningColor, new Class[]{float.class, float.class, float.class},
                    r(color), g(color), b(color));
            p = call(type, p, dbr.lightningBloomColor, new Class[]{float.class, float.class, float.class},
                    r(bloom), g(bloom), b(bloom));
            final String[] setters = dbr.lightningSetters;
            // The seven setters are applied in the order of the version's setter array; each one
            // takes an int pair or a float pair, so that array must list names in this same order.
            p = call(type, p, setters[0], INT_PAIR, 2, 10);
            p = call(type, p, setters[1], FLOAT_PAIR, 0.4f, 0.8f);
            p = call(type, p, setters[2], FLOAT_PAIR, 0.27f, 0.4f);
            p = call(type, p, setters[3], FLOAT_PAIR, 0.4f, 0.6f);
            p = call(type, p, setters[4], INT_PAIR, 4, 6);
            p = call(type, p, setters[5], INT_PAIR, 5, 30);
            p = call(type, p, setters[6], FLOAT_PAIR, 0.8f, 1.3f);
            CACHE.put(key, p);
            return p;
        } catch (Throwable t) {
            // Any failure latches unavailable for the session, and nothing ever clears it.
            unavailable = true;
            if (!loggedFailure) {
                loggedFailure = true;
                Addedwhatif.LOGGER.warn("[power] DBR lightning preset API not found ({}); "
                        + "the leaf's arcs are disabled. See docs/dbrebirth-stats-api.md", PRESET_CLASS, t);
            }
            return null;
        }
    }

    /** Invokes a builder-style setter; a void or null result keeps the same target. */
    private static Object call(Class<?> type, Object target, String name,
                               Class<?>[] sig, Object... args) throws ReflectiveOperationException {
        Object result = type.getMethod(name, sig).invoke(target, args);
        // Handles both builder setters that return a fresh object and void setters that change the
        // target in place.
        return result != null ? result : target;
    }

    private static float r(int rgb) {
        // Each channel is scaled to 0..1, so 0xff8000 gives r 1.0, g about 0.5, b 0.
        return ((rgb >> 16) & 0xff) / 255f;
    }

    private static float g(int rgb) {
        return ((rgb >> 8) & 0xff) / 255f;
    }

    private static float b(int rgb) {
        return (rgb & 0xff) / 255f;
    }
}
