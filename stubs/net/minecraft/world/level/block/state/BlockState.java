// Stand-in for net.minecraft.world.level.block.state.BlockState (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

/** A block in place; each block has one state here. */
public class BlockState {
    private final Block block;
    private final FluidState fluid;

    public BlockState(Block block, FluidState fluid) {
        this.block = block;
        this.fluid = fluid;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public FluidState m_60819_() {
        return fluid;
    }

    public boolean m_280555_() {
        return block.blocksMotion();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
