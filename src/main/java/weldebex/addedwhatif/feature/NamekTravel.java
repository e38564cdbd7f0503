package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;
import weldebex.addedwhatif.platform.event.CommandRegistrationCallback;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * {@code /namek} — sends a player to the Namek dimension from anywhere.
 *
 * <p>With Cosmic Horizons present this is operators-only. Without Cosmic Horizons everyone may
 * use it, {@code /namek leave} brings them back to the Overworld spawn, and any player found in
 * the Namek system dimension is brought down to Namek. The whole feature is idle if DBR is
 * missing.</p>
 */
public final class NamekTravel {

    /**
     * Compared as a string against the player's dimension id in leave, so the exact namespace and
     * path matter.
     */
    public static final String NAMEK_DIM = "dbrebirth:namek";
    public static final String SYSTEM_DIM = "addedwhatif:namek_system";

    private NamekTravel() {
    }

    /**
     * Read once at class load; a mod set that changes later is not picked up.
     */
    private static final boolean COSMOS_PRESENT = Platform.isModLoaded("cosmos");
    private static final boolean DBR_PRESENT = Platform.isModLoaded("dbrebirth");

    /** Ring-search step (blocks) around 0,0 for a dry landing. */
    private static final int SEARCH_STEP = 64;
    private static final int SEARCH_RINGS = 2;

    /** Rescue checks run this often (1 s at 20 TPS). */
    private static final int RESCUE_INTERVAL = 20;

    public static void register() {
        // Without DBR no command or tick hook is registered at all.
        if (!DBR_PRESENT) {
            Addedwhatif.LOGGER.info("[namek] idle (needs dbrebirth)");
            return;
        }
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) ->
                dispatcher.register(Commands.m_82127_("namek")
                        // With Cosmos, only operators may use the raw command.
                        .requires(src -> !COSMOS_PRESENT || src.m_6761_(2))
                        .executes(ctx -> go(ctx.getSource()))
                        .then(Commands.m_82127_("leave")
                                .executes(ctx -> leave(ctx.getSource())))));
        // Without Cosmos nothing handles the system dimension, so players there are brought down.
        if (!COSMOS_PRESENT) {
            // Runs every server tick but returns early except on every RESCUE_INTERVAL-th tick.
            ServerTickEvents.END_SERVER_TICK.register(NamekTravel::rescueStranded);
        }
        Addedwhatif.LOGGER.info("[namek] /namek registered — {}",
                COSMOS_PRESENT ? "operators only; players reach Namek through Cosmic Horizons"
                        : "open to everyone; Cosmic Horizons is absent");
    }

    private static int go(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            return 0;
        }
        ServerLevel namek = world(src.m_81377_(), NAMEK_DIM);
        if (namek == null) {
            src.m_81352_(Component.m_237113_("§cNamek is not loaded (" + NAMEK_DIM + ")."));
            return 0;
        }
        // Compares level instances, which is enough because the server holds one level per
        // dimension.
        if (player.m_9236_() == namek) {
            src.m_81352_(Component.m_237113_("§cYou are already on Namek."));
            return 0;
        }
        land(player, namek, landing(namek));
        player.m_5661_(Component.m_237113_("§aWelcome to Namek. §7/namek leave§a takes you home."), false);
        return 1;
    }

    private static int leave(CommandSourceStack src) {
        ServerPlayer player = src.m_230896_();
        if (player == null) {
            return 0;
        }
        String here = player.m_9236_().m_46472_().m_135782_().toString();
        // The system dimension counts as Namek too, so stranded players can leave from there.
        if (!here.equals(NAMEK_DIM) && !here.equals(SYSTEM_DIM)) {
            src.m_81352_(Component.m_237113_("§cYou are not on Namek."));
            return 0;
        }
        ServerLevel overworld = src.m_81377_().m_129783_();
        BlockPos spawn = overworld.m_220360_();
        // Lands on the surface above the shared spawn column, not at the stored spawn Y.
        land(player, overworld, surface(overworld, spawn.m_123341_(), spawn.m_123343_()));
        return 1;
    }

    /** Brings players found in the system dimension down to Namek; registered only without Cosmos. */
    private static void rescueStranded(MinecraftServer server) {
        if (server.m_129921_() % RESCUE_INTERVAL != 0) {
            return;
        }
        ServerLevel system = world(server, SYSTEM_DIM);
        // Skips the landing search, which loads chunks, when nobody is in the system dimension.
        if (system == null || system.m_6907_().isEmpty()) {
            return;
        }
        ServerLevel namek = world(server, NAMEK_DIM);
        if (namek == null) {
            return;
        }
        // Worked out once per pass and shared by every stranded player.
        BlockPos landing = landing(namek);
        // Iterates a copy because teleporting removes players from the level's live list.
        for (ServerPlayer player : List.copyOf(system.m_6907_())) {
            land(player, namek, landing);
            player.m_5661_(Component.m_237113_("§eThe Namek system needs Cosmic Horizons "
                    + "— you were brought down to Namek."), false);
        }
    }

    /** Dry surface spot: the nearest ring around 0,0 whose block below holds no fluid. */
    private static BlockPos landing(ServerLevel namek) {
        BlockPos fallback = null;
        // Rings 0 to 2 at 64-block steps cover a square out to ±128 blocks: 1 + 8 + 16 = 25
        // columns.
        for (int ring = 0; ring <= SEARCH_RINGS; ring++) {
            for (int dx = -ring; dx <= ring; dx++) {
                for (int dz = -ring; dz <= ring; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != ring) {
                        continue; // ring boundary only
                    }
                    BlockPos pos = surface(namek, dx * SEARCH_STEP, dz * SEARCH_STEP);
                    if (fallback == null) {
                        fallback = pos; // the dead centre is the last resort
                    }
                    // Checks the block beneath the heightmap top; an empty fluid state there means
                    // dry ground.
                    if (namek.m_6425_(pos.m_7495_()).m_76178_()) {
                        return pos;
                    }
                }
            }
        }
        // If every candidate is wet, the centre column at 0,0 is used.
        return fallback;
    }

    private static BlockPos surface(ServerLevel world, int x, int z) {
        // Forces the chunk to load so the heightmap reflects real terrain and not an unloaded
        // zero.
        world.m_6325_(x >> 4, z >> 4);
        return new BlockPos(x, world.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    private static void land(ServerPlayer player, ServerLevel world, BlockPos pos) {
        // The +0.5 centres the player in the block; rotation is kept.
        player.m_8999_(world, pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
    }

    private static ServerLevel world(MinecraftServer server, String id) {
        return server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }
}
