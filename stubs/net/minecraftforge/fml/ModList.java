// Stand-in for net.minecraftforge.fml.ModList (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Optional;

/** The mods that are loaded in this game; the launcher fills it before any mod is constructed. */
public class ModList {
    private static ModList instance = new ModList(List.of());

    private final List<ModContainer> mods;

    private ModList(List<ModContainer> mods) {
        this.mods = List.copyOf(mods);
    }

    public static ModList get() {
        return instance;
    }

    /** Sets the loaded mods; called by the launcher. */
    public static void setLoadedMods(List<ModContainer> mods) {
        instance = new ModList(mods);
    }

    public boolean isLoaded(String modId) {
        return getModContainerById(modId).isPresent();
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return mods.stream().filter(m -> m.getModId().equals(modId)).findFirst();
    }
}
