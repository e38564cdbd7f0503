// Stand-in for net.minecraft.core.BlockPos (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

/** A block position; equal when the coordinates are, mutable or not. */
public class BlockPos {
    private int x;
    private int y;
    private int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing(x, y, z): the block that holds the point. */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(point) */
    public static BlockPos m_274446_(Vec3 point) {
        return m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** immutable(): a position that will not change (this one, unless it is mutable). */
    public BlockPos m_7949_() {
        return this;
    }

    /** above(): the block one higher, as a new position. */
    public BlockPos m_7494_() {
        return new BlockPos(x, y + 1, z);
    }

    /** below(): the block one lower, as a new position. */
    public BlockPos m_7495_() {
        return new BlockPos(x, y - 1, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos p && p.x == x && p.y == y && p.z == z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }

    /** A position that can be moved in place, for walking over many blocks. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(m_123341_(), m_123342_(), m_123343_());
        }

        /** set(x, y, z) */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            ((BlockPos) this).x = x;
            ((BlockPos) this).y = y;
            ((BlockPos) this).z = z;
            return this;
        }
    }
}
