// Stand-in for net.minecraft.server.MinecraftServer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.village.VillagerTradesEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The integrated server: its registries (the built-in ones and the damage types that data
 * defines), its levels (overworld, nether, end and every dimension in data), players, scoreboard,
 * game rules and commands. It ticks when its owner says so; work handed to {@link #execute} runs at
 * the start of the next tick.
 */
public class MinecraftServer implements Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");

    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Scoreboard scoreboard = new Scoreboard();
    private final GameRules gameRules = new GameRules();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private Commands commands;
    private int tickCount;

    public MinecraftServer() {
        registryAccess.add(loadDamageTypes());
        Map<ResourceLocation, DimensionType> types = dimensionTypes();
        addLevel(Level.f_46428_, types.get(new ResourceLocation("overworld")));
        addLevel(Level.f_46429_, types.get(new ResourceLocation("the_nether")));
        addLevel(Level.f_46430_, types.get(new ResourceLocation("the_end")));
        RegistryDataLoader.find("dimension").forEach((id, json) -> {
            DimensionType type = types.get(new ResourceLocation(json.get("type").getAsString()));
            if (type == null) {
                throw new IllegalStateException("dimension " + id + " names an unknown dimension type " + json.get("type"));
            }
            addLevel(ResourceKey.m_135785_(Registries.f_256858_, id), type);
        });
    }

    private void addLevel(ResourceKey<Level> key, DimensionType type) {
        levels.put(key, new ServerLevel(this, key, type));
    }

    /** The game's own damage types, then those of data; tag files put them in tags. */
    private static MappedRegistry<DamageType> loadDamageTypes() {
        MappedRegistry<DamageType> registry = new MappedRegistry<>(Registries.f_268580_, null);
        // Only five of the game's damage types are registered here, each with exhaustion 0 and its
        // own id as message id; the game registers dozens more, and some differ, e.g.
        // player_attack has message id "player" and exhaustion 0.1.
        for (String id : List.of("player_attack", "freeze", "generic", "out_of_world", "generic_kill")) {
            registry.register(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation(id)), new DamageType(id, 0.0F));
        }
        RegistryDataLoader.find("damage_type").forEach((id, json) -> registry.register(
                ResourceKey.m_135785_(Registries.f_268580_, id),
                new DamageType(json.get("message_id").getAsString(), json.get("exhaustion").getAsFloat())));
        Map<ResourceLocation, JsonObject> tags = new LinkedHashMap<>();
        tags.put(new ResourceLocation("bypasses_invulnerability"),
                tagFile("minecraft:out_of_world", "minecraft:generic_kill"));
        RegistryDataLoader.find("tags/damage_type").forEach((id, json) -> {
            JsonObject merged = tags.computeIfAbsent(id, k -> tagFile());
            merged.getAsJsonArray("values").addAll(json.getAsJsonArray("values"));
        });
        tags.forEach((tagId, json) -> {
            TagKey<DamageType> tag = TagKey.m_203882_(Registries.f_268580_, tagId);
            for (JsonElement value : json.getAsJsonArray("values")) {
                ResourceLocation entry = new ResourceLocation(value.getAsString());
                Holder.Reference<DamageType> holder = registry.m_203636_(ResourceKey.m_135785_(Registries.f_268580_, entry))
                        .orElseThrow(() -> new IllegalStateException("tag " + tagId + " names an unknown damage type " + entry));
                holder.bindTag(tag);
            }
        });
        return registry;
    }

    /** The game's three dimension types, then those of data. */
    private static Map<ResourceLocation, DimensionType> dimensionTypes() {
        Map<ResourceLocation, DimensionType> types = new LinkedHashMap<>();
        types.put(new ResourceLocation("overworld"), new DimensionType(OptionalLong.empty(), -64, 384, new ResourceLocation("overworld")));
        types.put(new ResourceLocation("the_nether"), new DimensionType(OptionalLong.of(18000L), 0, 256, new ResourceLocation("the_nether")));
        types.put(new ResourceLocation("the_end"), new DimensionType(OptionalLong.of(6000L), 0, 256, new ResourceLocation("the_end")));
        RegistryDataLoader.find("dimension_type").forEach((id, json) -> types.put(id, new DimensionType(
                json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                json.get("min_y").getAsInt(), json.get("height").getAsInt(),
                new ResourceLocation(json.has("effects") ? json.get("effects").getAsString() : "overworld"))));
        return types;
    }

    /** A tag file's body with the given values. */
    private static JsonObject tagFile(String... values) {
        JsonObject json = new JsonObject();
        JsonArray array = new JsonArray();
        for (String v : values) {
            array.add(v);
        }
        json.add("values", array);
        return json;
    }

    /**
     * Starts the server as the game does: the command tree is built (Forge's RegisterCommandsEvent),
     * each level is loaded (LevelEvent.Load), the villager trades are collected (VillagerTradesEvent
     * per profession), then Forge's starting and started events are posted.
     */
    public void start() {
        commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {});
        for (ServerLevel level : levels.values()) {
            MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        }
        VillagerTrades.f_35627_.clear();
        for (VillagerProfession profession : BuiltInRegistries.f_256735_) {
            Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
            for (int level = 1; level <= 5; level++) {
                // Every trade level of every profession starts with an empty list, so handlers see
                // none of the game's own trades; Forge instead fills this event with the game's
                // default trades for that profession.
                trades.put(level, new ArrayList<>());
            }
            MinecraftForge.EVENT_BUS.post(new VillagerTradesEvent(trades, profession));
            VillagerTrades.f_35627_.put(profession, trades);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** Runs the task at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // The task is always queued, even when this is called during a tick; the game's server
        // runs the task at once when it is called on the server thread.
        tasks.add(task);
    }

    /** One tick: Forge's START tick event, queued work, every level, then Forge's END tick event. */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(
                net.minecraftforge.event.TickEvent.Phase.START, this));
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            // hasTimeLeft is ignored and each level ticks without it; the game passes it on to
            // every level's tick.
            level.m_8793_();
        }
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(
                net.minecraftforge.event.TickEvent.Phase.END, this));
    }

    /** Logs every player out. */
    public void m_7570_(boolean wait) {
        // The wait argument is ignored and no thread is stopped; in the game this call halts the
        // server loop and, when wait is true, waits for the server thread to end.
        for (var player : new ArrayList<>(playerList.m_11314_())) {
            playerList.m_11286_(player);
        }
    }

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public RegistryAccess m_206579_() {
        return registryAccess;
    }

    public Scoreboard m_129896_() {
        return scoreboard;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public Commands m_129892_() {
        return commands;
    }

    public int m_7022_() {
        return 4;
    }

    public int m_129944_(GameProfile profile) {
        return playerList.permissionLevel(profile);
    }

    /** A message to the server itself goes to its log. */
    public void m_213846_(Component message) {
        LOGGER.info(message.getString());
    }
}
