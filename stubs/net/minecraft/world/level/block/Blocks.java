// Stand-in for net.minecraft.world.level.block.Blocks (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FluidState;

/**
 * Only these fourteen blocks exist in this stub; Minecraft's Blocks declares every block in the
 * game.
 */
public class Blocks {
    public static final Block f_50016_ = new Block("air", 0.0F, false, FluidState.EMPTY);
    public static final Block f_49990_ = new Block("water", 100.0F, false, FluidState.WATER_SOURCE);
    public static final Block f_49991_ = new Block("lava", 100.0F, false, FluidState.LAVA_SOURCE);
    public static final Block f_50126_ = new Block("ice", 0.5F, true, FluidState.EMPTY);
    public static final Block f_50069_ = new Block("stone", 6.0F, true, FluidState.EMPTY);
    public static final Block f_50652_ = new Block("cobblestone", 6.0F, true, FluidState.EMPTY);
    public static final Block f_152550_ = new Block("deepslate", 6.0F, true, FluidState.EMPTY);
    public static final Block f_152551_ = new Block("cobbled_deepslate", 6.0F, true, FluidState.EMPTY);
    public static final Block f_50730_ = new Block("blackstone", 6.0F, true, FluidState.EMPTY);
    public static final Block f_50137_ = new Block("basalt", 4.2F, true, FluidState.EMPTY);
    public static final Block f_152496_ = new Block("tuff", 6.0F, true, FluidState.EMPTY);
    public static final Block f_50334_ = new Block("magma_block", 0.5F, true, FluidState.EMPTY);
    public static final Block f_50450_ = new Block("netherrack", 0.4F, true, FluidState.EMPTY);
    public static final Block f_50080_ = new Block("obsidian", 1200.0F, true, FluidState.EMPTY);
}
