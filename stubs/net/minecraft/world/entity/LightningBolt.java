// Stand-in for net.minecraft.world.entity.LightningBolt (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** A lightning strike; a visual-only one sets nothing alight. */
public class LightningBolt extends Entity {
    private boolean visualOnly;

    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) {
        super(type, level);
    }

    /**
     * Stored only: no strike here burns or hurts anything.
     */
    public void m_20874_(boolean visualOnly) {
        this.visualOnly = visualOnly;
    }


    /** A strike lasts a few ticks, then is gone. */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_19797_ >= 2) {
            m_146870_();
        }
    }
}
