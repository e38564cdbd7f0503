// Stand-in for net.minecraft.nbt.ByteTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

/** Holds one byte; made by CompoundTag's putBoolean. */
public final class ByteTag extends NumericTag {
    private final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    Byte value() {
        return value;
    }

    @Override
    public ByteTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
