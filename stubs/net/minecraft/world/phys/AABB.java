// Stand-in for net.minecraft.world.phys.AABB (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.phys;

/** An immutable axis-aligned box. */
public class AABB {
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double f_82288_;
    public final double f_82289_;
    public final double f_82290_;
    public final double f_82291_;
    public final double f_82292_;
    public final double f_82293_;

    /** A box between two corners, in either order. */
    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        f_82288_ = Math.min(x1, x2);
        f_82289_ = Math.min(y1, y2);
        f_82290_ = Math.min(z1, z2);
        f_82291_ = Math.max(x1, x2);
        f_82292_ = Math.max(y1, y2);
        f_82293_ = Math.max(z1, z2);
    }

    /** inflate(amount): grown by amount on every side. */
    public AABB m_82400_(double d) {
        return new AABB(f_82288_ - d, f_82289_ - d, f_82290_ - d, f_82291_ + d, f_82292_ + d, f_82293_ + d);
    }

    /** expandTowards(v): stretched along v, on the side v points to. */
    public AABB m_82369_(Vec3 v) {
        return new AABB(f_82288_ + Math.min(v.f_82479_, 0), f_82289_ + Math.min(v.f_82480_, 0), f_82290_ + Math.min(v.f_82481_, 0),
                f_82291_ + Math.max(v.f_82479_, 0), f_82292_ + Math.max(v.f_82480_, 0), f_82293_ + Math.max(v.f_82481_, 0));
    }

    /** intersects(other): the boxes overlap by more than a touching face. */
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
