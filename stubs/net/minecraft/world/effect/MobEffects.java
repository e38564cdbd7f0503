// Stand-in for net.minecraft.world.effect.MobEffects (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only fire resistance and glowing are defined in this stub, unlike the game.
 */
public class MobEffects {
    public static final MobEffect f_19607_ = register("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xE49A3A));
    public static final MobEffect f_19619_ = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));

    private static MobEffect register(String id, MobEffect effect) {
        return Registry.m_122965_(BuiltInRegistries.f_256974_, new ResourceLocation(id), effect);
    }
}
