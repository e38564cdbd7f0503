// Stand-in for net.minecraft.world.level.block.Block (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

/** A kind of block: its name, how hard it is to blow up, and its one state. */
public class Block {
    private final String name;
    private final float explosionResistance;
    private final boolean blocksMotion;
    private final BlockState defaultState;

    Block(String name, float explosionResistance, boolean blocksMotion, FluidState fluid) {
        this.name = name;
        this.explosionResistance = explosionResistance;
        this.blocksMotion = blocksMotion;
        this.defaultState = new BlockState(this, fluid);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public float m_7325_() {
        return explosionResistance;
    }

    public boolean blocksMotion() {
        return blocksMotion;
    }

    @Override
    public String toString() {
        return "Block{minecraft:" + name + "}";
    }
}
