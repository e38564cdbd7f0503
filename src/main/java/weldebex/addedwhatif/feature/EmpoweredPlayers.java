package weldebex.addedwhatif.feature;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Empowered players, one place for both sides: which players currently have a
 * multiplier, and by how much. The server holds its own map and clients hold the copy
 * they were sent.
 */
public final class EmpoweredPlayers {
    private EmpoweredPlayers() {
    }

    /** Server's live map: player uuid → multiplier. */
    private static volatile Map<UUID, Double> server = Collections.emptyMap();

    /**
     * The client's copy, replaced wholesale by setClient and cleared on log-out.
     */
    private static volatile Map<UUID, Double> client = Collections.emptyMap();

    // ---- server side ----

    /**
     * Replace the authoritative map.
     *
     * @param next New map.
     */
    public static void setServer(Map<UUID, Double> next) {
        // The reference is stored as given; callers should not mutate the map after passing it,
        // since readers on other threads see it directly.
        server = next;
    }

    // ---- client side ----

    /**
     * Ingest a sync — one volatile store.
     *
     * @param next New map.
     */
    public static void setClient(Map<UUID, Double> next) {
        client = next;
    }

    /** Log-out safety: a stale map would survive into the next session. */
    public static void clearClient() {
        client = Collections.emptyMap();
    }

    // ---- shared ----

    /** The server's map. */
    public static Map<UUID, Double> server() {
        return server;
    }

    /** Whatever the client currently believes. */
    public static Map<UUID, Double> client() {
        return client;
    }

    /**
     * Multiplier for one player as THIS side knows it.
     *
     * @param player Player (may be {@code null}).
     * @return Multiplier, or {@code null} for nobody.
     */
    public static Double multiplier(Player player) {
        if (player == null || player.m_9236_() == null) {
            return null;
        }
        // Each side reads only its own map. On the client, the answer comes from the last sync.
        return (player.m_9236_().f_46443_ ? client : server).get(player.m_20148_());
    }
}
