/*
 * Starts the game once into a temporary folder and checks what the mod's init leaves behind: its
 * key mappings in the options, the flight config command with its saved file, and the command's
 * answers. All tests share that one game, so a value one test sets, such as cruise_speed, stays
 * set for the others.
 */
package weldebex.addedwhatif;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.platform.client.KeyBindingHelper;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game started as the launcher starts it: the mod's common and client init have run. */
class GameStartTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void clientInitRegistersItsKeyMappingsThroughTheEvent() {
        List<KeyMapping> modKeys = KeyBindingHelper.pending();
        // Four mod key mappings are pending, and each must also sit in the f_92059_ array of the
        // client's options.
        assertEquals(4, modKeys.size());
        assertTrue(Arrays.asList(game.client().f_91066_.f_92059_).containsAll(modKeys));
    }

    @Test
    void flightCommandSetsAValueAndSavesIt() throws Exception {
        // run answers 1 when a command is taken and 0 when it is refused; the §e prefix is the
        // chat colour code.
        assertEquals(1, game.run("/awifflight set cruise_speed 1.5"));
        assertEquals("§ecruise_speed = 1.5", lastMessage(game.player()));
        Path file = gameDir.resolve("config/addedwhatif/addedwhatif-flight.json");
        // The value is saved under the file's flight_control object.
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(1.5, root.getAsJsonObject("flight_control").get("cruise_speed").getAsDouble());
    }

    @Test
    void theSecondRegistrationOfTheLiteralAnswersToo() {
        assertEquals(1, game.run("awifflight status"));
        assertTrue(lastMessage(game.player()).contains("AddedWhatIf flight control"));
    }

    @Test
    void anUnknownKeyGetsTheHintAndFails() {
        assertEquals(0, game.run("awifflight set nope 1"));
        assertTrue(lastMessage(game.player()).contains("Unknown key 'nope'"));
    }
}
