// Stand-in for net.minecraftforge.fml.loading.FMLPaths (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

/** The game folder and the config folder inside it. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;
    private Path path;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    /** Points every path at the given game folder; the launcher calls it before mods load. */
    public static void loadAbsolutePaths(Path gameDir) {
        for (FMLPaths p : values()) {
            p.path = gameDir.toAbsolutePath().normalize().resolve(p.relative);
        }
    }

    public Path get() {
        if (path == null) {
            throw new IllegalStateException("FMLPaths used before the game folder was set");
        }
        return path;
    }
}
