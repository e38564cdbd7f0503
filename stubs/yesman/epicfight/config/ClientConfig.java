// Stand-in for yesman.epicfight.config.ClientConfig (Epic Fight), written from this mod's calls.
package yesman.epicfight.config;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.item.Item;

/** The client settings this mod reaches: items whose use always attacks rather than mines. */
public final class ClientConfig {
    public static Set<Item> combatPreferredItems = new HashSet<>();

    private ClientConfig() {}
}
