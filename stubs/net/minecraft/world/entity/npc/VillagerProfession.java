// Stand-in for net.minecraft.world.entity.npc.VillagerProfession (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.npc;

/**
 * toString here prints every component; Minecraft's gives the name alone.
 */
public record VillagerProfession(String name, java.util.function.Predicate<net.minecraft.core.Holder<net.minecraft.world.entity.ai.village.poi.PoiType>> heldJobSite, java.util.function.Predicate<net.minecraft.core.Holder<net.minecraft.world.entity.ai.village.poi.PoiType>> acquirableJobSite, com.google.common.collect.ImmutableSet<net.minecraft.world.item.Item> requestedItems, com.google.common.collect.ImmutableSet<net.minecraft.world.level.block.Block> secondaryPoi, net.minecraft.sounds.SoundEvent workSound) {
}
