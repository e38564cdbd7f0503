/*
 * Starts the game with addedwhatif and dbrebirth but not Cosmic Horizons, after writing a space
 * config that turns the planet buster on. The tests place blocks by hand so there is ground to
 * land on. They check /namek and /namek leave, and that a player left in the Namek system level is
 * moved down to Namek. They also check that a planet-buster shot is blocked, with its reason kept
 * by PlanetBuster.lastShot and shown by /awi lastblast.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /namek with dbrebirth and without Cosmic Horizons, and the planet buster that then has no bridge. */
class NamekTravelTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() throws Exception {
        Path config = gameDir.resolve("config/addedwhatif/addedwhatif-space.json");
        Files.createDirectories(config.getParent());
        // The config is written before Main.start so the planet buster is already enabled when the
        // game loads.
        Files.writeString(config, "{\"planet_buster\": {\"enabled\": true}}");
        game = Main.start(gameDir, List.of("addedwhatif", "dbrebirth"));
    }

    static ServerLevel level(String id) {
        return game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    @Test
    void anyoneLandsOnDryNamekGroundAndLeavesForTheSpawnSurface() {
        ServerLevel namek = level("dbrebirth:namek");
        // The column at the origin gets a block at y 60 with another at 61 on top, but it is
        // passed over. The guest lands on top of the block at (-64, 70, -64), in the centre of its
        // top face: (-63.5, 71.0, -63.5).
        namek.m_46597_(new BlockPos(0, 60, 0), Blocks.f_50069_.m_49966_());
        namek.m_46597_(new BlockPos(0, 61, 0), Blocks.f_49990_.m_49966_());
        namek.m_46597_(new BlockPos(-64, 70, -64), Blocks.f_50069_.m_49966_());
        // This overworld block at y 63 is the spawn surface that leaving returns to, landing at
        // (0.5, 64.0, 0.5).
        game.server().m_129783_().m_46597_(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_());
        ServerPlayer guest = game.join("Guest");

        assertEquals(1, game.run(guest, "namek"));
        assertEquals("§aWelcome to Namek. §7/namek leave§a takes you home.", lastMessage(guest));
        assertEquals(namek, guest.m_9236_());
        assertEquals(List.of(-63.5, 71.0, -63.5), List.of(guest.m_20185_(), guest.m_20186_(), guest.m_20189_()));
        // A second /namek on Namek returns 0 and says why.
        assertEquals(0, game.run(guest, "namek"));
        assertEquals("§cYou are already on Namek.", lastMessage(guest));

        assertEquals(1, game.run(guest, "namek leave"));
        assertEquals(game.server().m_129783_(), guest.m_9236_());
        assertEquals(List.of(0.5, 64.0, 0.5), List.of(guest.m_20185_(), guest.m_20186_(), guest.m_20189_()));
        assertEquals(0, game.run(guest, "namek leave"));
        assertEquals("§cYou are not on Namek.", lastMessage(guest));
    }

    @Test
    void aPlayerInTheNamekSystemIsBroughtDownToNamek() {
        ServerPlayer drifter = game.join("Drifter");
        // Moved high into the Namek system level; twenty ticks give the server time to notice and
        // bring the player down.
        drifter.m_8999_(level("addedwhatif:namek_system"), 10, 900, 10, 0, 0);
        game.tick(20);
        assertEquals(level("dbrebirth:namek"), drifter.m_9236_());
        assertEquals("§eThe Namek system needs Cosmic Horizons — you were brought down to Namek.", lastMessage(drifter));
    }

    @Test
    void aBlastLandingWithoutCosmicHorizonsIsBlockedAndSaysWhy() {
        // The same ground block is placed again so this test does not depend on the first one.
        game.server().m_129783_().m_46597_(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_());
        // A pitch of 90 looks straight down.
        game.player().m_146926_(90.0F);
        // The ki attack key is held for two ticks and released, and two more ticks let the shot
        // resolve before its outcome is read.
        KeyMapping.set("key.dbrebirth.ki_attack", true);
        game.tick(2);
        KeyMapping.set("key.dbrebirth.ki_attack", false);
        game.tick(2);
        assertEquals("blocked: the Cosmic Horizons bridge is unreachable (Cosmic Horizons is not loaded)",
                PlanetBuster.lastShot(game.player()).outcome());
        game.run("awi lastblast");
        assertTrue(lastMessage(game.player()).contains("§6outcome§r: §cblocked: the Cosmic Horizons bridge is unreachable"));
    }
}
