package weldebex.addedwhatif.client;

import java.util.Collections;
import java.util.Map;

/**
 * Client-side mirror of the viewer's transformation mastery (keyed by form NAME), as sent by the
 * server. Display state only.
 */
public final class TransformGateClient {
    private TransformGateClient() {}

    /** Replaced wholesale, never mutated — readable from the render thread without a lock. */
    private static volatile Map<String, Double> mastery = Collections.emptyMap();

    public static void clear() { mastery = Collections.emptyMap(); }

    /**
     * Stored uncopied; the caller must not mutate the map after passing it.
     */
    public static void set(Map<String, Double> next) { mastery = next; }

    /** The viewer's mastery value for {@code form} (by name), or {@code null} if unknown. */
    public static Double mastery(String form) { return mastery.get(form); }

    /** Whether a non-empty mastery snapshot has arrived yet. */
    public static boolean known() { return !mastery.isEmpty(); }
}
