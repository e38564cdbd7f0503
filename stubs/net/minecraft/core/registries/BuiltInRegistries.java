// Stand-in for net.minecraft.core.registries.BuiltInRegistries (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;

/** The registries built into the game, which mods fill through Forge's RegisterEvent. */
public class BuiltInRegistries {
    /** Every built-in registry, by its key. */
    public static final MappedRegistry<Registry<?>> f_257047_ =
            new MappedRegistry<>(ResourceKey.m_135788_(new ResourceLocation("root")), null);

    /**
     * Each of these registries starts empty here, with no vanilla entries, while the game fills
     * its registries during bootstrap before mods add theirs.
     */
    public static final Registry<SoundEvent> f_256894_ = create(Registries.f_256840_, null);
    public static final Registry<MobEffect> f_256974_ = create(ResourceKey.m_135788_(new ResourceLocation("mob_effect")), null);
    public static final Registry<Item> f_257033_ = create(ResourceKey.m_135788_(new ResourceLocation("item")), new ResourceLocation("air"));
    public static final Registry<PoiType> f_256941_ = create(Registries.f_256805_, null);
    public static final Registry<VillagerProfession> f_256735_ =
            create(ResourceKey.m_135788_(new ResourceLocation("villager_profession")), null);

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultId);
        f_257047_.register((ResourceKey) ResourceKey.m_135785_(f_257047_.m_123023_(), key.m_135782_()), registry);
        return registry;
    }
}
