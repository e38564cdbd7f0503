// Stand-in for net.minecraft.world.phys.BlockHitResult (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.phys;

/** A ray that hit a block, or missed. */
public class BlockHitResult extends HitResult {
    private final Type type;

    public BlockHitResult(Vec3 location, Type type) {
        super(location);
        this.type = type;
    }

    @Override
    public Type m_6662_() {
        return type;
    }
}
