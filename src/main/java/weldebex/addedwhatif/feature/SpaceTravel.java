/*
 * Moves players between dimensions in two ways: an automatic launch when a player climbs to
 * LAUNCH_Y on a known planet, and chat-driven /orbit travel between orbit dimensions linked in a
 * fixed graph. Class initialization picks the mode once from which mods are loaded and, for Cosmic
 * Horizons, from a parsed version. It then fills the static tables that every later call reads.
 * register wires three server events: command registration builds one travel subcommand per
 * destination, the end-of-tick handler drives launches and orbit hints through tickPlayer, and
 * disconnect drops per-player state. launchArmed and lastAnnouncedDim are the only mutable state,
 * keyed by player UUID and changed only from those handlers and arm.
 */
package weldebex.addedwhatif.feature;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Orbit-to-orbit teleportation and the planet-to-orbit launch. TWO MODES:
 *  - With Cosmic Horizons present, /orbit is not registered; only the launch into Cosmic Horizons
 *    space runs, and only when the installed version doesn't do its own launch.
 *  - Without it (and with Ad Astra), the full /orbit travel + the launch to the matching orbit.
 */
public final class SpaceTravel {

    /** First Cosmic Horizons version that does its own launch. */
    private static final int[] COSMOS_OWN_LAUNCH_SINCE = {0, 1, 0, 0};

    /**
     * Orbit destination: the dimension id to teleport into and the name shown in chat messages.
     */
    private record Destination(String dim, String label) {}
    /**
     * Fixed arrival point for a Cosmic Horizons launch; the three-argument form lands in
     * cosmos:solar_system, while the Namek entry uses the full form to pick another dimension.
     */
    private record LaunchTarget(String dim, double x, double y, double z) {
        LaunchTarget(double x, double y, double z) { this("cosmos:solar_system", x, y, z); }
    }

    /**
     * Static initializers run top to bottom, so COSMOS_OWN_LAUNCH_SINCE must stay above the
     * COSMOS_LAUNCH_ENABLED line, which calls cosmosHasOwnLaunch during class load; placed below
     * it, compare would read a null array.
     */
    private static final boolean COSMOS_PRESENT = Platform.isModLoaded("cosmos");
    /** Our launch runs only on Cosmic Horizons versions that don't launch on their own. */
    private static final boolean COSMOS_LAUNCH_ENABLED = COSMOS_PRESENT && !cosmosHasOwnLaunch();
    private static final boolean AD_ASTRA_PRESENT = Platform.isModLoaded("ad_astra");
    private static final boolean AD_EXTENDRA_PRESENT = Platform.isModLoaded("ad_extendra");

    /**
     * Height a player must reach inside an orbit before /orbit list or travel will act; it is
     * separate from LAUNCH_Y, which drives the planet launch.
     */
    private static final int MIN_TRAVEL_Y = 800;
    private static final int LAUNCH_Y = 750;

    /**
     * Both arrival heights are below LAUNCH_Y, so the tick after arrival re-arms the player in the
     * new dimension.
     */
    private static final int ORBIT_ARRIVAL_Y = 120;
    private static final int LAUNCH_ARRIVAL_Y = 100;

    /** Planet -> matching orbit, used by the launch when Cosmic Horizons is absent. */
    private static final Map<String, String> PLANET_TO_ORBIT = new HashMap<>();
    /**
     * Same id that the three-argument LaunchTarget constructor fills in.
     */
    private static final String COSMOS_DIM = "cosmos:solar_system";

    /** Planet -> launch target in Cosmic Horizons space. */
    private static final Map<String, LaunchTarget> COSMOS_LAUNCH = new HashMap<>();
    /**
     * Keys are the short names typed after /orbit travel; the insertion order kept by
     * LinkedHashMap sets the order of the travel subcommands.
     */
    private static final Map<String, Destination> DESTINATIONS = new LinkedHashMap<>();
    /**
     * Undirected graph of direct routes; link fills both directions, and each list keeps the order
     * in which links were added.
     */
    private static final Map<String, List<String>> ADJACENCY = new HashMap<>();
    /**
     * Inverse of DESTINATIONS, mapping an orbit dimension id to its short key, used to tell which
     * orbit a player is in.
     */
    private static final Map<String, String> DIM_TO_KEY = new HashMap<>();
    /**
     * Last orbit dimension in which each player got the /orbit hint, so it is sent once per
     * arrival rather than every tick.
     */
    private static final Map<UUID, String> lastAnnouncedDim = new HashMap<>();
    /** Players who've been below the launch height since their last launch. */
    private static final Set<UUID> launchArmed = new HashSet<>();

    /**
     * Static-only holder; never instantiated.
     */
    private SpaceTravel() {}

    /**
     * An unreadable version returns false, keeping our launch on. Example: an installed "0.0.9"
     * parses to {0,0,9,0}; compared with {0,1,0,0} it first differs at index 1 (0 < 1), giving a
     * negative result, so own is false and the launch stays enabled.
     */
    private static boolean cosmosHasOwnLaunch() {
        int[] declared = cosmosVersion();
        if (declared == null) {
            Addedwhatif.LOGGER.warn(
                "[space] Cosmic Horizons version unreadable — keeping our Y={} launch on", LAUNCH_Y);
            return false;
        }
        boolean own = compare(declared, COSMOS_OWN_LAUNCH_SINCE) >= 0;
        Addedwhatif.LOGGER.info(
            "[space] Cosmic Horizons {} detected — our Y={} launch is {}",
            render(declared), LAUNCH_Y,
            own ? "off (the mod does it itself)" : "on");
        return own;
    }

    /** The installed Cosmic Horizons version, or null if metadata is unreadable. */
    private static int[] cosmosVersion() {
        // Any failure in the lookup or parse, including an Error, is caught and treated like a
        // missing version, so this check cannot abort class initialization.
        try {
            return Platform.getModVersion("cosmos").map(SpaceTravel::parse).orElse(null);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** First four dotted numbers of a version string, null on anything unparseable. */
    private static int[] parse(String version) {
        // Returns either a four-slot array, with missing parts left at 0, or null. Traces:
        // "1.2.3-rc.1" stores 1 and 2 at the dots, breaks at '-', and the final step stores 3,
        // giving {1,2,3,0}. "1..2" hits a dot with no digits and returns null. "v1.2" breaks at
        // once, so idx is 0 and the result is null.
        if (version == null) return null;
        int[] parts = new int[4];
        int idx = 0;
        // value -1 means no digit has been read since the last dot, which is how an empty part is
        // detected.
        int value = -1;
        for (int i = 0; i < version.length() && idx < parts.length; i++) {
            char c = version.charAt(i);
            if (c >= '0' && c <= '9') {
                value = (value < 0 ? 0 : value * 10) + (c - '0');
            } else if (c == '.') {
                if (value < 0) return null;
                parts[idx++] = value;
                value = -1;
            } else {
                break; // "-rc.1", "+build", whatever a release tag carries past the count
            }
        }
        // Stores the number after the last dot; a trailing dot leaves value at -1 and adds
        // nothing, so "1.2." gives {1,2,0,0}.
        if (value >= 0 && idx < parts.length) parts[idx++] = value;
        return idx == 0 ? null : parts;
    }

    /**
     * Lexicographic comparison where only the sign matters; it walks right's length, so left must
     * be at least that long, which holds because parse always yields four slots.
     */
    private static int compare(int[] left, int[] right) {
        for (int i = 0; i < right.length; i++) {
            int diff = Integer.compare(left[i], right[i]);
            if (diff != 0) return diff;
        }
        return 0;
    }

    private static String render(int[] version) {
        return version[0] + "." + version[1] + "." + version[2] + "." + version[3];
    }

    static {
        // Keyed by the dimension the player launches from; when Cosmic Horizons is present, a
        // dimension missing here never launches.
        COSMOS_LAUNCH.put("minecraft:overworld", new LaunchTarget(-24109, 1052, 5106));
        COSMOS_LAUNCH.put("cosmos:venuslands", new LaunchTarget(-9008, 943, -4022));
        COSMOS_LAUNCH.put("cosmos:earth_moon", new LaunchTarget(-21597, 487, 3602));
        COSMOS_LAUNCH.put("cosmos:uranus_lands", new LaunchTarget(293, 1597, 80290));
        COSMOS_LAUNCH.put("cosmos:neptune_lands", new LaunchTarget(90094, 1150, 90094));
        COSMOS_LAUNCH.put("cosmos:europa_lands", new LaunchTarget(10106, 591, -49108));
        COSMOS_LAUNCH.put("cosmos:plutowastelands", new LaunchTarget(45095, 546, 121105));
        COSMOS_LAUNCH.put("cosmos:marslands", new LaunchTarget(-41008, 898, 18005));
        COSMOS_LAUNCH.put("cosmos:mercury_wasteland", new LaunchTarget(90, 645, 100));
        COSMOS_LAUNCH.put("cosmos:jupiterlands", new LaunchTarget(17494, 1817, -53009));
        COSMOS_LAUNCH.put("cosmos:saturn_lands", new LaunchTarget(-64995, 1544, 29998));
        COSMOS_LAUNCH.put("addedwhatif:the_tree_space_ch", new LaunchTarget(-90995, 600, 20998));
        COSMOS_LAUNCH.put("ovclasses:earth7", new LaunchTarget(-150000, 1000, -150000));
        COSMOS_LAUNCH.put("ovclasses:earth9", new LaunchTarget(-152500, 1000, -150000));
        COSMOS_LAUNCH.put("ovclasses:earth10", new LaunchTarget(-155000, 1000, -150000));
        COSMOS_LAUNCH.put("ovclasses:earth8", new LaunchTarget(-157500, 1000, -150000));
        COSMOS_LAUNCH.put("dbrebirth:namek", new LaunchTarget("addedwhatif:namek_system", -20100, 1050, 15100));

        // Values are orbit dimensions and never appear as keys, with or without Ad Extendra, so a
        // player who arrives in an orbit cannot be launched again from there.
        PLANET_TO_ORBIT.put("minecraft:overworld", "ad_astra:earth_orbit");
        PLANET_TO_ORBIT.put("ad_astra:moon", "ad_astra:moon_orbit");
        PLANET_TO_ORBIT.put("ad_astra:mars", "ad_astra:mars_orbit");
        PLANET_TO_ORBIT.put("ad_astra:venus", "ad_astra:venus_orbit");
        PLANET_TO_ORBIT.put("ad_astra:mercury", "ad_astra:mercury_orbit");
        PLANET_TO_ORBIT.put("ad_astra:glacio", "ad_astra:glacio_orbit");

        // These Ad Astra orbits are always added to DESTINATIONS; the block below adds more only
        // when Ad Extendra is loaded.
        put("mercury", "ad_astra:mercury_orbit", "Mercury Orbit");
        put("venus", "ad_astra:venus_orbit", "Venus Orbit");
        put("earth", "ad_astra:earth_orbit", "Earth Orbit");
        put("moon", "ad_astra:moon_orbit", "Moon Orbit");
        put("mars", "ad_astra:mars_orbit", "Mars Orbit");
        put("glacio", "ad_astra:glacio_orbit", "Glacio Orbit");

        if (AD_EXTENDRA_PRESENT) {
            PLANET_TO_ORBIT.put("ad_extendra:ceres", "ad_extendra:ceres_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:jupiter", "ad_extendra:jupiter_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:saturn", "ad_extendra:saturn_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:uranus", "ad_extendra:uranus_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:neptune", "ad_extendra:neptune_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:pluto", "ad_extendra:pluto_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:orcus", "ad_extendra:orcus_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:quaoar", "ad_extendra:quaoar_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:haumea", "ad_extendra:haumea_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:makemake", "ad_extendra:makemake_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:gonggong", "ad_extendra:gonggong_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:eris", "ad_extendra:eris_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:sedna", "ad_extendra:sedna_orbit");
            PLANET_TO_ORBIT.put("ad_extendra:b", "ad_extendra:b_orbit");

            put("ceres", "ad_extendra:ceres_orbit", "Ceres Orbit");
            put("jupiter", "ad_extendra:jupiter_orbit", "Jupiter Orbit");
            put("saturn", "ad_extendra:saturn_orbit", "Saturn Orbit");
            put("uranus", "ad_extendra:uranus_orbit", "Uranus Orbit");
            put("neptune", "ad_extendra:neptune_orbit", "Neptune Orbit");
            put("pluto", "ad_extendra:pluto_orbit", "Pluto Orbit");
            put("orcus", "ad_extendra:orcus_orbit", "Orcus Orbit");
            put("quaoar", "ad_extendra:quaoar_orbit", "Quaoar Orbit");
            put("haumea", "ad_extendra:haumea_orbit", "Haumea Orbit");
            put("makemake", "ad_extendra:makemake_orbit", "Makemake Orbit");
            put("gonggong", "ad_extendra:gonggong_orbit", "Gonggong Orbit");
            put("eris", "ad_extendra:eris_orbit", "Eris Orbit");
            put("sedna", "ad_extendra:sedna_orbit", "Sedna Orbit");
            put("b", "ad_extendra:b_orbit", "Proxima Centauri b Orbit");
        }

        // Every key needs an empty list before link runs, because link calls get on both ends and
        // would throw on a key with no list.
        for (String key : DESTINATIONS.keySet()) ADJACENCY.put(key, new ArrayList<>());
        // Orbits connect only to their neighbours in this chain, plus the earth-moon branch.
        // Without Ad Extendra, earth ends up linked to venus, mars and moon in that order, and
        // glacio only to mars; with it, glacio hangs off b at the far end.
        String[] mainChain = AD_EXTENDRA_PRESENT
            ? new String[]{"mercury", "venus", "earth", "mars", "ceres", "jupiter", "saturn",
                "uranus", "neptune", "pluto", "orcus", "quaoar", "haumea", "makemake", "gonggong",
                "eris", "sedna", "b", "glacio"}
            : new String[]{"mercury", "venus", "earth", "mars", "glacio"};
        for (int i = 0; i < mainChain.length - 1; i++) link(mainChain[i], mainChain[i + 1]);
        link("earth", "moon");
        // Built last so it covers every destination added above, including the Ad Extendra ones.
        for (var e : DESTINATIONS.entrySet()) DIM_TO_KEY.put(e.getValue().dim(), e.getKey());
    }

    /**
     * A repeated key replaces the earlier destination but keeps its original position in the
     * ordered map.
     */
    private static void put(String key, String dim, String label) {
        DESTINATIONS.put(key, new Destination(dim, label));
    }

    /**
     * Both keys must already be in ADJACENCY; the contains checks make repeated links harmless.
     */
    private static void link(String from, String to) {
        if (!ADJACENCY.get(from).contains(to)) ADJACENCY.get(from).add(to);
        if (!ADJACENCY.get(to).contains(from)) ADJACENCY.get(to).add(from);
    }

    /**
     * The command part is skipped entirely in Cosmic Horizons mode or when Ad Astra is absent,
     * while the tick and disconnect handlers are registered in every mode.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            if (COSMOS_PRESENT || !AD_ASTRA_PRESENT) return;

            // Builds /orbit list and /orbit travel <key>; both act only when the source is a
            // player, and both report success (1) even when the request is rejected with a chat
            // message.
            LiteralArgumentBuilder<CommandSourceStack> orbit = Commands.m_82127_("orbit");
            orbit.then(Commands.m_82127_("list").executes(ctx -> {
                ServerPlayer player = ctx.getSource().m_230896_();
                if (player != null) sendDestinationList(player);
                return 1;
            }));

            LiteralArgumentBuilder<CommandSourceStack> travel = Commands.m_82127_("travel");
            for (String key : DESTINATIONS.keySet()) {
                // Each literal captures its own key, so there is one subcommand per destination
                // and no argument parsing; an unknown name is rejected by the command parser
                // before teleportToOrbit runs.
                travel.then(Commands.m_82127_(key).executes(ctx -> {
                    ServerPlayer player = ctx.getSource().m_230896_();
                    if (player != null) teleportToOrbit(player, key);
                    return 1;
                }));
            }
            orbit.then(travel);
            dispatcher.register(orbit);
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Runs tickPlayer for every player the loop yields, once per server tick.
            for (ServerPlayer player : server.m_6846_().m_11314_()) tickPlayer(player);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Drops both per-player entries so the collections do not keep departed players; a
            // rejoining player is re-armed as soon as a tick sees them below LAUNCH_Y.
            UUID uuid = handler.f_9743_.m_20148_();
            lastAnnouncedDim.remove(uuid);
            launchArmed.remove(uuid);
        });
    }

    /** Whether a launch to orbit is available from this dimension. */
    public static boolean canLaunchFrom(String dimensionId) {
        // Mirrors the checks tickPlayer makes before launching, so true means tickPlayer has a
        // launch target for this dimension.
        if (dimensionId == null) return false;
        return COSMOS_PRESENT ? COSMOS_LAUNCH_ENABLED && COSMOS_LAUNCH.containsKey(dimensionId)
            : AD_ASTRA_PRESENT && PLANET_TO_ORBIT.containsKey(dimensionId);
    }

    /** Arms the launch: the player is sent up once they next reach the launch height. */
    public static void arm(ServerPlayer player) {
        // Lets a player who is already at or above LAUNCH_Y be launched on the next tick without
        // first dropping below it.
        if (player != null) launchArmed.add(player.m_20148_());
    }

    /** The Y the player has to reach to be launched. */
    public static int launchY() {
        return LAUNCH_Y;
    }

    /**
     * Per player and per tick: the launch check runs first, then the orbit hint.
     */
    private static void tickPlayer(ServerPlayer player) {
        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();
        UUID uuid = player.m_20148_();

        // Arming works as an edge trigger. Example: a player at Y 749.9 is armed; the next tick at
        // 750.1 finds a target, disarms them and teleports them, and staying above 750 does
        // nothing more until they drop below again. An armed player at that height in a dimension
        // with no target stays armed.
        if (y < LAUNCH_Y) {
            launchArmed.add(uuid);
        } else if (launchArmed.contains(uuid)) {
            if (COSMOS_PRESENT) {
                LaunchTarget target = COSMOS_LAUNCH_ENABLED ? COSMOS_LAUNCH.get(dim) : null;
                if (target != null) {
                    // Disarmed before the teleport, so if the target dimension is not loaded, the
                    // player still has to drop below LAUNCH_Y or be armed again before the next
                    // attempt.
                    launchArmed.remove(uuid);
                    teleport(player, target.dim(), target.x(), target.y(), target.z());
                    // Cleared so arriving in an orbit shows the hint even if it was shown there
                    // before; the return leaves the hint to the next tick, which reads the new
                    // dimension.
                    lastAnnouncedDim.remove(uuid);
                    return;
                }
            } else {
                String targetOrbit = AD_ASTRA_PRESENT ? PLANET_TO_ORBIT.get(dim) : null;
                if (targetOrbit != null) {
                    launchArmed.remove(uuid);
                    // Keeps x and z and sets Y to LAUNCH_ARRIVAL_Y; e.g. leaving the overworld at
                    // x=120, z=-40 lands at (120, 100, -40) in ad_astra:earth_orbit.
                    teleport(player, targetOrbit, x, LAUNCH_ARRIVAL_Y, z);
                    lastAnnouncedDim.remove(uuid);
                    return;
                }
            }
        }

        // A plain substring test, so any dimension id containing "_orbit" gets the hint, whether
        // or not it is an /orbit destination.
        if (dim.contains("_orbit")) {
            // Sent once per arrival; moving from one orbit to another changes dim and sends it
            // again.
            if (!dim.equals(lastAnnouncedDim.get(uuid))) {
                lastAnnouncedDim.put(uuid, dim);
                player.m_5661_(Component.m_237113_(
                    "§eUse §f/orbit list §eto see travel options, or §f/orbit travel <name>"), false);
            }
        } else {
            // Left orbit (dropped to a planet, switched dimensions) — clear the per-orbit
            // announce flag so the reminder shows again on the next orbit arrival.
            lastAnnouncedDim.remove(uuid);
        }
    }

    /**
     * Checks run in a fixed order, and the first failure sends its message and stops: known key,
     * player in a known orbit, height, not already there, direct route. Example: at Y 850 in
     * earth_orbit, "mars" is in earth's list and passes, while "mercury" is not and gets the
     * no-route message.
     */
    private static void teleportToOrbit(ServerPlayer player, String key) {
        Destination dest = DESTINATIONS.get(key);
        if (dest == null) {
            player.m_5661_(Component.m_237113_("§cUnknown destination. Use /orbit list"), false);
            return;
        }

        String currentDim = player.m_9236_().m_46472_().m_135782_().toString();
        String currentKey = DIM_TO_KEY.get(currentDim);
        if (currentKey == null) {
            player.m_5661_(Component.m_237113_("§cYou can only use /orbit travel while in an orbit."), false);
            return;
        }
        if (player.m_20186_() < MIN_TRAVEL_Y) {
            player.m_5661_(Component.m_237113_("§cFly above Y=" + MIN_TRAVEL_Y + " in orbit before traveling."), false);
            return;
        }
        if (currentKey.equals(key)) {
            player.m_5661_(Component.m_237113_("§cYou are already there."), false);
            return;
        }

        // getOrDefault covers a key missing from ADJACENCY, though the static block gives every
        // DESTINATIONS key a list.
        List<String> reachable = ADJACENCY.getOrDefault(currentKey, List.of());
        if (!reachable.contains(key)) {
            player.m_5661_(Component.m_237113_(
                "§cNo direct route from " + DESTINATIONS.get(currentKey).label() + " to " + dest.label() + "."), false);
            player.m_5661_(Component.m_237113_("§eUse /orbit list to see where you can go from here."), false);
            return;
        }

        // Keeps x and z; arriving at ORBIT_ARRIVAL_Y, below MIN_TRAVEL_Y, means the player must
        // climb again before the next hop.
        teleport(player, dest.dim(), player.m_20185_(), ORBIT_ARRIVAL_Y, player.m_20189_());
        player.m_5661_(Component.m_237113_("§aTraveling to " + dest.label() + "..."), false);
    }

    /**
     * Uses the same orbit and height gates as teleportToOrbit, then prints one line per neighbour
     * in link order, each showing the exact command to type.
     */
    private static void sendDestinationList(ServerPlayer player) {
        String currentDim = player.m_9236_().m_46472_().m_135782_().toString();
        String currentKey = DIM_TO_KEY.get(currentDim);
        if (currentKey == null) {
            player.m_5661_(Component.m_237113_("§cYou are not in a recognized orbit."), false);
            return;
        }
        if (player.m_20186_() < MIN_TRAVEL_Y) {
            player.m_5661_(Component.m_237113_("§cFly above Y=" + MIN_TRAVEL_Y + " to see travel options."), false);
            return;
        }

        List<String> reachable = ADJACENCY.getOrDefault(currentKey, List.of());
        // Reached only for a destination with no links; with the chain above, every key has at
        // least one.
        if (reachable.isEmpty()) {
            player.m_5661_(Component.m_237113_("§cNo destinations reachable from here."), false);
            return;
        }

        player.m_5661_(Component.m_237113_(
            "§b§l--- Destinations from " + DESTINATIONS.get(currentKey).label() + " ---"), false);
        for (String key : reachable) {
            player.m_5661_(Component.m_237113_(
                "§7- §f" + DESTINATIONS.get(key).label() + " §8: §e/orbit travel " + key), false);
        }
    }

    /**
     * Resolves the id to a loaded level; when the server has no such level, the player gets a
     * message and stays where they are.
     */
    private static void teleport(ServerPlayer player, String dimId, double x, double y, double z) {
        ServerLevel target = player.m_20194_().m_129880_(
            ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimId)));
        if (target == null) {
            player.m_5661_(Component.m_237113_("§cTarget dimension not loaded: " + dimId), false);
            return;
        }
        player.m_8999_(target, x, y, z, player.m_146908_(), player.m_146909_());
    }
}
