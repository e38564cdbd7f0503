package weldebex.addedwhatif.feature;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Per-player fusion overflow factors, held separately for the server and the client side.
 */
public final class FusionOverflow {
    private FusionOverflow() {}

    /**
     * Keyed by player UUID so client and server agree. Each map is replaced whole; a player absent
     * from it has a factor of 1.
     */
    private static volatile Map<UUID, Float> server = Collections.emptyMap();
    private static volatile Map<UUID, Float> client = Collections.emptyMap();

    /**
     * The map is taken as given and not copied, so the caller should not change it afterwards.
     */
    public static void setServer(Map<UUID, Float> next) { server = next; }
    public static void setClient(Map<UUID, Float> next) { client = next; }

    /** The player's overflow factor on their own side, or 1 when none is set. */
    public static double factor(Player player) {
        // The side is chosen from the player's world, so the same player can see different factors
        // on each side.
        Map<UUID, Float> map = player.m_9236_().f_46443_ ? client : server;
        Float f = map.get(player.m_20148_());
        return f == null ? 1.0 : f.doubleValue();
    }
}
