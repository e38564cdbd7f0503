// Stand-in for net.minecraft.core.registries.Registries (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.Level;
import net.minecraft.sounds.SoundEvent;

/** The keys of the registries. */
public class Registries {
    public static final ResourceKey<Registry<PoiType>> f_256805_ = ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("point_of_interest_type"));
    public static final ResourceKey<Registry<SoundEvent>> f_256840_ = ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("sound_event"));
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("dimension"));
    public static final ResourceKey<Registry<DamageType>> f_268580_ = ResourceKey.m_135788_(new net.minecraft.resources.ResourceLocation("damage_type"));
}
