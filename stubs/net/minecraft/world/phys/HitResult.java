// Stand-in for net.minecraft.world.phys.HitResult (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.phys;

/** Where a ray stopped, and what it hit. */
public abstract class HitResult {
    private final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 m_82450_() {
        return location;
    }

    public abstract Type m_6662_();

    public enum Type { MISS, BLOCK, ENTITY }
}
