// Stand-in for net.minecraft.server.level.ServerPlayerGameMode (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

/** The game mode a server player is in. */
public class ServerPlayerGameMode {
    private GameType gameType = GameType.SURVIVAL;

    public GameType m_9290_() {
        return gameType;
    }

    void set(GameType gameType) {
        this.gameType = gameType;
    }
}
