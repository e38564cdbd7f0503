// Stand-in for net.minecraft.world.effect.MobEffectInstance (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

/** An effect on an entity: how long it has left and how strong it is. */
public class MobEffectInstance {
    /** The duration of an effect that never runs out. */
    public static final int f_267444_ = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public boolean m_267577_() {
        return duration == f_267444_;
    }

    /**
     * Takes on a stronger or longer application of the same effect, as the real game does: a
     * higher amplifier replaces this one, and an equal one only lengthens it.
     */
    public boolean m_19558_(MobEffectInstance other) {
        boolean changed = false;
        // No hidden effect is kept: a weaker but longer application is dropped, where the game
        // stores it and resumes it once this one ends.
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        if (other.ambient != ambient || other.visible != visible || other.showIcon != showIcon) {
            ambient = other.ambient;
            visible = other.visible;
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        return a == f_267444_ ? b != f_267444_ : b != f_267444_ && a > b;
    }

    /**
     * One tick on the entity: the effect acts if it does on this tick, then one tick of the
     * duration is used. False once no duration is left.
     */
    public boolean m_19552_(LivingEntity entity) {
        if (duration == 0) {
            return false;
        }
        if (effect.m_6584_(duration, amplifier)) {
            effect.m_6742_(entity, amplifier);
        }
        if (!m_267577_()) {
            duration--;
        }
        return duration != 0;
    }

    @Override
    public String toString() {
        return effect + " x " + (amplifier + 1) + ", Duration: " + (m_267577_() ? "infinite" : duration);
    }
}
