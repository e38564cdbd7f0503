// Stand-in for net.minecraft.nbt.IntTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

/** Holds one int; made by CompoundTag's putInt. */
public final class IntTag extends NumericTag {
    private final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    Integer value() {
        return value;
    }

    @Override
    public IntTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "";
    }
}
