// Stand-in for net.minecraft.nbt.NumericTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

/** The common base of the number tags; CompoundTag's number getters read any of them. */
public abstract class NumericTag implements Tag {
    abstract Number value();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).value().equals(value());
    }

    @Override
    public int hashCode() {
        return value().hashCode();
    }
}
