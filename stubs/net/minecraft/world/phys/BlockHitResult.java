// Stand-in for net.minecraft.world.phys.BlockHitResult (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

/** A ray that hit a block, or missed. */
public class BlockHitResult extends HitResult {
    private final Type type;
    private final BlockPos blockPos;

    public BlockHitResult(Vec3 location, Type type, BlockPos blockPos) {
        super(location);
        this.type = type;
        this.blockPos = blockPos;
    }

    @Override
    public Type m_6662_() {
        return type;
    }

    public BlockPos m_82425_() {
        return blockPos;
    }
}
