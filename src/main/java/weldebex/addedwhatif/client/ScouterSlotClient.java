package weldebex.addedwhatif.client;

import net.minecraft.world.item.Item;

/**
 * Client-side mirror of the scouter item set by the server.
 */
public final class ScouterSlotClient {
    private ScouterSlotClient() {}

    /**
     * Volatile because it is set from the network side and read when rendering.
     */
    private static volatile Item scouter;

    public static void set(Item item) { scouter = item; }

    public static void clear() { scouter = null; }

    /** The scouter, or {@code null} when none is set. */
    public static Item get() { return scouter; }
}
