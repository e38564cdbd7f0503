package weldebex.addedwhatif.feature;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The visible aftermath of an erasure: floating blobs of rock around the spot a
 * planet stood. The blobs grow from a seed, so the same debris can be placed and
 * later cleared again.
 */
public final class PlanetDebris {
    private PlanetDebris() {
    }

    /** the material left behind */
    private static final Block[] PALETTE = {
            Blocks.f_50069_, Blocks.f_50652_, Blocks.f_152550_, Blocks.f_152551_,
            Blocks.f_50730_, Blocks.f_50137_, Blocks.f_152496_, Blocks.f_50334_,
            Blocks.f_50450_, Blocks.f_50080_,
    };

    /** blob count, scaled by the planet's size */
    private static final int MIN_CLUSTERS = 6;
    private static final int MAX_CLUSTERS = 16;
    private static final double CLUSTERS_PER_SCALE = 0.005;

    /** spawn band, as fractions of the planet's scale out from its centre */
    private static final double INNER = 0.18;
    private static final double OUTER = 0.55;

    /** vertical spread, as a fraction of the planet's scale */
    private static final double SPREAD_Y = 0.10;

    /** blob size in blocks */
    private static final int MIN_RADIUS = 2;
    private static final int MAX_RADIUS = 5;

    /** weight on the vertical axis, so blobs come out flattened */
    private static final double FLATTEN = 1.6;

    /** random noise on the blob's edge */
    private static final double ROUGHNESS = 0.45;

    /** clearance from the build limits */
    private static final int EDGE_MARGIN = 8;

    /**
     * Places the debris around an erased planet.
     *
     * @return how many blocks were placed
     */
    public static int place(MinecraftServer server, PlanetErasure.Debris debris) {
        return walk(server, debris, true);
    }

    /**
     * Takes the debris back out. Only a cell still holding the palette block drawn for it is
     * turned back into air.
     *
     * @return how many blocks were removed
     */
    public static int clear(MinecraftServer server, PlanetErasure.Debris debris) {
        return walk(server, debris, false);
    }

    /**
     * Regrows the blobs from the seed. The random stream is consumed the same way in
     * both directions, so place and clear visit exactly the same cells.
     *
     * @return how many blocks were changed
     */
    private static int walk(MinecraftServer server, PlanetErasure.Debris d, boolean place) {
        // A seed of 0 is the no-debris marker, so such records change no block.
        if (server == null || d == null || d.seed() == 0 || d.world().isEmpty()) {
            return 0;
        }

        ServerLevel world = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(d.world())));

        if (world == null) {
            return 0;
        }

        // A fresh Random from the stored seed, so place and clear rebuild the same blobs.
        Random random = new Random(d.seed());

        // Scale 1000 gives 6 + 5 = 11 blobs; the count is held between 6 and 16.
        int clusters = Mth.m_14045_(MIN_CLUSTERS + (int) (d.scale() * CLUSTERS_PER_SCALE), MIN_CLUSTERS, MAX_CLUSTERS);
        int low = world.m_141937_() + EDGE_MARGIN;
        // Blob centres and cells stay 8 blocks inside the world's build height.
        int high = world.m_151558_() - EDGE_MARGIN;
        int changed = 0;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < clusters; i++) {
            double angle = random.nextDouble() * Math.PI * 2;
            // Centres fall 0.18 to 0.55 of the scale out; for scale 1000 that is 180 to 550
            // blocks.
            double dist = d.scale() * (INNER + random.nextDouble() * (OUTER - INNER));

            int cx = Mth.m_14107_(d.x() + Math.cos(angle) * dist);
            int cz = Mth.m_14107_(d.z() + Math.sin(angle) * dist);
            int cy = Mth.m_14045_(Mth.m_14107_(d.y() + (random.nextDouble() * 2 - 1) * d.scale() * SPREAD_Y), low, high);

            // Radius 2 to 5 inclusive.
            int r = MIN_RADIUS + random.nextInt(MAX_RADIUS - MIN_RADIUS + 1);

            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    for (int dz = -r; dz <= r; dz++) {
                        double jitter = random.nextDouble() * ROUGHNESS;
                        // drawn whether or not the cell survives: removal has to reproduce
                        // exactly the stream placement consumed, cell by cell
                        Block block = PALETTE[random.nextInt(PALETTE.length)];

                        // Ellipsoid test with dy weighted by 1.6, so blobs are wider than tall;
                        // the jitter roughens the edge.
                        double shape = (dx * dx + dy * dy * FLATTEN + dz * dz) / (double) (r * r);

                        if (shape + jitter > 1) {
                            continue;
                        }

                        int y = cy + dy;

                        // Checked after both random draws, so skipping a cell keeps the stream in
                        // step.
                        if (y < low || y > high) {
                            continue;
                        }

                        pos.m_122178_(cx + dx, y, cz + dz);

                        // make sure the chunk is loaded before reading and writing it
                        world.m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);

                        BlockState current = world.m_8055_(pos);

                        if (place) {
                            // Only air is filled, so existing terrain is never overwritten, and
                            // changed counts only real placements.
                            if (current.m_60795_()) {
                                world.m_7731_(pos, block.m_49966_(), 2);
                                changed++;
                            }
                        } else if (current.m_60734_() == block) {
                            world.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
                            changed++;
                        }
                    }
                }
            }
        }

        return changed;
    }
}
