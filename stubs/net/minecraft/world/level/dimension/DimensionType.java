// Stand-in for net.minecraft.world.level.dimension.DimensionType (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

import net.minecraft.resources.ResourceLocation;

/** What kind of world a dimension is: its height, fixed time and sky effects. */
public record DimensionType(OptionalLong f_63854_, int f_156647_, int f_156648_, ResourceLocation f_63837_) {
    public boolean m_63967_() {
        return f_63854_.isPresent();
    }

    /** The phase of the moon, 0 to 7, one per day. */
    public int m_63936_(long dayTime) {
        // Ignores a fixed time, unlike Minecraft.
        return (int) (dayTime / 24000L % 8L + 8L) % 8;
    }
}
