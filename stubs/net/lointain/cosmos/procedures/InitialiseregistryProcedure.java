// Stand-in for net.lointain.cosmos.procedures.InitialiseregistryProcedure (Cosmic Horizons 0.0.7.3), written from this mod's calls.
package net.lointain.cosmos.procedures;

import com.google.gson.JsonParser;

import net.lointain.cosmos.network.CosmosModVariables;

import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.Level;

/** Re-derives a level's planets from its list: every entry must be a planet file's JSON object. */
public final class InitialiseregistryProcedure {
    private InitialiseregistryProcedure() {}

    public static void execute(Level level) {
        CosmosModVariables.WorldVariables data = CosmosModVariables.WorldVariables.get(level);
        ListTag list = data.datapack;
        for (int i = 0; i < list.size(); i++) {
            JsonParser.parseString(list.m_128778_(i)).getAsJsonObject();
        }
        data.m_77762_();
    }
}
