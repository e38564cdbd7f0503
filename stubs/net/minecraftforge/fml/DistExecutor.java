// Stand-in for net.minecraftforge.fml.DistExecutor (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

public final class DistExecutor {
    private DistExecutor() {}

    /** Runs the supplied code only on the given distribution; elsewhere the supplier is never called. */
    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (FMLEnvironment.dist == dist) {
            toRun.get().run();
        }
    }
}
