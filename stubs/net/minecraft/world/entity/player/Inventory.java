// Stand-in for net.minecraft.world.entity.player.Inventory (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** A player's 36 slots, 4 armour slots (boots first) and the offhand. */
public class Inventory {
    public final List<ItemStack> f_35974_ = emptySlots(36);
    public final List<ItemStack> f_35975_ = emptySlots(4);
    public final List<ItemStack> f_35976_ = emptySlots(1);
    /** The selected hotbar slot. */
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    private static List<ItemStack> emptySlots(int size) {
        ItemStack[] slots = new ItemStack[size];
        Arrays.fill(slots, ItemStack.f_41583_);
        return Arrays.asList(slots);
    }

    public ItemStack m_36056_() {
        return f_35974_.get(f_35977_);
    }

    /** Puts the stack into the first empty slot; false when the inventory is full. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        // This never merges into a matching stack, unlike Minecraft, which tops those up first.
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                f_35974_.set(i, stack.m_41777_());
                stack.m_41764_(0);
                return true;
            }
        }
        return false;
    }
}
