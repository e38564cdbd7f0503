package weldebex.addedwhatif.client;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Client mirror of the fusion pairing (host → partner UUID), as sent by the server.
 */
public final class FusionPairsClient {
    private FusionPairsClient() {}

    /** Replaced wholesale, never mutated — readable from the render thread without a lock. */
    private static volatile Map<UUID, UUID> pairs = Collections.emptyMap();

    public static void clear() { pairs = Collections.emptyMap(); }

    /**
     * Stored without copying; the caller must not mutate the map afterwards.
     */
    public static void set(Map<UUID, UUID> next) { pairs = next; }

    /** The host bound to this partner, or {@code null} if they aren't paired. */
    public static UUID hostOf(UUID partner) {
        // Linear scan over values, since the map is keyed by host; if two hosts name the same
        // partner, whichever the iteration reaches first is returned.
        for (Map.Entry<UUID, UUID> e : pairs.entrySet()) {
            if (e.getValue().equals(partner)) return e.getKey();
        }
        return null;
    }
}
