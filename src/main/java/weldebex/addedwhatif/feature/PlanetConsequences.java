package weldebex.addedwhatif.feature;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.SpaceConfig;
import weldebex.addedwhatif.network.PlanetPackets;
import weldebex.addedwhatif.platform.event.ServerLifecycleEvents;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.network.PacketByteBufs;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * What happens to a world once its sun is gone.
 *
 * <p>A world is dark when every star of the system it belongs to has been erased.
 * Dark worlds can be held at midnight and frozen, each behind a config switch, and
 * clients are told which bodies are gone.
 */
public final class PlanetConsequences {
    /** time of day a dark world is held at */
    private static final long NIGHT = 18000L;

    /** day length; see {@link #holdMidnight} */
    private static final long DAY = 24000L;

    /**
     * Freeze pass every 40 server ticks, so twice a second at 20 ticks per second.
     */
    private static final int FREEZE_INTERVAL = 40;

    /** frozen ticks an exposed player is kept at, at least */
    private static final int FROZEN_TICKS = 300;

    /** random surface columns checked for water per player and freeze pass, within this radius */
    private static final int WATER_SAMPLES = 6;
    private static final int WATER_RADIUS = 24;

    /**
     * Ticks after joining at which the dead-body list is sent for the last time;
     * it is sent at every age in {@link #SEND_AT}.
     */
    private static final int LAST_SEND = 100;

    /**
     * A player is sent the list at 20, 60 and 100 ticks after joining, so one lost early packet or
     * a slow client still ends up informed.
     */
    private static final Set<Integer> SEND_AT = Set.of(20, 60, LAST_SEND);

    /** dimension ids of worlds whose stars are all erased. Read from other threads. */
    private static volatile Set<String> darkWorlds = Set.of();

    /** what was last broadcast, so nobody gets the same news twice */
    private static Set<String> broadcast = Set.of();

    /** per joining player: ticks since joining */
    private static final Map<UUID, Integer> pendingSends = new HashMap<>();

    private static final Random random = new Random();

    private PlanetConsequences() {
    }

    public static void register() {
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            darkWorlds = Set.of();
            broadcast = Set.of();
            pendingSends.clear();

            Celestial.setServerDead(Set.of());
        });

        // a joining player gets the dead-body list a few times instead of once
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                pendingSends.put(handler.f_9743_.m_20148_(), 0));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                pendingSends.remove(handler.f_9743_.m_20148_()));

        ServerTickEvents.END_SERVER_TICK.register(PlanetConsequences::tick);
    }

    /**
     * Full dimension ids of every world whose star is gone. Lock-free read, valid
     * from any thread.
     */
    public static Set<String> darkWorlds() {
        return darkWorlds;
    }

    /**
     * Recomputes the dark set and, when the visible dead bodies changed, pushes them
     * to every online player.
     *
     * @param pristine the planet files
     * @param sealed keys of erased bodies
     */
    public static void update(MinecraftServer server, ListTag pristine, Set<String> sealed) {
        // Celestial is updated with every sealed key, even when the dark set is unchanged.
        Celestial.setServerDead(sealed);

        Set<String> dark = darkWorlds(pristine, sealed);

        // Stored as an immutable copy and swapped in one volatile write, so other threads never
        // see a half-built set.
        if (!dark.equals(darkWorlds)) {
            darkWorlds = Set.copyOf(dark);

            Addedwhatif.LOGGER.info("[planets] worlds without a star: {}", new TreeSet<>(dark));
        }

        Set<String> visible = new HashSet<>(sealed);

        // Only what is broadcast drops the moon; the sealed set and the dark computation still
        // count it.
        if (!SpaceConfig.moonlessNights()) {
            // the moon is spared, so the client is told the same
            visible.remove("moon");
        }

        // Compared with the last broadcast, so repeated updates with the same bodies send nothing.
        if (!visible.equals(broadcast)) {
            broadcast = Set.copyOf(visible);

            if (server != null) {
                for (ServerPlayer player : server.m_6846_().m_11314_()) {
                    send(player);
                }
            }
        }
    }

    /** a system's worlds are dark only if it has at least one star and every one of them is erased */
    private static Set<String> darkWorlds(ListTag datapack, Set<String> sealed) {
        Set<String> dark = new HashSet<>();

        // With nothing sealed no system can lose all its stars, so the planet files are not
        // parsed.
        if (datapack == null || sealed.isEmpty()) {
            // nothing erased means no star can be gone
            return dark;
        }

        Map<String, Set<String>> stars = new HashMap<>();
        Map<String, Set<String>> worlds = new HashMap<>();

        for (int i = 0; i < datapack.size(); i++) {
            JsonObject file = PlanetErasure.parse(datapack.m_128778_(i));

            if (file == null || !file.has("attached_dimention_id")
                    || !(file.get("planet_data") instanceof JsonObject planets)) {
                continue;
            }

            String system = file.get("attached_dimention_id").getAsString();

            for (Map.Entry<String, JsonElement> e : planets.entrySet()) {
                if (!(e.getValue() instanceof JsonObject body)) {
                    continue;
                }

                if (PlanetErasure.isStar(body)) {
                    stars.computeIfAbsent(system, k -> new HashSet<>()).add(e.getKey());
                }

                if (body.has("travel_to")) {
                    worlds.computeIfAbsent(system, k -> new HashSet<>()).add(body.get("travel_to").getAsString());
                }
            }
        }

        for (Map.Entry<String, Set<String>> e : stars.entrySet()) {
            // A system with no star entries never goes dark, since an empty set would satisfy
            // containsAll.
            if (!e.getValue().isEmpty() && sealed.containsAll(e.getValue())) {
                // Worlds of dark systems are added by travel_to; a system with stars but no
                // travel_to bodies adds nothing.
                dark.addAll(worlds.getOrDefault(e.getKey(), Set.of()));
            }
        }

        return dark;
    }

    private static void tick(MinecraftServer server) {
        if (!pendingSends.isEmpty()) {
            flushSends(server);
        }

        Set<String> dark = darkWorlds;

        if (dark.isEmpty()) {
            return;
        }

        // Uses the server tick count, so every dark world freezes on the same ticks.
        boolean freezeTick = server.m_129921_() % FREEZE_INTERVAL == 0;

        for (ServerLevel world : server.m_129785_()) {
            if (!dark.contains(world.m_46472_().m_135782_().toString())) {
                continue;
            }

            // Only worlds whose dimension reports false for that property are held at midnight.
            if (SpaceConfig.eternalNight() && world.m_6042_().m_63967_() == false) {
                holdMidnight(world);
            }

            if (freezeTick && SpaceConfig.deepFreeze()) {
                freeze(world);
            }
        }
    }

    /**
     * Holds the sky at midnight.
     *
     * Held as an offset into the current day rather than back to an absolute 18000,
     * so the days keep counting.
     */
    private static void holdMidnight(ServerLevel world) {
        long time = world.m_46468_();
        // floorMod keeps the phase in 0..23999 even for negative times; at time 50000 the phase is
        // 2000, so the time is set to 66000.
        long phase = Math.floorMod(time, DAY);

        // Skipping the write when already at midnight avoids setting the time every tick.
        if (phase != NIGHT) {
            world.m_8615_(time - phase + NIGHT);
        }
    }

    private static void freeze(ServerLevel world) {
        for (ServerPlayer player : List.copyOf(world.m_6907_())) {
            // nothing to drain for anyone who cannot be hurt by it
            if (player.m_7500_() || player.m_5833_()) {
                continue;
            }

            if (SpaceConfig.freezeWater()) {
                freezeWater(world, player);
            }

            // under the open sky: stay frozen and lose a share of the max body stat
            if (player.m_142079_()
                    && !SpaceImmunity.isProtected(player)
                    && world.m_45527_(player.m_20183_().m_7494_())) {
                // Max keeps a higher frozen count the player already has instead of lowering it to
                // 300.
                player.m_146917_(Math.max(player.m_146888_(), FROZEN_TICKS));

                Double maxBody = DbrVars.maxBody(player);

                // Damage is a configured percent of the max body value; with 1000 and 5% that is
                // 50 per pass. A null or non-positive value deals none.
                if (maxBody != null && maxBody > 0.0) {
                    player.m_6469_(world.m_269111_().m_269109_(),
                            (float) (maxBody * SpaceConfig.freezeDamagePercent() / 100.0));
                }
            }
        }
    }

    /** Turns a few random surface water sources around the player into ice. */
    private static void freezeWater(ServerLevel world, ServerPlayer player) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        for (int i = 0; i < WATER_SAMPLES; i++) {
            // Uniform in -24..24 around the player on both axes.
            int x = player.m_146903_() + random.nextInt(WATER_RADIUS * 2 + 1) - WATER_RADIUS;
            int z = player.m_146907_() + random.nextInt(WATER_RADIUS * 2 + 1) - WATER_RADIUS;

            if (!world.m_7232_(x >> 4, z >> 4)) {
                continue;
            }

            // One below the motion-blocking height, i.e. the top blocking block in that column.
            BlockPos surface = pos.m_122178_(x, world.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z) - 1, z);
            BlockState state = world.m_8055_(surface);

            // only still water sources freeze, not flowing water
            if (state.m_60713_(Blocks.f_49990_) && state.m_60819_().m_76170_()) {
                world.m_46597_(surface, Blocks.f_50126_.m_49966_());
            }
        }
    }

    /**
     * Ages every pending join by a tick, sends the list at the ages in
     * {@link #SEND_AT} and drops the entry once it reaches {@link #LAST_SEND}.
     */
    private static void flushSends(MinecraftServer server) {
        // Aged before checking, so an entry put at 0 on join is first seen at age 1.
        pendingSends.replaceAll((id, age) -> age + 1);

        pendingSends.entrySet().removeIf(e -> {
            int age = e.getValue();

            if (SEND_AT.contains(age)) {
                ServerPlayer player = server.m_6846_().m_11259_(e.getKey());

                if (player != null) {
                    send(player);
                }
            }

            // Removed at 100 or later, after the last send has been tried; a player who left just
            // misses that send.
            return age >= LAST_SEND;
        });
    }

    private static void send(ServerPlayer player) {
        // Clients without the channel get nothing, instead of an unknown packet.
        if (!ServerPlayNetworking.canSend(player, PlanetPackets.DEAD)) {
            return;
        }

        FriendlyByteBuf buf = PacketByteBufs.create();

        PlanetPackets.writeDead(buf, broadcast);

        ServerPlayNetworking.send(player, PlanetPackets.DEAD, buf);
    }
}
