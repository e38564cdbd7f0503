// Stand-in for net.minecraftforge.fml.loading.FMLEnvironment (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

/**
 * The field below defaults to CLIENT and is assignable; Forge's is final, set by the loader.
 */
public class FMLEnvironment {
    /** Which distribution is running; the launcher sets it before any mod is constructed. */
    public static Dist dist = Dist.CLIENT;
}
