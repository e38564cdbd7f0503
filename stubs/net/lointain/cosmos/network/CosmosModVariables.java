// Stand-in for net.lointain.cosmos.network.CosmosModVariables (Cosmic Horizons 0.0.7.3), written from this mod's calls.
package net.lointain.cosmos.network;

import net.lointain.cosmos.procedures.InitialiseMainRegistryProcedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** Cosmic Horizons's variables. */
public class CosmosModVariables {
    private CosmosModVariables() {}

    /**
     * One level's variables, kept in its saved data: {@code datapack} holds the planet files, one
     * JSON text each; a new level starts with those of the data on the class path.
     */
    public static class WorldVariables extends SavedData {
        private static final String NAME = "cosmos_worldvars";

        public ListTag datapack = InitialiseMainRegistryProcedure.planetFiles();

        public static WorldVariables get(Level level) {
            return ((ServerLevel) level).m_8895_().m_164861_(WorldVariables::load, WorldVariables::new, NAME);
        }

        private static WorldVariables load(CompoundTag tag) {
            WorldVariables data = new WorldVariables();
            if (tag.m_128423_("datapack") instanceof ListTag list) {
                data.datapack = list;
            }
            return data;
        }

        /** Marks the variables to be saved (clients get them with the level's data). */
        public void syncData(Level level) {
            m_77762_();
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128365_("datapack", datapack);
            return tag;
        }
    }
}
