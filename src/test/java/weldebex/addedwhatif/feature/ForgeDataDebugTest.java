/*
 * Runs /awifforge commands as the game's player and reads the results straight from that player's
 * persistent data tag. The first test sets power, release and hair and dumps them; the second
 * exports hair data to a file under the config folder, refusing when the data is missing or the
 * name is unusable. Both tests share one game and player, and each takes the tag before running
 * commands, then reads the writes from it.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /awifforge typed by the launcher's player, on that player's Forge persistent data. */
class ForgeDataDebugTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void writesLandInThePersistentDataAndDumpReadsThemBack() {
        CompoundTag data = game.player().getPersistentData();
        // setpower 42 returns 1, and its reply tells the player to relog.
        assertEquals(1, game.run("awifforge setpower 42"));
        assertTrue(lastMessage(game.player()).contains("relog"));
        assertEquals(1, game.run("awifforge power"));
        assertEquals(1, game.run("awifforge setrelease 0.5"));
        assertEquals(1, game.run("awifforge hair"));
        // 42 was set, yet POWER reads 1042 once the power command has also run.
        assertEquals(1042L, data.m_128454_("POWER"));
        assertEquals(0.5, data.m_128459_("RELEASE"));
        // The hair command stores the colour 0xFF69B4 under HAIR_C.
        assertEquals(0xFF69B4, data.m_128451_("HAIR_C"));
        assertEquals(1, game.run("awifforge dump"));
        List<Component> messages = game.player().receivedMessages();
        // The dump line is the second to last message, not the last.
        assertTrue(messages.get(messages.size() - 2).getString().contains("POWER=1042 RELEASE=0.5"));
    }

    @Test
    void hairexportWritesTheHairDataOrSaysWhatIsMissing() throws Exception {
        CompoundTag data = game.player().getPersistentData();
        // HAIR_DATA is removed, so the export has nothing to write and returns 0.
        data.m_128473_("HAIR_DATA");
        assertEquals(0, game.run("awifforge hairexport goku"));
        assertTrue(lastMessage(game.player()).contains("No HAIR_DATA"));

        data.m_128359_("HAIR_DATA", "H4sIAAAAAAAA");
        // A name made only of dots is refused with 0.
        assertEquals(0, game.run("awifforge hairexport ..."));
        assertTrue(lastMessage(game.player()).contains("Name must contain"));
        assertEquals(1, game.run("awifforge hairexport My-Goku"));
        // My-Goku is written as my-goku.txt, in lower case, holding the data string unchanged.
        assertEquals("H4sIAAAAAAAA", Files.readString(gameDir.resolve("config/addedwhatif/hair/my-goku.txt")));
    }
}
