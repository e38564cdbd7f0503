// Stand-in for net.minecraft.world.damagesource.DamageSource (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

/** One hit: its damage type and who caused it. */
public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type) {
        this(type, null);
    }

    public DamageSource(Holder<DamageType> type, Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }

    public String m_19385_() {
        return type.m_203334_().f_268677_();
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203565_(key);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return type.m_203656_(tag);
    }

    /** The entity to blame: the attacker, or the shooter of a projectile. */
    public Entity m_7639_() {
        return causingEntity;
    }

    @Override
    public String toString() {
        return "DamageSource (" + m_19385_() + ")";
    }
}
