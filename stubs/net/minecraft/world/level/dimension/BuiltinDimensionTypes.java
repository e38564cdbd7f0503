// Stand-in for net.minecraft.world.level.dimension.BuiltinDimensionTypes (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

public class BuiltinDimensionTypes {
    /** The overworld's sky effects. */
    public static final ResourceLocation f_223542_ = new ResourceLocation("overworld");
}
