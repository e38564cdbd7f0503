// Stand-in for net.minecraft.world.damagesource.DamageSources (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;

/** Damage sources of the game's own kinds, looked up in the server's damage types. */
public class DamageSources {
    private final Registry<DamageType> damageTypes;

    public DamageSources(RegistryAccess registries) {
        this.damageTypes = registries.m_175515_(Registries.f_268580_);
    }

    private DamageSource source(ResourceKey<DamageType> key) {
        // New each call; Minecraft builds these once and reuses them.
        return new DamageSource(damageTypes.m_246971_(key));
    }

    public DamageSource m_269075_(Player attacker) {
        return new DamageSource(damageTypes.m_246971_(DamageTypes.f_268722_), attacker);
    }

    public DamageSource m_269109_() {
        return source(DamageTypes.f_268444_);
    }

    public DamageSource m_269264_() {
        return source(DamageTypes.f_268515_);
    }
}
