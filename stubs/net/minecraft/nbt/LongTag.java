// Stand-in for net.minecraft.nbt.LongTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

/** Holds one long; made by CompoundTag's putLong. */
public final class LongTag extends NumericTag {
    private final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    Long value() {
        return value;
    }

    @Override
    public LongTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
