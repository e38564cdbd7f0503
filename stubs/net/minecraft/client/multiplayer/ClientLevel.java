// Stand-in for net.minecraft.client.multiplayer.ClientLevel (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.scores.Scoreboard;

/** The client's copy of the level the player is in; its clock and teams follow the server's. */
public class ClientLevel extends Level {
    private final Scoreboard scoreboard;
    private final GameRules gameRules = new GameRules();

    public ClientLevel(ResourceKey<Level> dimension, DimensionType dimensionType, Scoreboard scoreboard) {
        super(dimension, dimensionType, true);
        this.scoreboard = scoreboard;
    }

    /** The client has no server of its own. */
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public Scoreboard m_6188_() {
        return scoreboard;
    }

    @Override
    public GameRules m_46469_() {
        return gameRules;
    }

    /** Takes the time the server sent. */
    public void setTime(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /**
     * How bright the sky is, from 0.2 at midnight to 1 at noon: full from dawn to dusk, with a
     * ramp around sunrise and sunset.
     */
    public float m_104805_(float partialTick) {
        if (m_6042_().m_63967_()) {
            return 1.0F;
        }
        // Rain and thunder, which dim this in Minecraft, are ignored here.
        double dayFraction = ((m_46468_() + partialTick) % 24000L) / 24000.0;
        double light = 0.5 + 2.0 * Math.cos(2.0 * Math.PI * (dayFraction - 0.25));
        return (float) (0.2 + 0.8 * Math.max(0.0, Math.min(1.0, light)));
    }
}
