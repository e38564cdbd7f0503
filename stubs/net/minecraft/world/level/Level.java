// Stand-in for net.minecraft.world.level.Level (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;

/**
 * A dimension: its block states (a map; every other position is air), its entities, its time and
 * its loaded chunks. Nothing generates terrain or simulates blocks.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    /** Chunks this close to a player are loaded. */
    private static final int VIEW_DISTANCE_CHUNKS = 10;

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Set<Long> loadedChunks = ConcurrentHashMap.newKeySet();
    private final RandomSource random = RandomSource.m_216327_();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean clientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.f_46443_ = clientSide;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public DimensionType m_6042_() {
        return dimensionType;
    }

    public abstract MinecraftServer m_7654_();

    public abstract Scoreboard m_6188_();

    public abstract GameRules m_46469_();

    public RandomSource m_213780_() {
        return random;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public DamageSources m_269111_() {
        return new DamageSources(m_7654_().m_206579_());
    }

    // blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** Sets a block; flags are accepted but nothing here reacts to them. */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) {
            return false;
        }
        BlockPos key = pos.m_7949_();
        if (state.m_60795_()) {
            blocks.remove(key);
        } else {
            blocks.put(key, state);
        }
        loadedChunks.add(chunkKey(key.m_123341_() >> 4, key.m_123343_() >> 4));
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public int m_141937_() {
        return dimensionType.f_156647_();
    }

    public int m_151558_() {
        return dimensionType.f_156647_() + dimensionType.f_156648_();
    }

    /** One above the highest block in the column that the heightmap counts, or the bottom. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = m_141937_();
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == x && p.m_123343_() == z && p.m_123342_() + 1 > top && type.m_64299_().test(e.getValue())) {
                top = p.m_123342_() + 1;
            }
        }
        return top;
    }

    /** Nothing but air above the position. */
    public boolean m_45527_(BlockPos pos) {
        // Any block above blocks the sky here, even one that lets light through; Minecraft goes by
        // whether the position gets full sky light.
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            BlockPos p = e.getKey();
            if (p.m_123341_() == pos.m_123341_() && p.m_123343_() == pos.m_123343_() && p.m_123342_() > pos.m_123342_()) {
                return false;
            }
        }
        return true;
    }

    // chunks

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    /** Loads the chunk. */
    public void m_6325_(int chunkX, int chunkZ) {
        loadedChunks.add(chunkKey(chunkX, chunkZ));
    }

    /** Loaded: asked for, built in, or near a player. */
    public boolean m_7232_(int chunkX, int chunkZ) {
        if (loadedChunks.contains(chunkKey(chunkX, chunkZ))) {
            return true;
        }
        for (Player player : m_6907_()) {
            // Minecraft asks only whether its chunk source holds the chunk; counting a fixed
            // 10-chunk square around each player is this stub's own rule.
            if (Math.abs((player.m_146903_() >> 4) - chunkX) <= VIEW_DISTANCE_CHUNKS
                    && Math.abs((player.m_146907_() >> 4) - chunkZ) <= VIEW_DISTANCE_CHUNKS) {
                return true;
            }
        }
        return false;
    }

    // entities

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    public Player m_46003_(UUID id) {
        for (Player player : m_6907_()) {
            if (player.m_20148_().equals(id)) {
                return player;
            }
        }
        return null;
    }

    /** The entities other than the one given whose boxes meet the box and pass the test. */
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.m_20191_().m_82381_(box) && (test == null || test.test(entity))) {
                found.add(entity);
            }
        }
        return found;
    }

    /** Adds an entity to the level's list, as a spawn or a change of dimension does. */
    public void addEntity(Entity entity) {
        if (!entities.contains(entity)) {
            entities.add(entity);
        }
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Walks the segment and stops at the first block that is not air. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.m_45702_();
        Vec3 to = context.m_45693_();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Minecraft walks each block the ray crosses and tests its shape; this samples points 0.05
        // apart, so a corner clip shorter than that can be missed, the block and fluid modes are
        // ignored, and water or lava stops the ray like any other non-air block.
        int steps = Math.max(1, (int) Math.ceil(length / 0.05));
        Set<BlockPos> seen = new HashSet<>();
        for (int i = 0; i <= steps; i++) {
            Vec3 at = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274446_(at);
            if (seen.add(pos) && !m_8055_(pos).m_60795_()) {
                // The hit point is the sample that landed in the block, not the exact face
                // crossing Minecraft reports, and only that point and the type are passed.
                return new BlockHitResult(at, HitResult.Type.BLOCK);
            }
        }
        return new BlockHitResult(to, HitResult.Type.MISS);
    }

    /** Particles are drawn on clients only; nothing is drawn here. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Sounds are not played here. */
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** Advances the level's clocks and ticks its entities. */
    public void tickEntities() {
        for (Entity entity : entities) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
    }
}
