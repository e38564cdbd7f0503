// Stand-in for net.minecraftforge.fml.ModContainer (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.fml;

import net.minecraftforge.forgespi.language.IModInfo;

/** One loaded mod: its id and the facts its mods.toml gives. */
public class ModContainer {
    private final IModInfo info;

    public ModContainer(IModInfo info) {
        this.info = info;
    }

    public String getModId() {
        return info.getModId();
    }

    public IModInfo getModInfo() {
        return info;
    }
}
