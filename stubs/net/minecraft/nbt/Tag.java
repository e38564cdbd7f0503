// Stand-in for net.minecraft.nbt.Tag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

public interface Tag {
    /** copy(): a deep copy; immutable tags may return themselves. */
    Tag m_6426_();
}
