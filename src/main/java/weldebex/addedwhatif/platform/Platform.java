package weldebex.addedwhatif.platform;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Loader facts the features need: where the game and config folders are, and which other mods are
 * loaded. Usable from static initialisers during mod construction.
 */
public final class Platform {
    private Platform() {}

    public static Path getConfigDir() {
        // Read from the loader each time, so no path is cached here.
        return FMLPaths.CONFIGDIR.get();
    }

    public static Path getGameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    public static boolean isModLoaded(String modId) {
        // Asked anew on every call. This class does not keep the answer.
        return ModList.get().isLoaded(modId);
    }

    /** The mod's version as its mods.toml gives it, or empty when the mod is not loaded. */
    public static Optional<String> getModVersion(String modId) {
        // Only the loaded mod list is consulted. A mod that is present but not loaded gives empty.
        return ModList.get().getModContainerById(modId)
                .map(container -> container.getModInfo().getVersion().toString());
    }
}
