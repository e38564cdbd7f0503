/*
 * Tests the flight config file and the awifflight command against one shared game. The switches
 * and set write into the flight_control block of the JSON file, and trace sets how many ticks
 * DbrFlightControl keeps tracing. reload reads the file back, clamping values, keeping foreign
 * blocks and replacing a broken file with defaults.
 */
package weldebex.addedwhatif.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.compat.DbrFlightControl;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The flight config file and the /awifflight switches, as an operator uses them. */
class FlightConfigTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path file;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        file = gameDir.resolve("config/addedwhatif/addedwhatif-flight.json");
    }

    /**
     * Reads the flight_control block fresh from disk, so each check sees what the command actually
     * saved.
     */
    private static JsonObject block() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("flight_control");
    }

    /**
     * Turning flight off resets the flight state, which drops a pending trace of 30 ticks to 0.
     * bob and clampyaw are stored as hover_bob and clamp_yaw. The last three commands restore the
     * switches for the other tests.
     */
    @Test
    void theSwitchesAreStoredAndEnabledResetsTheFlightState() throws Exception {
        DbrFlightControl.trace(30);
        assertEquals(1, game.run("awifflight enabled false"));
        assertEquals("§eLook-vector flight: §coff", lastMessage(game.player()));
        assertEquals(0, DbrFlightControl.traceRemaining());
        assertEquals(1, game.run("awifflight bob false"));
        assertEquals(1, game.run("awifflight clampyaw true"));
        JsonObject block = block();
        assertFalse(block.get("enabled").getAsBoolean());
        assertFalse(block.get("hover_bob").getAsBoolean());
        assertTrue(block.get("clamp_yaw").getAsBoolean());
        game.run("awifflight enabled true");
        game.run("awifflight bob true");
        game.run("awifflight clampyaw false");
    }

    /**
     * The accepted range is 0 to 400 ticks. 401 is refused with 0 and leaves the earlier 12 in
     * place.
     */
    @Test
    void traceTakesZeroToFourHundredTicks() {
        assertEquals(1, game.run("awifflight trace 12"));
        assertEquals(12, DbrFlightControl.traceRemaining());
        assertEquals(0, game.run("awifflight trace 401"));
        assertEquals(12, DbrFlightControl.traceRemaining());
    }

    /**
     * Out-of-range numbers are clamped (cruise_speed 9 to 4.0, decay 1.5 to 0.999), and a
     * non-numeric accel falls back to 0.2. The clamped value is written back. set clamps too,
     * turning a pitch_strength of -3 into 0.0.
     */
    @Test
    void reloadClampsAndKeepsOtherBlocks() throws Exception {
        Files.writeString(file, "{\"flight_control\": {\"cruise_speed\": 9, \"decay\": 1.5, \"accel\": \"fast\"}, \"extra\": 1}");
        assertEquals(1, game.run("awifflight reload"));
        assertEquals(4.0, FlightConfig.cruiseSpeed());
        assertEquals(0.999, FlightConfig.decay());
        assertEquals(0.2, FlightConfig.accel());
        assertEquals(4.0, block().get("cruise_speed").getAsDouble());
        assertTrue(JsonParser.parseString(Files.readString(file)).getAsJsonObject().has("extra"));
        assertEquals(1, game.run("awifflight set pitch_strength -3"));
        assertEquals("§epitch_strength = 0.0", lastMessage(game.player()));
    }

    /**
     * The defaults written after a broken file include a cruise speed of 0.6 and _version 5.
     */
    @Test
    void aMalformedFileIsMovedToBakAndTheDefaultsReturn() throws Exception {
        Files.writeString(file, "{ not json");
        assertEquals(1, game.run("awifflight reload"));
        assertEquals("{ not json", Files.readString(file.resolveSibling("addedwhatif-flight.json.bak")));
        assertEquals(0.6, block().get("cruise_speed").getAsDouble());
        assertEquals(5, block().get("_version").getAsInt());
    }
}
