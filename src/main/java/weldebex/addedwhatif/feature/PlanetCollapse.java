package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.SpaceConfig;
import weldebex.addedwhatif.platform.event.ServerLifecycleEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * A planet that was fired at does not simply vanish when the projectile lands -
 * it <b>holds together</b> for a configurable time and breaks apart in front of
 * everyone, and only then is the erasure applied.
 */
public final class PlanetCollapse {
    /** ticks between tremor bursts while the planet breaks apart */
    private static final int EFFECT_INTERVAL = 10;
    /** distance band around each player where tremor effects land */
    private static final int EFFECT_MIN_RADIUS = 12;
    private static final int EFFECT_MAX_RADIUS = 48;

    private PlanetCollapse() {
    }

    /** one planet breaking up, counted down in server ticks */
    private static final class Collapse {
        final PlanetErasure.Planet planet;
        final double damage;
        final String shooter;
        final String how;
        final int total;
        int ticks;

        Collapse(PlanetErasure.Planet planet, double damage, String shooter, String how, int total) {
            this.planet = planet;
            this.damage = damage;
            this.shooter = shooter;
            this.how = how;
            this.total = total;
        }
    }

    /** planet key -> collapse state. Touched only on the server thread. */
    private static final Map<String, Collapse> collapses = new LinkedHashMap<>();

    private static final Random random = new Random();

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> collapses.clear());
        ServerTickEvents.END_SERVER_TICK.register(PlanetCollapse::tick);
    }

    /** true while a planet is holding together between the shot and the break-up */
    public static boolean collapsing(String key) {
        return collapses.containsKey(key);
    }

    /**
     * Starts a collapse: the planet holds together for the configured number of
     * seconds and erases itself when it ends. Returns false if there is no server
     * or planet, or the planet is already collapsing.
     */
    public static boolean start(MinecraftServer server, PlanetErasure.Planet planet, double damage,
                                String shooter, String how) {
        // A second shot at a planet already collapsing is refused, so one planet never has two
        // countdowns and is erased once.
        if (server == null || planet == null || collapses.containsKey(planet.key())) {
            return false;
        }

        // Whole ticks at 20 per second, rounded; 2.5 s gives 50 ticks. A zero or negative total
        // still ends the collapse on the first tick, since that tick makes ticks reach 1.
        int total = (int) Math.round(SpaceConfig.busterCollapseSeconds() * 20);

        // Registered before the flash and broadcast so that collapsing() already reports true
        // while they run.
        collapses.put(planet.key(), new Collapse(planet, damage, shooter, how, total));

        // flash it for the whole wind-up
        PlanetErasure.setFlashing(server, planet.key(), true);

        server.m_6846_().m_240416_(
                Component.m_237113_("§5" + shooter + " struck §f" + planet.displayName()
                        + "§5 " + how + " — it is breaking apart.§r"), false);

        ServerLevel world = world(server, planet.travelTo());

        if (world != null) {
            for (ServerPlayer player : world.m_6907_()) {
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_11860_, SoundSource.AMBIENT, 1.0f, 0.5f);
            }
        }

        Addedwhatif.LOGGER.info("[planets] '{}' collapsing for {} ticks", planet.key(), total);

        return true;
    }

    private static void tick(MinecraftServer server) {
        if (collapses.isEmpty()) {
            return;
        }

        List<String> finished = new ArrayList<>();

        // Finished keys are gathered and removed after the loop; removing inside it would break
        // the iteration over the map.
        for (Collapse c : collapses.values()) {
            c.ticks++;

            // Effects only every EFFECT_INTERVAL ticks; with 10 that is twice a second.
            if (c.ticks % EFFECT_INTERVAL == 0) {
                ServerLevel world = world(server, c.planet.travelTo());

                if (world != null) {
                    quake(world, c);
                }
            }

            // Uses >= rather than ==, so a collapse whose total is already behind its count still
            // ends.
            if (c.ticks >= c.total) {
                finished.add(c.planet.key());
            }
        }

        for (String key : finished) {
            Collapse c = collapses.remove(key);

            // The entry is gone before finish runs, so collapsing() is false for this key while
            // the planet is being erased.
            finish(server, c);
        }
    }

    /**
     * Shows each player the countdown and shakes the ground around them with
     * particles, a sound and sometimes visual-only lightning - no blocks are broken.
     */
    private static void quake(ServerLevel world, Collapse c) {
        // Rounds up, so the bar shows 1s until the last tick instead of dropping to 0s early: 21
        // ticks left gives (21+19)/20 = 2.
        int secondsLeft = Math.max(0, (c.total - c.ticks + 19) / 20);
        Component bar = Component.m_237113_(
                "§c" + c.planet.displayName() + " is breaking apart — " + secondsLeft + "s");

        // Iterates a copy, since spawning lightning and sending messages happen while walking the
        // player list.
        for (ServerPlayer player : List.copyOf(world.m_6907_())) {
            player.m_5661_(bar, true);

            double angle = random.nextDouble() * Math.PI * 2;
            // Uniform in the 12..48 block band, so effects land near the player but never on them.
            double dist = EFFECT_MIN_RADIUS + random.nextDouble() * (EFFECT_MAX_RADIUS - EFFECT_MIN_RADIUS);
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);

            // Unloaded chunks are skipped, so the effect never forces a chunk to load or generate.
            if (!world.m_7232_(x >> 4, z >> 4)) {
                continue;
            }

            double px = x + 0.5;
            double pz = z + 0.5;
            double py = world.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);

            world.m_8767_(ParticleTypes.f_123812_, px, py, pz, 1, 0, 0, 0, 0);
            world.m_8767_(ParticleTypes.f_123756_, px, py, pz, 12, 2, 1, 2, 0.1);
            world.m_8767_(ParticleTypes.f_123755_, px, py + 1, pz, 20, 3, 2, 3, 0.05);

            world.m_6263_(null, px, py, pz, SoundEvents.f_11913_, SoundSource.BLOCKS,
                    4f, 0.5f + random.nextFloat() * 0.3f);

            // About one burst in three brings lightning.
            if (random.nextInt(3) == 0) {
                LightningBolt bolt = EntityType.f_20465_.m_20615_(world);

                if (bolt != null) {
                    bolt.m_6027_(px, py, pz);
                    // Visual-only bolt, so it lights nothing and deals no damage.
                    bolt.m_20874_(true);
                    world.m_7967_(bolt);
                }
            }
        }
    }

    /** the breakup is over - erase the planet now, which is when the blast goes off */
    private static void finish(MinecraftServer server, Collapse c) {
        PlanetErasure.clearFlashing(c.planet.key());

        // Without floating debris the seed is 0, which PlanetDebris treats as no debris; seed()
        // never returns 0 so an enabled run always places some.
        long seed = SpaceConfig.busterFloatingDebris() ? seed() : 0;

        PlanetErasure.Debris debris = new PlanetErasure.Debris(
                c.planet.system(), c.planet.x(), c.planet.y(), c.planet.z(),
                c.planet.scale(), seed);

        PlanetErasure.Outcome outcome = PlanetErasure.erase(
                server, server.m_129783_(), c.planet.key(), c.damage, debris);

        // A failed erase puts the planet back to how clients see it and tells everyone it
        // survived; no debris is placed.
        if (!outcome.ok()) {
            PlanetErasure.refresh(server);

            Addedwhatif.LOGGER.warn("[planets] '{}' collapse could not finish: {}",
                    c.planet.key(), outcome.reason());

            server.m_6846_().m_240416_(Component.m_237113_(
                    "§7" + c.planet.displayName() + " held together.§r"), false);
            return;
        }

        // Placed only after a successful erase, with the same seed stored in the debris record so
        // the blocks can be cleared later.
        int blocks = PlanetDebris.place(server, debris);

        server.m_6846_().m_240416_(Component.m_237113_(
                "§5" + c.shooter + " destroyed §f" + outcome.display()
                        + "§5 " + c.how + ".§r"), false);

        Addedwhatif.LOGGER.info("[planets] '{}' destroyed by {} {} — blast {}, {} debris block(s) in {}",
                c.planet.key(), c.shooter, c.how, outcome.damage(), blocks, c.planet.system());
    }

    /** a random non-zero seed, since a seed of 0 means no debris */
    private static long seed() {
        // Looped because Random.nextLong can return 0, which would silently mean no debris.
        long value;

        do {
            value = random.nextLong();
        } while (value == 0);

        return value;
    }

    private static ServerLevel world(MinecraftServer server, String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }

        // A malformed id makes ResourceLocation throw rather than return null.
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }
}
