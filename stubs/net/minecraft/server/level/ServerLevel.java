// Stand-in for net.minecraft.server.level.ServerLevel (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** A level on the server: it ticks, keeps saved data and spawns entities. */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final BlockPos sharedSpawn = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType dimensionType) {
        super(dimension, dimensionType, false);
        this.server = server;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public Scoreboard m_6188_() {
        return server.m_129896_();
    }

    @Override
    public GameRules m_46469_() {
        return server.m_129900_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<ServerPlayer> m_6907_() {
        return (List<ServerPlayer>) super.m_6907_();
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public void m_8615_(long dayTime) {
        this.dayTime = dayTime;
    }

    /**
     * Fixed here; Minecraft reads it from the level's data.
     */
    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    /** Adds a new entity unless Forge's join event is canceled. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        addEntity(entity);
        return true;
    }

    /** Puts a logged-in or travelling player into this level; Forge's join event is posted. */
    public void addPlayer(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
        addEntity(player);
    }

    /** Particles are drawn on clients only; here the count that would be sent is returned. */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
            double dx, double dy, double dz, double speed) {
        // Every player in the level is counted; Minecraft counts only those near enough to be sent
        // the particles.
        return m_6907_().size();
    }

    /** One tick: the clocks advance (daytime only while the daylight cycle runs) and entities tick. */
    public void m_8793_() {
        gameTime++;
        if (m_46469_().m_46207_(GameRules.f_46140_) && !m_6042_().m_63967_()) {
            dayTime++;
        }
        tickEntities();
    }
}
