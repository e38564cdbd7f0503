package medrado.dbrebirth.data;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Test double for Dragon Block Rebirth's per-player variables: only FLIGHT, whose value a test
 * sets through DbrVars.write. A player with no value reads as unreadable (null).
 */
public final class Vars {
    public static final Vars FLIGHT = new Vars();

    private final Map<UUID, Object> values = new ConcurrentHashMap<>();

    public Object get(Player player) {
        return values.get(player.m_20148_());
    }

    /** A null value makes the variable unreadable for that player again. */
    public void set(Player player, Object value) {
        if (value == null) {
            values.remove(player.m_20148_());
        } else {
            values.put(player.m_20148_(), value);
        }
    }
}
