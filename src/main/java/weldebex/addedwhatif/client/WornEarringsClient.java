package weldebex.addedwhatif.client;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Client-side mirror of whose earrings the server sees worn: a compact flags byte per player,
 * bit {@code 1} for the left and bit {@code 2} for the right.
 */
public final class WornEarringsClient {
    private WornEarringsClient() {}

    /** Replaced wholesale, never mutated — readable from the render thread without a lock. */
    private static volatile Map<UUID, Byte> flags = Collections.emptyMap();

    public static void clear() { flags = Collections.emptyMap(); }

    public static void set(Map<UUID, Byte> next) { flags = next; }

    /** Whether the player currently wears the left potara. */
    public static boolean hasLeft(UUID id) {
        Byte f = flags.get(id);
        // Bit 1 (value 1) is the left earring; other bits are ignored here.
        return f != null && (f & 1) != 0;
    }

    /** Whether the player currently wears the right potara. */
    public static boolean hasRight(UUID id) {
        Byte f = flags.get(id);
        // Bit 2 (value 2) is the right earring; a flags byte of 3 means both are worn.
        return f != null && (f & 2) != 0;
    }
}
