// Stand-in for net.lointain.cosmos.procedures.InitialiseMainRegistryProcedure (Cosmic Horizons 0.0.7.3), written from this mod's calls.
package net.lointain.cosmos.procedures;

import net.lointain.cosmos.network.CosmosModVariables;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.world.level.Level;

/** Rebuilds a level's planet list from the planet files in data ({@code data/<namespace>/planets/}). */
public final class InitialiseMainRegistryProcedure {
    private InitialiseMainRegistryProcedure() {}

    /** Gives the level a new list, read afresh from the data. */
    public static void execute(Level level) {
        CosmosModVariables.WorldVariables.get(level).datapack = planetFiles();
    }

    /** Every planet file in data, as JSON text, in id order. */
    public static ListTag planetFiles() {
        ListTag list = new ListTag();
        RegistryDataLoader.find("planets").values().forEach(json -> list.add(StringTag.m_129297_(json.toString())));
        return list;
    }
}
