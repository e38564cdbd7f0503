// Stand-in for net.minecraft.client.main.Main (Minecraft 1.20.1 with Forge), written from this mod's calls.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The start of the game with Forge, single player: it loads the mods that mods.toml files on the
 * class path declare, builds the integrated server, logs one player in (an operator, level 4) on
 * both sides and then ticks 20 times a second. Each line of standard input is a command typed by
 * that player ({@code /} optional), or {@code key|hold|release <mapping>} for the keyboard; every
 * message the player receives is printed. End of input logs out and stops.
 *
 * <p>Its public methods do the host's part for tests: start, join another player, run a command as
 * a player, tick, post an event.
 */
public final class Main {
    private static final Pattern FORMATTING = Pattern.compile("§.");
    /** What each creative tab shows, as its build event filled it. */
    private static final Map<ResourceKey<CreativeModeTab>, List<ItemStack>> TABS = new LinkedHashMap<>();

    private final Minecraft client;
    private final MinecraftServer server;
    private final ServerPlayer player;
    private int printedServer;
    private int printedClient;

    private Main(Minecraft client, MinecraftServer server, ServerPlayer player) {
        this.client = client;
        this.server = server;
        this.player = player;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        Path gameDir = Paths.get(args.length >= 2 && args[0].equals("--gameDir") ? args[1] : "run");
        Main game = start(gameDir, null);
        game.runInput(System.in, System.out);
    }

    /**
     * Starts the game in that folder. {@code onlyMods}, when not null, narrows the loaded mods to
     * those ids; otherwise every mod whose mods.toml is on the class path loads, but for the stand-in
     * mods whose declaration says {@code onlyWhenNamed = true}.
     */
    public static Main start(Path gameDir, List<String> onlyMods) {
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.dist = Dist.CLIENT;
        List<IModInfo> mods = new ArrayList<>();
        Map<String, Path> roots = new LinkedHashMap<>();
        for (ModsToml.Entry entry : ModsToml.read()) {
            if (onlyMods == null ? !entry.onlyWhenNamed() : onlyMods.contains(entry.modId())) {
                mods.add(IModInfo.of(entry.modId(), entry.version()));
                roots.put(entry.modId(), entry.root());
            }
        }
        ModList.setLoadedMods(mods.stream().map(ModContainer::new).toList());

        Minecraft client = new Minecraft();
        for (Map.Entry<String, Path> mod : roots.entrySet()) {
            Class<?> modClass = findModClass(mod.getValue(), mod.getKey());
            if (modClass != null) {
                postModBusEvents(FMLJavaModLoadingContext.construct(modClass).getModEventBus(), client);
            }
        }

        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerPlayer player = login(server, "Dev", true);
        Main started = new Main(client, server, player);
        ServerLevel level = player.m_284548_();
        ClientPacketListener listener = new ClientPacketListener(player.f_8906_.f_9742_);
        ClientLevel clientLevel = new ClientLevel(level.m_46472_(), level.m_6042_(), server.m_129896_());
        LocalPlayer local = new LocalPlayer(client, clientLevel, listener, player.m_36316_());
        local.m_6027_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        client.join(listener, clientLevel, local);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        return started;
    }

    /** The mod bus events the loader posts after construction, in the loader's order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void postModBusEvents(IEventBus modBus, Minecraft client) {
        for (Registry<?> registry : BuiltInRegistries.f_257047_) {
            modBus.post(new RegisterEvent((ResourceKey) registry.m_123023_(), registry));
        }
        modBus.post(new RegisterKeyMappingsEvent(client.f_91066_));
        for (ResourceKey<CreativeModeTab> tab : CreativeModeTabs.tabs()) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(tab);
            modBus.post(event);
            TABS.computeIfAbsent(tab, k -> new ArrayList<>()).addAll(event.getEntries().keySet());
        }
    }

    /** The class under the mod's root that carries {@code @Mod(modId)}, found as the loader scans. */
    private static Class<?> findModClass(Path root, String modId) {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String rel = root.relativize(file).toString().replace('\\', '/');
                if (!rel.endsWith(".class") || rel.contains("$")) {
                    continue;
                }
                String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                try {
                    Class<?> type = Class.forName(name, false, Main.class.getClassLoader());
                    Mod mod = type.getAnnotation(Mod.class);
                    if (mod != null && mod.value().equals(modId)) {
                        return type;
                    }
                } catch (ReflectiveOperationException | LinkageError ignored) {
                    // A class that cannot load is not the mod class.
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot scan " + root, e);
        }
        return null;
    }

    /** Logs a player in on the server, at the overworld's spawn; an operator when asked. */
    private static ServerPlayer login(MinecraftServer server, String name, boolean withClient) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerLevel overworld = server.m_129783_();
        ServerPlayer joined = new ServerPlayer(server, overworld, profile);
        var spawn = overworld.m_220360_();
        joined.m_6027_(spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5);
        if (withClient) {
            server.m_6846_().m_5749_(profile);
        }
        server.m_6846_().m_11261_(new Connection(withClient), joined);
        return joined;
    }

    /** Another player joins, with no client of its own and no operator rights. */
    public ServerPlayer join(String name) {
        return login(server, name, false);
    }

    /** Runs a command line as that player and returns the command's result (0 when it failed). */
    public int run(ServerPlayer as, String command) {
        return server.m_129892_().m_230957_(as.m_20203_(), command);
    }

    /** Runs a command line as the local player. */
    public int run(String command) {
        return run(player, command);
    }

    /** Ticks the server, then the client, that many times. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.m_5705_(() -> true);
            ClientLevel level = client.f_91073_;
            if (level != null) {
                ServerLevel source = server.m_129880_(level.m_46472_());
                level.setTime(source.m_46467_(), source.m_46468_());
            }
            client.tick();
        }
    }

    /** Posts an event on Forge's game bus; true when it was canceled. */
    public boolean post(Event event) {
        return MinecraftForge.EVENT_BUS.post(event);
    }

    /** Logs the local player out and stops the server. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        client.leave();
        server.m_7570_(false);
    }

    public Minecraft client() {
        return client;
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    /** The items a creative tab shows, in order. */
    public List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return TABS.getOrDefault(tab, List.of());
    }

    /**
     * Ticks 20 times a second while reading lines: commands, or {@code key}, {@code hold} and
     * {@code release} lines for a key mapping. At end of input it stops.
     */
    public void runInput(InputStream in, PrintStream out) throws InterruptedException {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        String end = "\u0000end";
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException e) {
                out.println("input closed: " + e.getMessage());
            }
            lines.add(end);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (true) {
            tick(1);
            printMessages(out);
            next += TimeUnit.MILLISECONDS.toNanos(50);
            for (long wait; (wait = next - System.nanoTime()) > 0 || !lines.isEmpty(); ) {
                String line = lines.poll(Math.max(0, wait), TimeUnit.NANOSECONDS);
                if (line == null) {
                    break;
                }
                if (line.equals(end)) {
                    stop();
                    printMessages(out);
                    return;
                }
                handle(line.trim(), out);
                printMessages(out);
                // One line a tick, as typed input comes: piped lines (hold, then release) are a tick apart.
                TimeUnit.NANOSECONDS.sleep(Math.max(0, next - System.nanoTime()));
                break;
            }
        }
    }

    private void handle(String line, PrintStream out) {
        if (line.isEmpty()) {
            return;
        }
        String[] parts = line.split("\\s+", 2);
        switch (parts[0]) {
            case "key", "hold", "release" -> {
                String name = parts.length > 1 ? parts[1] : "";
                boolean known = parts[0].equals("key") ? KeyMapping.click(name) : KeyMapping.set(name, parts[0].equals("hold"));
                if (!known) {
                    out.println("No key mapping named '" + name + "'. Known: " + KeyMapping.names());
                }
            }
            default -> run(line);
        }
    }

    private void printMessages(PrintStream out) {
        List<Component> serverMessages = player.receivedMessages();
        while (printedServer < serverMessages.size()) {
            out.println(plain(serverMessages.get(printedServer++)));
        }
        List<Component> chat = client.chat();
        while (printedClient < chat.size()) {
            out.println(plain(chat.get(printedClient++)));
        }
        out.flush();
    }

    private static String plain(Component message) {
        Matcher m = FORMATTING.matcher(message.getString());
        return m.replaceAll("");
    }

    /**
     * The mods that mods.toml files on the class path declare, then the stand-in mods of stubs/,
     * each declared in the same form by a file {@code META-INF/standins/<modid>.toml}.
     */
    private static final class ModsToml {
        /**
         * A stand-in mod (declared under META-INF/standins) is constructed too when stubs/ holds its
         * {@code @Mod} class; one declared {@code onlyWhenNamed = true} loads only when the caller names it.
         */
        record Entry(String modId, String version, Path root, boolean standIn, boolean onlyWhenNamed) {}

        private static final Pattern KEY = Pattern.compile("^\\s*(modId|version)\\s*=\\s*\"([^\"]*)\"");
        private static final Pattern ONLY_WHEN_NAMED = Pattern.compile("^\\s*onlyWhenNamed\\s*=\\s*true\\s*$");

        static List<Entry> read() {
            List<Entry> entries = new ArrayList<>();
            try {
                var urls = Main.class.getClassLoader().getResources("META-INF/mods.toml");
                while (urls.hasMoreElements()) {
                    URL url = urls.nextElement();
                    Path root = Paths.get(url.toURI()).getParent().getParent();
                    try (InputStream in = url.openStream()) {
                        parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), root, false, entries);
                    }
                }
                var standIns = Main.class.getClassLoader().getResources("META-INF/standins");
                while (standIns.hasMoreElements()) {
                    Path dir = Paths.get(standIns.nextElement().toURI());
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".toml")).sorted().toList()) {
                            parse(Files.readString(file), dir.getParent().getParent(), true, entries);
                        }
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("cannot read mods.toml", e);
            }
            return entries;
        }

        private static void parse(String toml, Path root, boolean standIn, List<Entry> entries) {
            boolean inMods = false;
            String modId = null;
            String version = "0";
            boolean onlyWhenNamed = false;
            for (String line : toml.split("\\R")) {
                String trimmed = line.trim();
                if (trimmed.startsWith("[")) {
                    if (inMods && modId != null) {
                        entries.add(new Entry(modId, version, root, standIn, onlyWhenNamed));
                    }
                    inMods = trimmed.equals("[[mods]]");
                    modId = null;
                    version = "0";
                    onlyWhenNamed = false;
                    continue;
                }
                onlyWhenNamed |= inMods && ONLY_WHEN_NAMED.matcher(line).find();
                Matcher m = KEY.matcher(line);
                if (inMods && m.find()) {
                    if (m.group(1).equals("modId")) {
                        modId = m.group(2);
                    } else {
                        version = m.group(2);
                    }
                }
            }
            if (inMods && modId != null) {
                entries.add(new Entry(modId, version, root, standIn, onlyWhenNamed));
            }
        }
    }
}
