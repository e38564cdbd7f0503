// Stand-in for net.minecraftforge.api.distmarker.Dist (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
