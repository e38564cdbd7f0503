// Stand-in for net.minecraft.world.effect.MobEffect (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** A status effect kind; the ones with behaviour act on the ticks {@link #m_6584_} picks. */
public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    /** What the effect does when it acts; nothing for a plain marker effect. */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /** Whether the effect acts on this tick of its remaining duration; never for a marker. */
    public boolean m_6584_(int duration, int amplifier) {
        // Always false, so no effect here ever acts; the game's base class does act on some ticks
        // for built-in effects such as poison and regeneration.
        return false;
    }
}
