// Stand-in for the Curios mod's per-player curios inventory (Curios), written from this mod's calls.
package top.theillusivec4.curios;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * Each player's curios slots, by slot type ("curio", "ring", ...) and index. The mod reads them
 * only from the player's save, where this inventory is the capability {@code curios:inventory}
 * under {@code ForgeCaps}. One inventory per player id, so the client's copy of a player sees what
 * the server's holds, as after the real mod's sync.
 */
public final class CuriosInventory {
    private static final Map<UUID, Map<String, List<ItemStack>>> SLOTS = new ConcurrentHashMap<>();

    private CuriosInventory() {
    }

    /**
     * Puts a copy of the stack into that slot (an empty stack takes the item off), as the player's
     * hand does in the curios screen; the slot type grows to hold the index.
     */
    public static void put(Player player, String slotType, int index, ItemStack stack) {
        List<ItemStack> slots = SLOTS.computeIfAbsent(player.m_20148_(), id -> new TreeMap<>())
                .computeIfAbsent(slotType, type -> new ArrayList<>());
        while (slots.size() <= index) {
            slots.add(ItemStack.f_41583_);
        }
        slots.set(index, stack.m_41777_());
    }

    /**
     * The capability's saved form, or null when Curios isn't loaded (nothing is attached then):
     * {@code {Curios: [{Identifier: type, Stacks: [{Slot, id, Count, tag}]}]}}.
     */
    public static CompoundTag save(Player player) {
        if (!ModList.get().isLoaded("curios")) {
            return null;
        }
        ListTag types = new ListTag();
        SLOTS.getOrDefault(player.m_20148_(), Map.of()).forEach((type, slots) -> {
            ListTag stacks = new ListTag();
            for (int i = 0; i < slots.size(); i++) {
                ItemStack stack = slots.get(i);
                if (stack.m_41619_()) {
                    continue;
                }
                CompoundTag saved = new CompoundTag();
                saved.m_128405_("Slot", i);
                saved.m_128359_("id", BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()).toString());
                saved.m_128405_("Count", stack.m_41613_());
                if (stack.m_41783_() != null) {
                    saved.m_128365_("tag", stack.m_41783_().m_6426_());
                }
                stacks.add(saved);
            }
            CompoundTag handler = new CompoundTag();
            handler.m_128359_("Identifier", type);
            handler.m_128365_("Stacks", stacks);
            types.add(handler);
        });
        CompoundTag inventory = new CompoundTag();
        inventory.m_128365_("Curios", types);
        return inventory;
    }
}
