// Stand-in for net.minecraft.world.damagesource.DamageTypes (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the game's own damage types. */
public interface DamageTypes {
    ResourceKey<DamageType> f_268722_ = key("player_attack");
    ResourceKey<DamageType> f_268444_ = key("freeze");
    ResourceKey<DamageType> f_268515_ = key("generic");
    ResourceKey<DamageType> f_268724_ = key("out_of_world");

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(path));
    }
}
