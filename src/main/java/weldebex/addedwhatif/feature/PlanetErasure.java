/*
 * Removes chosen planets from the planet mod's registry list, which every world holds as a list of
 * JSON strings, and keeps those removals in place while the server runs. Commands and outside
 * callers go through erase, which records a seal in the saved PlanetHakaiState and then rewrites
 * every world's list through applyAll. Worlds that load are queued and filtered after a short
 * delay, and a watch running on each server tick re-filters any list that was replaced since it
 * was last filtered. Join, respawn and dimension-change hooks read the same seals to blast players
 * standing on a sealed world and move them off it. The flashing set and the per-world maps live
 * only in memory and are emptied on server start.
 */
package weldebex.addedwhatif.feature;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.CosmosPlanets;
import weldebex.addedwhatif.compat.DbrKiAttack;
import weldebex.addedwhatif.config.SpaceConfig;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerLifecycleEvents;
import weldebex.addedwhatif.platform.event.ServerPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ServerPlayerEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;
import weldebex.addedwhatif.platform.event.ServerWorldEvents;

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
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Erases Cosmic Horizons planets by editing the planet registry list every
 * world carries, and re-applies the edits whenever the registry is rebuilt.
 * An erased planet's body, its GUI catalogue entries and its sky discs are
 * removed; a star leaves a remnant, and a planet with debris leaves a wreck.
 */
public final class PlanetErasure {
    private PlanetErasure() {}

    /**
     * Key of the damage type for planet blasts, built from this mod's id; source() resolves it
     * against the server's damage-type registry each time a blast is dealt.
     */
    private static final ResourceKey<DamageType> PLANET_DESTRUCTION =
            ResourceKey.m_135785_(Registries.f_268580_, Addedwhatif.id("planet_destruction"));
    /** Height a launched player is teleported to. */
    private static final int EJECT_Y = 1050;
    /** Ticks a queued world waits before its registry is filtered. */
    private static final int APPLY_DELAY_TICKS = 40;

    /** Worlds awaiting their filtered registry, with the ticks left. */
    private static final Map<ServerLevel, Integer> pendingApply = new HashMap<>();

    /** Planets drawn as bright orbs while being destroyed. Not persisted;
     *  cleared on server start. */
    private static final Set<String> flashing = new HashSet<>();

    /** How often the divergence watch runs, in ticks. */
    private static final int WATCH_INTERVAL = 10;
    /** The datapack list we last handed out per world. A new object in the
     *  same slot means a rebuild ran and undid the filtering. */
    private static final Map<ServerLevel, ListTag> appliedLists = new HashMap<>();
    /** Each player's dimension last seen, so a dimension change is caught. */
    private static final Map<UUID, String> lastDimension = new HashMap<>();
    /**
     * Counts END_SERVER_TICK calls for watch(), which acts only when the count is a multiple of
     * WATCH_INTERVAL.
     */
    private static int watchClock = 0;

    /** Marks an entry this mod authored (debris cores, remnants, anchors);
     *  readPlanets skips such entries. */
    private static final String DEBRIS_MARK = "addedwhatif_debris";

    /** Debris core scale, as a fraction of the planet's scale. */
    private static final double DEBRIS_CORE_SCALE = 0.25;
    /** Where the ring is drawn, as a multiple of the planet's scale. */
    private static final double DEBRIS_RING_RADIUS = 1.0;
    /** Ring span, as a multiple of the planet's scale. */
    private static final double DEBRIS_RING_SPAN = 2.4;

    /** Scale multiplier for a planet's flash frame. */
    private static final double FLASH_SCALE = 1.3;

    /** Scale multiplier for a destroyed star's remnant. */
    private static final double REMNANT_SCALE = 0.03;

    /** How much bigger a destroyed planet's sky disc draws while flashing. */
    private static final double SKY_FLASH_SCALE = 2.5;

    /** Sky disc keys that differ from the planet's own key. */
    private static final Map<String, List<String>> SKY_ALIASES = Map.of(
        "j1407b", List.of("jb"),
        "unknown_moon", List.of("unknownmoon"),
        "unknown_star", List.of("sun"));

    /**
     * One body as readPlanets parses it: system is the attached_dimention_id of the file it came
     * from, or "?" if that is absent, and a missing travel_to becomes "" so callers can test
     * isEmpty instead of null.
     */
    public record Planet(String key, String displayName, String travelTo,
                         String system, double x, double y, double z,
                         double scale, boolean collision) {}

    /** Where a destroyed planet's debris lies. */
    public record Debris(String world, double x, double y, double z,
                         double scale, long seed) {}

    /** Collision radius: half the planet's scale times the cube root of 3. */
    public static double collisionRadius(Planet planet) {
        // Scale 100 gives 50 × 1.442 ≈ 72.1; a scale of 0 gives a radius of 0.
        return planet.scale() / 2.0 * Math.cbrt(3.0);
    }

    /**
     * The collidable planets of this world's system, read from the world's
     * own datapack. Memoised per world; the cache is dropped whenever the
     * registry is re-applied.
     */
    public static Map<String, Planet> planetsIn(ServerLevel world) {
        // A null world gets an immutable empty map, which is not cached.
        if (world == null) return Map.of();
        // The cache is keyed by the world object, so this returns the same map until applyAll or
        // applyTo removes that world's entry.
        Map<String, Planet> cached = planetCache.get(world);
        if (cached != null) return cached;
        Map<String, Planet> out = new LinkedHashMap<>();
        // The world's dimension id is matched against each planet's system, so only bodies whose
        // file is attached to this dimension count.
        String id = world.m_46472_().m_135782_().toString();
        for (Planet p : readPlanets(CosmosPlanets.datapack(world)).values()) {
            // Flashing bodies come back from readPlanets with collision off, and erased ones are
            // skipped there because their replacements carry DEBRIS_MARK, so neither appears in
            // this map.
            if (p.collision() && id.equals(p.system())) out.put(p.key(), p);
        }
        planetCache.put(world, out);
        return out;
    }

    /**
     * Per-world memo of planetsIn; emptied on server start and cleared per world before each
     * filter pass.
     */
    private static final Map<ServerLevel, Map<String, Planet>> planetCache =
        new HashMap<>();

    /** The registered planet whose travel_to is the given dimension, or null. */
    public static Planet planetOwning(ServerLevel anyWorld, String dimensionId) {
        // Reads the live, filtered list, so a planet already erased or replaced by a remnant or
        // wreck is not found and null is returned.
        if (anyWorld == null || dimensionId == null || dimensionId.isEmpty()) return null;
        for (Planet p : readPlanets(CosmosPlanets.datapack(anyWorld)).values()) {
            // If several bodies share the same travel_to, the first one in list order wins.
            if (dimensionId.equals(p.travelTo())) return p;
        }
        return null;
    }

    /** True once the planet with this key has been erased. */
    public static boolean isErased(MinecraftServer server, String key) {
        // Looks only at the saved seals, not at the registry list, so the answer stays true across
        // registry rebuilds until revive removes the seal.
        return server != null && PlanetHakaiState.get(server).seals.containsKey(key);
    }

    /**
     * Result of erase: ok false carries a reason for the caller; worlds counts filtered worlds,
     * hit counts players on the sealed world, and thrown counts those moved off it.
     */
    public record Outcome(boolean ok, String reason, String display, String world,
                          double damage, int worlds, int hit, int thrown) {}

    /**
     * Called once at start-up; handlers are registered even when the planet mod is absent, and
     * each of them returns early when CosmosPlanets.available() is false.
     */
    public static void register() {
        registerCommands();
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // All in-memory state is reset here, so nothing in these maps survives from one server
            // start to the next.
            flashing.clear();
            appliedLists.clear();
            lastDimension.clear();
            planetCache.clear();
            pendingApply.clear();
            // Every world is queued rather than filtered at once; tickPending filters it
            // APPLY_DELAY_TICKS later.
            for (ServerLevel world : server.m_129785_()) queueApply(world);
        });
        ServerWorldEvents.LOAD.register((server, world) -> queueApply(world));
        // tickPending is registered before watch, so on a tick when a queued world falls due it is
        // filtered before the watch checks lists.
        ServerTickEvents.END_SERVER_TICK.register(PlanetErasure::tickPending);
        ServerTickEvents.END_SERVER_TICK.register(PlanetErasure::watch);
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The dimension is stored before onJoin runs, so the next watch pass sees no change
            // for this player and does not eject them a second time.
            lastDimension.put(handler.f_9743_.m_20148_(), dimensionOf(handler.f_9743_));
            onJoin(handler.f_9743_);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
            lastDimension.remove(handler.f_9743_.m_20148_()));
        // Any respawn refreshes the stored dimension, but onRespawn runs only when alive is false.
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            lastDimension.put(newPlayer.m_20148_(), dimensionOf(newPlayer));
            if (!alive) onRespawn(newPlayer);
        });
        if (!CosmosPlanets.installed()) {
            Addedwhatif.LOGGER.info("[planets] hakai idle (needs cosmos)");
            return;
        }
        Addedwhatif.LOGGER.info("[planets] hakai registered — /awi probe reports the bridge state");
    }

    /**
     * Every /awi subcommand requires permission level 2. hakaiplanet without a power uses
     * SpaceConfig.planetAttackDamage(); power must be at least 0. Suggestions for hakaiplanet come
     * from the overworld's filtered list, and those for planetrevive from the saved seals.
     */
    private static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) ->
            dispatcher.register(Commands.m_82127_("awi")
                .requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("probe")
                    .executes(ctx -> { probe(ctx.getSource()); return 1; }))
                .then(Commands.m_82127_("planets")
                    .executes(ctx -> { listPlanets(ctx.getSource()); return 1; }))
                .then(Commands.m_82127_("lastblast")
                    .executes(ctx -> { lastBlast(ctx.getSource()); return 1; }))
                .then(Commands.m_82127_("hakaiplanet")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                            livingPlanetKeys(ctx.getSource().m_81377_()), b))
                        .executes(ctx -> hakai(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name"),
                            SpaceConfig.planetAttackDamage()))
                        .then(Commands.m_82129_("power", DoubleArgumentType.doubleArg(0))
                            .executes(ctx -> hakai(ctx.getSource(),
                                StringArgumentType.getString(ctx, "name"),
                                DoubleArgumentType.getDouble(ctx, "power"))))))
                .then(Commands.m_82127_("planetrevive")
                    .then(Commands.m_82129_("name", StringArgumentType.word())
                        .suggests((ctx, b) -> SharedSuggestionProvider.m_82970_(
                            erasedKeys(ctx.getSource().m_81377_()), b))
                        .executes(ctx -> revive(ctx.getSource(),
                            StringArgumentType.getString(ctx, "name")))))));
    }

    /**
     * Builds one chat message about the command source's own world, the saved seals and the
     * config, and sends it only to the caller.
     */
    private static void probe(CommandSourceStack src) {
        StringBuilder sb = new StringBuilder("§6AddedWhatIf planet bridge§r");
        sb.append(CosmosPlanets.describe());
        ServerLevel here = src.m_81372_();
        ListTag dp = CosmosPlanets.datapack(here);
        sb.append("\n  §6this world§r (").append(here.m_46472_().m_135782_()).append(")");
        // A null datapack is reported as unreadable, and the planet counts are then left out.
        sb.append("\n    datapack entries: ")
            .append(dp == null ? "§cunreadable§r" : "§f" + dp.size() + "§r");
        if (dp != null) {
            Map<String, Planet> planets = readPlanets(dp);
            sb.append("\n    planets visible: §f").append(planets.size()).append("§r");
            sb.append("\n    names: §7").append(String.join(", ", planets.keySet())).append("§r");
        }
        PlanetHakaiState state = PlanetHakaiState.get(src.m_81377_());
        sb.append("\n  §6erased§r");
        if (state.seals.isEmpty()) sb.append(" §7none§r");
        else state.seals.forEach((key, seal) -> sb.append("\n    §c").append(key)
            .append("§r §7#").append(seal.eventId())
            .append(" — ").append(seal.world().isEmpty() ? "no world to seal" : seal.world())
            .append(", blast ").append(String.format("%.0f", seal.damage()))
            .append(", exit ")
            .append(seal.exitWorld().isEmpty() ? "§cnone§r" : seal.exitWorld()).append("§r"));
        sb.append("\n  §6config§r: damage=")
            .append(String.format("%.0f", SpaceConfig.planetDestructionDamage()))
            .append(" offline=").append(SpaceConfig.blastOfflinePlayers())
            .append(" starless worlds=").append(PlanetConsequences.darkWorlds());
        sb.append("\n  launch from here: ").append(SpaceTravel.canLaunchFrom(
            here.m_46472_().m_135782_().toString()) ? "§ayes§r"
            : "§7no §7(would use the Cosmic Horizons exit)§r");
        String out = sb.toString();
        src.m_288197_(() -> Component.m_237113_(out), false);
    }

    /**
     * Groups the bodies of the caller's world list by system in first-seen order. Erased planets
     * are missing from that list, so they are listed apart from the seals.
     */
    private static void listPlanets(CommandSourceStack src) {
        ListTag dp = CosmosPlanets.datapack(src.m_81372_());
        if (dp == null) {
            src.m_81352_(Component.m_237113_("§cPlanet registry unreachable — run /awi probe."));
            return;
        }
        PlanetHakaiState state = PlanetHakaiState.get(src.m_81377_());
        Map<String, List<Planet>> bySystem = new LinkedHashMap<>();
        for (Planet p : readPlanets(dp).values())
            bySystem.computeIfAbsent(p.system(), k -> new ArrayList<>()).add(p);
        StringBuilder sb = new StringBuilder("§6Cosmic Horizons planets§r");
        for (Map.Entry<String, List<Planet>> e : bySystem.entrySet()) {
            sb.append("\n  §7").append(e.getKey()).append("§r");
            for (Planet p : e.getValue()) {
                sb.append("\n    §a").append(p.key()).append("§r §7— ")
                    .append(p.displayName());
                // Destination shown only for bodies with a travel_to; required damage is shown
                // only for collidable bodies, once for a normal shot and once for a shot from
                // orbit.
                if (!p.travelTo().isEmpty()) sb.append(" → ").append(p.travelTo());
                if (p.collision()) sb.append(" §8(ki: ")
                    .append(String.format("%.0f", PlanetBuster.required(p, false)))
                    .append(", ")
                    .append(String.format("%.0f", PlanetBuster.required(p, true)))
                    .append(" from orbit)");
                sb.append("§r");
            }
        }
        if (!state.seals.isEmpty()) {
            sb.append("\n  §cerased§r");
            state.seals.forEach((key, seal) -> sb.append("\n    §c").append(key)
                .append("§r §7— ").append(seal.display()).append(" [erased]§r"));
        }
        String out = sb.toString();
        src.m_288197_(() -> Component.m_237113_(out), false);
    }

    /** Reports the caller's last ki attack and whether it would pass the
     *  planet-destruction gate under the current config. */
    private static void lastBlast(CommandSourceStack src) {
        // Reports on the calling player's last recorded shot from PlanetBuster; non-player callers
        // get only the bridge line.
        StringBuilder sb = new StringBuilder("§6Last ki attack§r");
        sb.append("\n  DBR bridge: ").append(DbrKiAttack.describe());
        ServerPlayer player = src.m_81373_() instanceof ServerPlayer p ? p : null;
        if (player == null) {
            sb.append("\n  §7Run this as a player — it reports your own last shot.§r");
        } else {
            PlanetBuster.Shot shot = PlanetBuster.lastShot(player);
            if (shot == null) {
                sb.append("\n  §7Nothing recorded yet — throw a ki attack and run this again.§r");
            } else {
                // Age in ticks: the current game time of the player's world minus the tick the
                // shot was stamped with, e.g. 12400 − 12300 = 100 ticks ago.
                long age = player.m_9236_().m_46467_() - shot.atTick();
                sb.append("\n  damage: §f").append(String.format("%.1f", shot.damage())).append("§r")
                    .append("  charge: §f").append(String.format("%.2f", shot.charge())).append("§r")
                    .append("  break mode: ").append(shot.breakMode() ? "§aon§r" : "§7off§r");
                sb.append("\n  thrown in §7").append(shot.world()).append("§r, ")
                    .append(age).append(" ticks ago");
                sb.append("\n  §6outcome§r: ")
                    .append(shot.outcome().startsWith("blocked") ? "§c" : "§a")
                    .append(shot.outcome()).append("§r");

                double bp = DbrKiAttack.battlePower(player);
                // Battle power is printed only when it is above zero.
                if (bp > 0) sb.append("\n  your battle power: §f")
                    .append(String.format("%.1f", bp)).append("§r");

                sb.append("\n  §6vs the gate§r: ");
                if (shot.target().isEmpty()) {
                    sb.append("§7no planet was in reach§r");
                } else {
                    sb.append(shot.target()).append(" needs damage ≥ §f")
                        .append(String.format("%.0f", shot.required())).append("§r");
                }
                sb.append(", charge ≥ §f")
                    .append(String.format("%.2f", SpaceConfig.busterMinCharge()))
                    .append("§r").append(SpaceConfig.busterRequireBreakMode()
                        ? ", break mode on" : "").append(" → ")
                    .append(passes(shot) ? "§apower is enough§r" : "§cpower is short§r");
            }
            // The config summary is printed for any player caller, with or without a recorded
            // shot.
            sb.append("\n  buster enabled: ")
                .append(SpaceConfig.busterEnabled() ? "§ayes§r" : "§cno§r")
                .append("  earth needs: §f")
                .append(String.format("%.0f", SpaceConfig.busterEarthDamage()))
                .append("§r ×(size/900)^")
                .append(String.format("%.1f", SpaceConfig.busterSizeExponent()))
                .append(", ×").append(String.format("%.1f", SpaceConfig.busterOrbitMultiplier()))
                .append(" from orbit  protected: §7")
                .append(SpaceConfig.busterProtected().isEmpty() ? "none"
                    : String.join(", ", SpaceConfig.busterProtected()))
                .append("§r");
        }
        String out = sb.toString();
        src.m_288197_(() -> Component.m_237113_(out), false);
    }

    /** Would the recorded shot have destroyed its target, under current config? */
    private static boolean passes(PlanetBuster.Shot shot) {
        // All four checks must hold. With required 5000, damage 5200, charge 0.8 and a minimum
        // charge of 0.5, the shot passes only if break mode is on or not required.
        return !shot.target().isEmpty()
            && shot.damage() >= shot.required()
            && shot.charge() >= SpaceConfig.busterMinCharge()
            && (!SpaceConfig.busterRequireBreakMode() || shot.breakMode());
    }

    /** Planet keys from the overworld's registry, for command suggestions. */
    private static List<String> livingPlanetKeys(MinecraftServer server) {
        // A null server gives an empty list, which still works as a suggestion list.
        List<String> keys = new ArrayList<>();
        if (server == null) return keys;
        // The overworld's filtered list is used, so erased planets drop out of these suggestions
        // because their replacements carry DEBRIS_MARK.
        keys.addAll(readPlanets(CosmosPlanets.datapack(server.m_129783_())).keySet());
        return keys;
    }

    private static List<String> erasedKeys(MinecraftServer server) {
        // A copy of the seal keys, so the suggestion provider does not hold on to the live map.
        return server == null ? List.of()
            : new ArrayList<>(PlanetHakaiState.get(server).seals.keySet());
    }

    /**
     * Returns 1 and tells the caller and the operators on success; on failure it sends
     * outcome.reason as an error and returns 0.
     */
    private static int hakai(CommandSourceStack src, String name, double attackDamage) {
        Outcome outcome = erase(src.m_81377_(), src.m_81372_(), name, attackDamage);
        if (!outcome.ok()) {
            src.m_81352_(Component.m_237113_("§c" + outcome.reason()));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("§5Hakai.§r §f" + outcome.display()
            + "§r erased across §f" + outcome.worlds() + "§r world(s) for §f"
            + String.format("%.0f", outcome.damage()) + "§r damage. "
            + (outcome.world().isEmpty() ? "§7No landable world to seal.§r"
            : "§7" + outcome.world() + " sealed — " + outcome.hit() + " hit, "
                + outcome.thrown() + " thrown clear.§r")
            + "\n§8Page the projector table back before reopening it."), true);
        return 1;
    }

    /** Erase a planet across every world, leaving no debris. */
    public static Outcome erase(MinecraftServer server, ServerLevel reference,
                                String name, double attackDamage) {
        // With null debris, non-star bodies are removed outright and stars still become remnants.
        return erase(server, reference, name, attackDamage, null);
    }

    /**
     * Erase a planet across every world: record its seal, re-apply the
     * registry filter everywhere, then blast and eject the players standing
     * on its world. The seal is dropped again if no world could be filtered.
     */
    public static Outcome erase(MinecraftServer server, ServerLevel reference,
                                String name, double attackDamage, Debris debris) {
        // Planet lookup and exit lookup use the reference world's list, so the name must be
        // present in that world's system files.
        ListTag dp = CosmosPlanets.datapack(reference);
        if (dp == null)
            return new Outcome(false, "Planet registry unreachable — run /awi probe.", "", "", 0, 0, 0, 0);
        PlanetHakaiState state = PlanetHakaiState.get(server);
        // An erased key keeps its seal until revived, so a second erase of the same name is
        // refused here, before the lookup: the filtered list no longer holds the planet. It does
        // not reach a second event id.
        PlanetHakaiState.Seal sealed = state.seals.get(name);
        if (sealed != null)
            return new Outcome(false, sealed.display() + " is already erased.",
                sealed.display(), sealed.world(), 0, 0, 0, 0);
        Planet planet = readPlanets(dp).get(name);
        if (planet == null)
            return new Outcome(false, "No planet named '" + name + "' — /awi planets lists them.",
                "", "", 0, 0, 0, 0);

        // Blast is the attack damage plus the configured destruction damage, e.g. 500 + 1000 =
        // 1500; the same value is stored in the seal for players who join later.
        double blast = attackDamage + SpaceConfig.planetDestructionDamage();
        // The exit is read from the file attached to the planet's travel_to dimension; without
        // one, exit fields stay "" and 0 and eject can only use a launch.
        Exit exit = readExit(dp, planet.travelTo());
        // claimEventId is called before the rollback check, so a failed erase still uses up an id.
        PlanetHakaiState.Seal seal = new PlanetHakaiState.Seal(
            state.claimEventId(), planet.displayName(), planet.travelTo(), blast,
            exit == null ? "" : exit.world(), exit == null ? 0 : exit.x(),
            exit == null ? 0 : exit.y(), exit == null ? 0 : exit.z(),
            debris != null, debris == null ? "" : debris.world(),
            debris == null ? 0 : debris.x(), debris == null ? 0 : debris.y(),
            debris == null ? 0 : debris.z(), debris == null ? 0 : debris.scale(),
            debris == null ? 0 : debris.seed());
        // The seal must be in state.seals before applyAll, because applyAll builds each world's
        // filter from that map.
        state.seals.put(name, seal);
        state.m_77762_();
        int worlds = applyAll(server);
        // A return of zero means no world could be rebuilt or given the copied list.
        if (worlds == 0) {
            // Nothing was filtered, so the erasure did not happen.
            state.seals.remove(name);
            state.m_77762_();
            return new Outcome(false, "Nothing applied — the registry rebuild failed. See the log.",
                planet.displayName(), planet.travelTo(), blast, 0, 0, 0);
        }

        int hit = 0, thrown = 0;
        // Only players whose current dimension equals the seal's world are hit; when the planet
        // has no travel_to, seal.world() is "" and no dimension id matches it.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!dimensionOf(player).equals(seal.world())) continue;
            hit++;
            // Recording the event id for this player keeps onJoin from dealing the same blast to
            // them again.
            state.record(state.blasted, player.m_20148_(), seal.eventId());
            player.m_5661_(Component.m_237113_("§5" + seal.display() + " is gone."), false);
            player.m_6469_(source(server), (float) blast);
            // Only players still alive after the damage are moved off; thrown stays below hit when
            // someone dies or eject finds no way off.
            if (player.m_6084_() && eject(player, seal)) thrown++;
        }
        Addedwhatif.LOGGER.info("[planets] hakai '{}' event #{} — {} world(s), blast {}, {} hit, {} thrown",
            name, seal.eventId(), worlds, blast, hit, thrown);
        return new Outcome(true, "", seal.display(), seal.world(), blast, worlds, hit, thrown);
    }

    /**
     * Removes the seal first so applyAll rebuilds every list without this planet's edits; an
     * unknown name is an error and returns 0.
     */
    private static int revive(CommandSourceStack src, String name) {
        PlanetHakaiState state = PlanetHakaiState.get(src.m_81377_());
        PlanetHakaiState.Seal seal = state.seals.remove(name);
        if (seal == null) {
            src.m_81352_(Component.m_237113_("§c'" + name + "' is not erased."));
            return 0;
        }
        state.m_77762_();
        state.forgetClosedEvents();
        int worlds = applyAll(src.m_81377_());
        // Debris is cleared only for a seal that was made with a Debris value, using the
        // coordinates, scale and seed stored in it; cleared is only logged.
        int cleared = seal.debris() ? PlanetDebris.clear(src.m_81377_(),
            new Debris(seal.debrisWorld(), seal.debrisX(), seal.debrisY(),
                seal.debrisZ(), seal.debrisScale(), seal.debrisSeed())) : 0;
        src.m_288197_(() -> Component.m_237113_("§b" + seal.display() + "§r restored across §f"
            + worlds + "§r world(s)."), true);
        Addedwhatif.LOGGER.info("[planets] revive '{}' (event #{}) — {} world(s), {} debris block(s) cleared",
            name, seal.eventId(), worlds, cleared);
        return 1;
    }

    /** A player joining on a sealed world gets the blast they missed, once
     *  and only if configured, then is thrown off. */
    private static void onJoin(ServerPlayer player) {
        // sealFor looks up a seal by dimension id, so only players logging in on a sealed world
        // are affected.
        PlanetHakaiState state = PlanetHakaiState.get(player.m_20194_());
        PlanetHakaiState.Seal seal = state.sealFor(dimensionOf(player));
        if (seal == null) return;
        // The blast is dealt once per player per event id, and only when blastOfflinePlayers is
        // on; ejection below does not depend on that setting.
        if (SpaceConfig.blastOfflinePlayers()
            && !state.hasTaken(state.blasted, player.m_20148_(), seal.eventId())) {
            state.record(state.blasted, player.m_20148_(), seal.eventId());
            player.m_5661_(Component.m_237113_("§5" + seal.display()
                + " was destroyed while you were away."), false);
            player.m_6469_(source(player.m_20194_()), (float) seal.damage());
        }
        // A player killed by the blast is not moved; they go through onRespawn instead.
        if (player.m_6084_()) eject(player, seal);
    }

    /** A player respawning on a sealed world is moved to the overworld
     *  spawn, or thrown off if the overworld is sealed too. */
    private static void onRespawn(ServerPlayer player) {
        // Runs only for respawns after death, with the player already placed in their respawn
        // world.
        PlanetHakaiState state = PlanetHakaiState.get(player.m_20194_());
        PlanetHakaiState.Seal seal = state.sealFor(dimensionOf(player));
        if (seal == null) return;
        player.m_5661_(Component.m_237113_("§7Your bed is on " + seal.display()
            + ", which is gone. It will work again if " + seal.display()
            + " is ever restored."), false);
        ServerLevel overworld = player.m_20194_().m_129783_();
        // If the overworld is itself sealed, the spawn there is no landing place either, so the
        // player is ejected from where they stand.
        if (state.sealFor(overworld.m_46472_().m_135782_().toString()) != null) {
            eject(player, seal);
            return;
        }
        BlockPos spawn = overworld.m_220360_();
        // Fetches the chunk holding the spawn before the height is read; block x 100 shifts right
        // by 4 to chunk 6.
        overworld.m_6325_(spawn.m_123341_() >> 4, spawn.m_123343_() >> 4);
        // The top motion-blocking, non-leaf height gives a y at the surface, and the +0.5 offsets
        // centre the player in the block.
        int y = overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
            spawn.m_123341_(), spawn.m_123343_());
        player.m_8999_(overworld, spawn.m_123341_() + 0.5, y, spawn.m_123343_() + 0.5,
            player.m_146908_(), player.m_146909_());
    }

    /**
     * Throw a player off a sealed world: armed and lifted to EJECT_Y if the
     * world allows a launch, otherwise moved to the world's atmospheric
     * exit. Returns false when neither is available.
     */
    private static boolean eject(ServerPlayer player, PlanetHakaiState.Seal seal) {
        // A launch is tried before the atmospheric exit, so the exit stored in the seal is only
        // used from worlds where SpaceTravel refuses a launch.
        String from = dimensionOf(player);
        if (SpaceTravel.canLaunchFrom(from)) {
            SpaceTravel.arm(player);
            // The player keeps their x, z, yaw and pitch and is moved only in height, within their
            // current world.
            player.m_8999_(player.m_284548_(), player.m_20185_(), EJECT_Y,
                player.m_20189_(), player.m_146908_(), player.m_146909_());
            return true;
        }
        if (seal.exitWorld().isEmpty()) {
            Addedwhatif.LOGGER.warn("[planets] no way off {} for {} — no launch target and no atmospheric exit",
                from, player.m_36316_().getName());
            return false;
        }
        // The exit world id is turned into a dimension key; a world that is not loaded gives null
        // and the player stays put.
        ServerLevel target = player.m_20194_().m_129880_(ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation(seal.exitWorld())));
        if (target == null) {
            Addedwhatif.LOGGER.warn("[planets] exit world {} is not loaded", seal.exitWorld());
            return false;
        }
        // Exit coordinates come from the seal, so they are the values read when the planet was
        // erased, not a fresh read.
        player.m_8999_(target, seal.exitX(), seal.exitY(), seal.exitZ(),
            player.m_146908_(), player.m_146909_());
        return true;
    }

    /**
     * Every WATCH_INTERVAL ticks: re-applies the filter if a registry was
     * rebuilt behind our back, and throws off players who changed dimension
     * onto a sealed world.
     */
    private static void watch(MinecraftServer server) {
        // The clock is bumped on every tick, and the rest runs on every tenth call only.
        if (++watchClock % WATCH_INTERVAL != 0) return;
        if (!CosmosPlanets.available()) return;
        PlanetHakaiState state = PlanetHakaiState.get(server);

        // The reset check runs only while some seal or flash is active; with neither, a fresh list
        // needs no filtering.
        if ((!state.seals.isEmpty() || !flashing.isEmpty())
            && registryWasReset(server)) {
            int worlds = applyAll(server);
            Addedwhatif.LOGGER.info("[planets] Cosmic Horizons rebuilt the planet registry — erasures re-applied to {} world(s)", worlds);
        }
        // Iterates a copy of the player list, since eject may move players to other worlds while
        // the loop runs.
        for (ServerPlayer player : List.copyOf(server.m_6846_().m_11314_())) {
            String dim = dimensionOf(player);
            // put returns the previous dimension; a player with no entry yet, or one who has not
            // moved, is only recorded.
            String last = lastDimension.put(player.m_20148_(), dim);
            if (last == null || last.equals(dim)) continue;
            PlanetHakaiState.Seal seal = state.sealFor(dim);
            // Arriving on an unsealed world needs nothing; only a move onto a sealed dimension
            // triggers ejection.
            if (seal == null) continue;
            player.m_5661_(Component.m_237113_("§7" + seal.display()
                + " is gone — there is nothing left to land on."), false);
            eject(player, seal);
            Addedwhatif.LOGGER.info("[planets] {} arrived on sealed {} — thrown clear",
                player.m_36316_().getName(), dim);
        }
    }

    /**
     * Compares object identity, not contents: any list object other than the one stored in
     * appliedLists counts as a reset, even if its entries are the same.
     */
    private static boolean registryWasReset(MinecraftServer server) {
        for (ServerLevel world : server.m_129785_()) {
            ListTag mine = appliedLists.get(world);
            // Worlds never filtered, or still waiting in pendingApply, are skipped so a queued
            // world does not trigger a full re-apply early.
            if (mine == null || pendingApply.containsKey(world)) continue;
            ListTag current = CosmosPlanets.datapack(world);
            if (current != null && current != mine) return true;
        }
        return false;
    }

    private static void queueApply(ServerLevel world) {
        // Re-queueing a world that is already queued restarts its countdown at APPLY_DELAY_TICKS.
        if (world == null || !CosmosPlanets.available()) return;
        pendingApply.put(world, APPLY_DELAY_TICKS);
    }

    private static void tickPending(MinecraftServer server) {
        if (pendingApply.isEmpty()) return;
        PlanetHakaiState state = PlanetHakaiState.get(server);
        // Each world counts down once per tick; with a delay of 40 it is filtered on the 40th tick
        // after queueing and then removed from the map.
        pendingApply.entrySet().removeIf(entry -> {
            int remaining = entry.getValue() - 1;
            if (remaining > 0) { entry.setValue(remaining); return false; }
            applyTo(entry.getKey(), state);
            return true;
        });
    }

    /** Apply across every world. Only the first world whose registry
     *  rebuilds is rebuilt from resources; the others get a filtered copy
     *  of its pristine list. Returns the number of worlds applied. */
    private static int applyAll(MinecraftServer server) {
        // The first world that rebuilds supplies the pristine list; later worlds are not rebuilt
        // themselves but get a copy of it, so all worlds end up filtered from the same source.
        if (server == null || !CosmosPlanets.available()) return 0;
        PlanetHakaiState state = PlanetHakaiState.get(server);
        ListTag pristine = null;
        int applied = 0;
        for (ServerLevel world : server.m_129785_()) {
            if (pristine == null) {
                // The memo is dropped before any change, including for worlds that fail below, so
                // planetsIn re-reads the list afterwards.
                planetCache.remove(world);
                if (!CosmosPlanets.rebuildFromResources(world)) continue;
                ListTag fresh = CosmosPlanets.datapack(world);
                if (fresh == null || fresh.isEmpty()) continue;
                // The copy is taken before erase edits fresh in place, so pristine stays
                // unfiltered for PlanetConsequences and for the copies handed to later worlds.
                pristine = fresh.m_6426_();
                appliedLists.put(world, fresh);
                PlanetConsequences.update(server, pristine, state.seals.keySet());
                // rederive and sync run only when an entry changed; this world counts as applied
                // either way.
                if (erase(fresh, state.seals, flashing) > 0) {
                    CosmosPlanets.rederive(world);
                    CosmosPlanets.sync(world);
                }
                applied++;
            } else {
                planetCache.remove(world);
                // Each world gets its own copy, because erase edits the list it is given in place.
                ListTag copy = pristine.m_6426_();
                if (!CosmosPlanets.setDatapack(world, copy)) continue;
                appliedLists.put(world, copy);
                erase(copy, state.seals, flashing);
                // A later world counts only when rederive succeeds, though sync runs whether or
                // not it did.
                if (CosmosPlanets.rederive(world)) applied++;
                CosmosPlanets.sync(world);
            }
        }
        return applied;
    }

    /**
     * Filters one world from its own freshly rebuilt list, unlike applyAll, which copies one
     * world's list to the rest. Returns false when the rebuild fails, the list is empty while
     * filtering is needed, or rederive fails.
     */
    private static boolean applyTo(ServerLevel world, PlanetHakaiState state) {
        planetCache.remove(world);
        if (!CosmosPlanets.rebuildFromResources(world)) return false;
        ListTag dp = CosmosPlanets.datapack(world);
        if (dp != null) {
            // The fresh list is stored before any early return, so watch does not mistake this
            // rebuild for a reset.
            appliedLists.put(world, dp);
            PlanetConsequences.update(world.m_7654_(), dp, state.seals.keySet());
        }
        // With no seals and no flashes, the rebuilt list is already correct and is left as it is.
        if (state.seals.isEmpty() && flashing.isEmpty()) return true;
        if (dp == null || dp.isEmpty()) {
            Addedwhatif.LOGGER.warn("[planets] refusing to filter an empty registry in {}",
                world.m_46472_().m_135782_());
            return false;
        }
        int edits = erase(dp, state.seals, flashing);
        // No matching entries means nothing to re-derive or send, which still counts as success.
        if (edits == 0) return true;
        boolean ok = CosmosPlanets.rederive(world);
        CosmosPlanets.sync(world);
        return ok;
    }

    // ------------------------------------------------------------------
    // Registry surgery
    // ------------------------------------------------------------------

    /** Filters one registry list in place. Returns the number of entries changed. */
    static int erase(ListTag datapack, Map<String, PlanetHakaiState.Seal> seals, Set<String> flash) {
        // Each list entry is one JSON file as a string. Changed files are written back into the
        // same slot, so the list object stays the same one stored in appliedLists.
        if (seals.isEmpty() && flash.isEmpty()) return 0;
        Set<String> names = seals.keySet();
        Map<String, Planet> bodies = readPlanets(datapack);
        Map<String, String> worldSystems = new HashMap<>();
        // Maps each landable dimension to the system of the body that travels to it, so a file's
        // sky section can tell which system's bodies it shows.
        for (Planet p : bodies.values())
            if (!p.travelTo().isEmpty()) worldSystems.put(p.travelTo(), p.system());
        int edited = 0;

        for (int i = 0; i < datapack.size(); i++) {
            JsonObject file = parse(datapack.m_128778_(i));
            if (file == null) continue;
            // The dimension is read under the key attached_dimention_id as the files spell it; a
            // file without it gets "", which matches no travel_to in worldSystems.
            String dimension = file.has("attached_dimention_id")
                ? file.get("attached_dimention_id").getAsString() : "";
            boolean changed = false;

            if (file.get("planet_data") instanceof JsonObject planets) {
                // Collision is checked before the edits so the anchor is added only to lists that
                // had a collidable body and lost all of them here.
                boolean hadCollidable = anyCollidable(planets);
                for (String name : names) {
                    if (!(planets.get(name) instanceof JsonObject body)) continue;
                    // Stars always become remnants, whatever the seal's debris flag; other bodies
                    // become a wreck only when the seal has debris.
                    if (isStar(body)) planets.add(name, remnantBody(body));
                    else if (seals.get(name).debris())
                        planets.add(name, debrisBody(body));
                    else planets.remove(name);
                    changed = true;
                }
                // Planets being destroyed are drawn as flashes without
                // collision; if that leaves nothing collidable, add an anchor.
                for (String name : flash) {
                    // A name that is both sealed and flashing gets the erased treatment above and
                    // is not flashed.
                    if (names.contains(name)) continue;
                    if (!(planets.get(name) instanceof JsonObject body)) continue;
                    planets.add(name, flashBody(body)); changed = true;
                }
                // For example, a system whose only collidable body is sealed without debris loses
                // it, so ANCHOR_KEY is added with collision on.
                if (hadCollidable && !anyCollidable(planets)) {
                    planets.add(ANCHOR_KEY, anchorBody()); changed = true;
                }
            }
            if (file.get("gui_data") instanceof JsonObject gui) {
                for (Map.Entry<String, JsonElement> system : gui.entrySet()) {
                    if (!(system.getValue() instanceof JsonObject sys)) continue;
                    if (!(sys.get("object_data") instanceof JsonObject objects)) continue;
                    // Erased names are removed from every system's catalogue entries, including
                    // stars that stay in the sky as remnants.
                    for (String name : names)
                        if (objects.has(name)) { objects.remove(name); changed = true; }
                }
            }
            if (file.get("sky_data") instanceof JsonObject sky) {
                String system = worldSystems.get(dimension);
                for (String name : names) {
                    // A disc is removed only in the sky of a dimension in the body's own system,
                    // and never from the sky of the body's own travel_to world.
                    if (!inSkyOf(bodies.get(name), dimension, system)) continue;
                    for (String key : skyKeys(name))
                        if (sky.has(key)) { sky.remove(key); changed = true; }
                }
                // Flashing sky discs are redrawn bright, unphased and larger.
                if (SpaceConfig.skyFlash()) {
                    for (String name : flash) {
                        if (names.contains(name)
                            || !inSkyOf(bodies.get(name), dimension, system)) continue;
                        for (String key : skyKeys(name)) {
                            if (sky.get(key) instanceof JsonObject disc) {
                                sky.add(key, flashSky(disc)); changed = true;
                            }
                        }
                    }
                }
            }
            // Reserialising the object writes the whole file back, so even an unchanged part of a
            // changed file is written in Gson's compact form.
            if (changed) { datapack.set(i, StringTag.m_129297_(file.toString())); edited++; }
        }
        return edited;
    }

    /** Every body this registry holds, keyed by its datapack name. */
    static Map<String, Planet> readPlanets(ListTag datapack) {
        // A null list gives an empty map. When two files share a key, the later value replaces the
        // earlier one but keeps the first one's position in the map.
        Map<String, Planet> out = new LinkedHashMap<>();
        if (datapack == null) return out;
        for (int i = 0; i < datapack.size(); i++) {
            JsonObject file = parse(datapack.m_128778_(i));
            if (file == null || !(file.get("planet_data") instanceof JsonObject planets)) continue;
            String system = file.has("attached_dimention_id")
                ? file.get("attached_dimention_id").getAsString() : "?";
            for (Map.Entry<String, JsonElement> e : planets.entrySet()) {
                if (!(e.getValue() instanceof JsonObject body)) continue;
                // Skipping marked entries keeps remnants, wrecks and the anchor out of every
                // result, which is how erased planets vanish from command suggestions and
                // planetOwning.
                if (body.has(DEBRIS_MARK)) continue; // entries this mod authored
                out.put(e.getKey(), new Planet(e.getKey(),
                    body.has("object_name") ? body.get("object_name").getAsString() : e.getKey(),
                    body.has("travel_to") ? body.get("travel_to").getAsString() : "",
                    system,
                    body.has("x") ? body.get("x").getAsDouble() : 0,
                    body.has("y") ? body.get("y").getAsDouble() : 0,
                    body.has("z") ? body.get("z").getAsDouble() : 0,
                    body.has("scale") ? body.get("scale").getAsDouble() : 0,
                    body.has("collision") && body.get("collision").getAsBoolean()));
            }
        }
        return out;
    }

    /**
     * Returns null if there is no file for the world, if the first matching file has no
     * atmospheric_data or no travel_to in it; a later file for the same world is not looked at.
     */
    private static Exit readExit(ListTag datapack, String worldId) {
        if (datapack == null || worldId == null || worldId.isEmpty()) return null;
        for (int i = 0; i < datapack.size(); i++) {
            JsonObject file = parse(datapack.m_128778_(i));
            if (file == null || !file.has("attached_dimention_id")
                || !worldId.equals(file.get("attached_dimention_id").getAsString())) continue;
            if (!(file.get("dimensional_data") instanceof JsonObject dim)
                || !(dim.get("atmospheric_data") instanceof JsonObject atm)) return null;
            if (!atm.has("travel_to")) return null;
            return new Exit(atm.get("travel_to").getAsString(),
                atm.has("origin_x") ? atm.get("origin_x").getAsDouble() : 0,
                atm.has("origin_y") ? atm.get("origin_y").getAsDouble() : 0,
                atm.has("origin_z") ? atm.get("origin_z").getAsDouble() : 0);
        }
        return null;
    }

    /**
     * Destination world id and coordinates copied into the seal for eject.
     */
    private record Exit(String world, double x, double y, double z) {}

    /**
     * A new DamageSource is built on each call from the server's registry, using the
     * PLANET_DESTRUCTION key.
     */
    private static DamageSource source(MinecraftServer server) {
        return new DamageSource(server.m_206579_()
            .m_175515_(Registries.f_268580_).m_246971_(PLANET_DESTRUCTION));
    }

    /**
     * Full dimension id as a string, the same form used for seal worlds, lastDimension and
     * travel_to comparisons.
     */
    private static String dimensionOf(ServerPlayer player) {
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    // ------------------------------------------------------------------
    // Transient flash — not persisted
    // ------------------------------------------------------------------

    /** Mark a planet as flashing (drawn bright with no collision), or
     *  restore it. Re-applies every world when the set changes. */
    public static void setFlashing(MinecraftServer server, String key, boolean on) {
        // Set.add or Set.remove returns false when nothing changes, so repeated calls with the
        // same value do not rebuild the registry.
        boolean changed = on ? flashing.add(key) : flashing.remove(key);
        if (changed && server != null) applyAll(server);
    }

    /** Drop the flash without re-applying the registry. */
    public static void clearFlashing(String key) { flashing.remove(key); }

    /** Re-apply erasures and flashes to every world. */
    public static int refresh(MinecraftServer server) {
        // Returns the number of worlds applied, the same count that erase and revive report.
        return applyAll(server);
    }

    // ------------------------------------------------------------------
    // Registry editing primitives
    // ------------------------------------------------------------------

    /** Texture id of the debris core (also used by the anchor). */
    private static final String DEBRIS_CORE_MESH = "addedwhatif_debris_core";
    /** Texture id of the debris ring. */
    private static final String DEBRIS_RING_MESH = "addedwhatif_debris_ring";

    /**
     * The wreck left after a destruction: a small non-collidable core at
     * the planet's position, ringed by a broad ring.
     */
    private static JsonObject debrisBody(JsonObject body) {
        // Missing numbers fall back to defaults through number(): scale 100 and 0 for every
        // position and angle. A scale of 100 gives a core of 25, a ring radius of 100 and a ring
        // span of 240.
        double scale = number(body, "scale", 100);
        JsonObject out = new JsonObject();
        // Only the name, position, angles and scale are carried over; everything else about the
        // body is replaced, and the entry is marked so readPlanets skips it.
        out.addProperty("object_name",
            (body.has("object_name") ? body.get("object_name").getAsString() : "Planet") + " Debris");
        for (String axis : new String[]{"x", "y", "z", "yaw", "pitch", "roll"})
            out.addProperty(axis, number(body, axis, 0));
        out.addProperty("scale", scale * DEBRIS_CORE_SCALE);
        out.addProperty("texture_id", DEBRIS_CORE_MESH);
        out.addProperty("collision", false);
        out.addProperty("opaque", true);
        out.addProperty("glowing", false);
        out.addProperty("ringed", true);
        JsonObject ring = new JsonObject();
        ring.addProperty("texture_id", DEBRIS_RING_MESH);
        ring.addProperty("radius", scale * DEBRIS_RING_RADIUS);
        ring.addProperty("scale_radius", scale * DEBRIS_RING_SPAN);
        ring.addProperty("flip_y", true);
        ring.addProperty("flip_x", false);
        ring.addProperty("flip_z", false);
        JsonObject rings = new JsonObject();
        rings.add("ring1", ring);
        out.add("ring_data", rings);
        out.addProperty(DEBRIS_MARK, true);
        return out;
    }

    /** The flash frame: the planet redrawn bright and larger at its own
     *  position, with no texture, rings, clouds or collision. */
    private static JsonObject flashBody(JsonObject body) {
        // Starts from a deep copy so the flash keeps the body's travel_to and other fields; being
        // unmarked, it still shows up in readPlanets, with collision off. A scale of 100 draws at
        // 130.
        JsonObject out = body.deepCopy();
        out.addProperty("scale", number(body, "scale", 100) * FLASH_SCALE);
        out.addProperty("texture_id", "none");
        out.addProperty("glowing", true);
        out.addProperty("collision", false);
        out.addProperty("ringed", false);
        // A fixed layer of 64 is set for every flash frame, whatever the body's own layer was.
        out.addProperty("layer", 64);
        out.remove("cloud_data");
        out.remove("atmosphere_color");
        out.remove("ring_data");
        out.remove("inverse_texture_id");
        out.add("core_color", rgb(255, 236, 200));
        out.add("bloom_color", rgb(64, 20, 4));
        return out;
    }

    /** A star's remnant — the same position, much smaller, dim red. */
    private static JsonObject remnantBody(JsonObject body) {
        // Only position, angles and the body's layer carry over. A star of scale 100 leaves a
        // remnant of scale 3, and a missing layer defaults to 64.
        JsonObject out = new JsonObject();
        out.addProperty("object_name",
            (body.has("object_name") ? body.get("object_name").getAsString() : "Star") + " Remnant");
        for (String axis : new String[]{"x", "y", "z", "yaw", "pitch", "roll"})
            out.addProperty(axis, number(body, axis, 0));
        out.addProperty("scale", number(body, "scale", 100) * REMNANT_SCALE);
        out.addProperty("texture_id", "none");
        out.addProperty("collision", false);
        out.addProperty("glowing", true);
        out.addProperty("ringed", false);
        out.addProperty("layer", (int) number(body, "layer", 64));
        out.add("core_color", rgb(255, 150, 120));
        out.add("bloom_color", rgb(48, 8, 4));
        out.addProperty(DEBRIS_MARK, true);
        return out;
    }

    /** True if any body still has collision switched on. */
    private static boolean anyCollidable(JsonObject planets) {
        // Entries that are not objects are ignored; a body without a collision key counts as not
        // collidable.
        for (Map.Entry<String, JsonElement> e : planets.entrySet()) {
            if (!(e.getValue() instanceof JsonObject body)) continue;
            if (body.has("collision") && body.get("collision").getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Fixed key, so each pass puts at most one anchor into a planet list.
     */
    private static final String ANCHOR_KEY = "addedwhatif_anchor";
    /** Far below any world, so the anchor is never reached or seen. */
    private static final double ANCHOR_Y = -1_000_000;

    /** A small collidable body, added to a planet list that would
     *  otherwise have no collidable body left. */
    private static JsonObject anchorBody() {
        // Marked with DEBRIS_MARK so readPlanets never lists it, and placed at ANCHOR_Y with scale
        // 1 and collision on.
        JsonObject out = new JsonObject();
        out.addProperty("object_name", "");
        out.addProperty("x", 0.0); out.addProperty("y", ANCHOR_Y); out.addProperty("z", 0.0);
        out.addProperty("yaw", 0.0); out.addProperty("pitch", 0.0); out.addProperty("roll", 0.0);
        out.addProperty("scale", 1.0);
        out.addProperty("texture_id", DEBRIS_CORE_MESH);
        out.addProperty("collision", true);
        out.addProperty("opaque", false);
        out.addProperty("glowing", false);
        out.addProperty("ringed", false);
        out.addProperty(DEBRIS_MARK, true);
        return out;
    }

    /** Whether the body shows in this dimension's sky: it belongs to the
     *  dimension's system and is not the dimension itself. */
    private static boolean inSkyOf(Planet body, String dimension, String system) {
        // A null body, for instance a name not in this list, or a null system, for a dimension no
        // body travels to, both give false, so nothing is removed.
        return body != null && system != null && system.equals(body.system())
            && !dimension.equals(body.travelTo());
    }

    /**
     * The planet's own key always comes first, followed by any aliases; e.g. "j1407b" gives
     * ["j1407b", "jb"], and a name with no alias gives just itself.
     */
    private static List<String> skyKeys(String name) {
        List<String> keys = new ArrayList<>();
        keys.add(name);
        keys.addAll(SKY_ALIASES.getOrDefault(name, List.of()));
        return keys;
    }

    /** A sky disc redrawn bright: untextured, unphased and larger. */
    private static JsonObject flashSky(JsonObject disc) {
        // Deep copy of the disc with texture and atmosphere fields removed and a bright core; a
        // missing scale defaults to 0.1, which draws at 0.25.
        JsonObject out = disc.deepCopy();
        out.remove("texture_id");
        out.remove("inverse_texture_id");
        out.remove("cloud_data");
        out.remove("atmosphere_color");
        out.addProperty("phased", false);
        out.addProperty("scale", number(disc, "scale", 0.1) * SKY_FLASH_SCALE);
        out.add("core_color", rgb(255, 236, 200));
        out.add("bloom_color", rgb(64, 20, 4));
        return out;
    }

    /** A body the parser renders as a star: it glows with a non-black core colour. */
    static boolean isStar(JsonObject body) {
        // Both checks must pass: glowing set to true and a core_color object. A core of r 0, g 0,
        // b 0 is not a star, so such a body is removed or wrecked rather than left as a remnant.
        if (!body.has("glowing") || !body.get("glowing").getAsBoolean()) return false;
        if (!(body.get("core_color") instanceof JsonObject core)) return false;
        return number(core, "r", 0) != 0 || number(core, "g", 0) != 0
            || number(core, "b", 0) != 0;
    }

    /**
     * Builds a colour object with r, g and b keys, the layout that isStar reads back.
     */
    private static JsonObject rgb(int r, int g, int b) {
        JsonObject o = new JsonObject();
        o.addProperty("r", r); o.addProperty("g", g); o.addProperty("b", b);
        return o;
    }

    /**
     * A missing key gives def, and so does any value that cannot be read as a number, since every
     * Throwable is caught here.
     */
    private static double number(JsonObject o, String key, double def) {
        try { return o.has(key) ? o.get(key).getAsDouble() : def; }
        catch (Throwable t) { return def; }
    }

    /**
     * Malformed JSON or JSON whose top level is not an object gives null, and every caller skips
     * that entry.
     */
    static JsonObject parse(String json) {
        try { return JsonParser.parseString(json) instanceof JsonObject o ? o : null; }
        catch (Throwable t) { return null; }
    }
}
