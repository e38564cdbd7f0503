// Stand-in for net.minecraft.nbt.DoubleTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

/** Holds one double; made by CompoundTag's putDouble. */
public final class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    @Override
    Double value() {
        return value;
    }

    @Override
    public DoubleTag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
