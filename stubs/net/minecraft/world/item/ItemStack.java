// Stand-in for net.minecraft.world.item.ItemStack (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ItemLike;

/** A count of one item, with its own NBT tag. */
public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    public boolean m_150930_(Item item) {
        return m_41720_() == item;
    }

    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    public void m_41764_(int count) {
        this.count = count;
    }

    public void m_41774_(int amount) {
        m_41764_(count - amount);
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        // Unlike Forge's ItemStack, the copy carries no capability data or pop time over; only the
        // item, the count and a copied tag.
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
