// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiType (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

public record PoiType(java.util.Set<net.minecraft.world.level.block.state.BlockState> matchingStates, int maxTickets, int validRange) {
}
