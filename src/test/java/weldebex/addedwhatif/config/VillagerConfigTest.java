/*
 * Checks the villager config through its JSON file and the awifvillagers reload command on one
 * shared game. It covers the defaults written at first load, clamping on reload with foreign
 * blocks kept, and recovery from a broken file.
 */
package weldebex.addedwhatif.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The villager config file, as the game writes and the operator reloads it. */
class VillagerConfigTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path file;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        file = gameDir.resolve("config/addedwhatif/addedwhatif-villagers.json");
    }

    /**
     * Reads the villager_kai block from disk, so checks see the saved file and not only the loaded
     * values.
     */
    private static JsonObject kai() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("villager_kai");
    }

    @Test
    void firstLoadWritesTheDefaults() throws Exception {
        assertTrue(kai().get("enabled").getAsBoolean());
        assertEquals(0.70, kai().get("spawn_chance").getAsDouble());
    }

    /**
     * A spawn_chance of 1.5 is clamped to 1.0, both in VillagerConfig and in the file written
     * back. enabled false is taken as given.
     */
    @Test
    void reloadClampsTheChanceAndKeepsUnknownBlocks() throws Exception {
        Files.writeString(file, "{\"villager_kai\": {\"enabled\": false, \"spawn_chance\": 1.5}, \"extra\": {\"a\": 1}}");
        assertEquals(1, game.run("awifvillagers reload"));
        assertFalse(VillagerConfig.kai().enabled());
        assertEquals(1.0, VillagerConfig.kai().spawnChance());
        assertEquals(1.0, kai().get("spawn_chance").getAsDouble());
        assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject().has("extra"));
    }

    /**
     * The raw text goes to .bak, and both the loaded values and the rewritten file return to
     * enabled with a chance of 0.70.
     */
    @Test
    void aMalformedFileIsMovedToBakAndTheDefaultsReturn() throws Exception {
        Files.writeString(file, "{ not json");
        assertEquals(1, game.run("awifvillagers reload"));
        assertEquals("{ not json", Files.readString(file.resolveSibling("addedwhatif-villagers.json.bak")));
        assertTrue(VillagerConfig.kai().enabled());
        assertEquals(0.70, kai().get("spawn_chance").getAsDouble());
    }
}
