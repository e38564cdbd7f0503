// Stand-in for net.minecraft.world.level.saveddata.SavedData (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept with a level; it is written when dirty. */
public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    /**
     * Only sets the flag; nothing in this stub writes data.
     */
    public void m_77762_() {
        dirty = true;
    }
}
