// Stand-in for net.minecraft.sounds.SoundEvents (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The game's own sounds that the mod plays. */
public class SoundEvents {
    /**
     * Only these sixteen sounds exist in this stub and only they get registered, while the game's
     * SoundEvents declares and registers far more.
     */
    public static final SoundEvent f_11736_ = register("block.beacon.activate");
    public static final SoundEvent f_11738_ = register("block.beacon.deactivate");
    public static final SoundEvent f_11852_ = register("entity.enderman.teleport");
    public static final SoundEvent f_11860_ = register("entity.ender_dragon.growl");
    public static final SoundEvent f_11913_ = register("entity.generic.explode");
    public static final SoundEvent f_11937_ = register("item.totem.use");
    public static final SoundEvent f_12089_ = register("entity.player.levelup");
    public static final SoundEvent f_12090_ = register("block.fire.extinguish");
    public static final SoundEvent f_12313_ = register("entity.player.attack.strong");
    public static final SoundEvent f_12317_ = register("entity.player.attack.sweep");
    public static final SoundEvent f_12318_ = register("entity.player.attack.weak");
    public static final SoundEvent f_12346_ = register("entity.player.attack.nodamage");
    public static final SoundEvent f_12571_ = register("entity.villager.work_librarian");
    public static final SoundEvent f_144243_ = register("block.amethyst_block.chime");
    public static final Holder.Reference<SoundEvent> f_12215_ = registerForHolder("block.note_block.hat");
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("ui.button.click");

    private static SoundEvent register(String id) {
        return Registry.m_122965_(BuiltInRegistries.f_256894_, new ResourceLocation(id), SoundEvent.m_262824_(new ResourceLocation(id)));
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String id) {
        ResourceLocation location = new ResourceLocation(id);
        register(id);
        return BuiltInRegistries.f_256894_.m_246971_(ResourceKey.m_135785_(Registries.f_256840_, location));
    }
}
