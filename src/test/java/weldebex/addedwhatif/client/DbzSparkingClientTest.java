package weldebex.addedwhatif.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What DBR's KI bar hook reads: the spark the server sent, as a fraction of its capacity, and its tint. */
class DbzSparkingClientTest {
    /**
     * One game is shared with every test in this class.
     */
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void theBarShowsTheSparkFractionOnlyWhileSparkingIsOn() {
        // As the HUD packet's receiver hands it over; the server's own sync would overwrite it on a tick.
        DbzSparkingClient.set(50.0, 200.0, false, false);
        // 50 of a capacity of 200 is 0.25.
        assertEquals(0.25, DbzSparkingClient.fraction());
        assertFalse(DbzSparkingClient.showsInKiBar());
        game.run("awifdbz flag sparking true");
        // The flag is switched on through the server command, so the client's check follows the
        // flag.
        assertTrue(DbzSparkingClient.showsInKiBar());
        // The alpha 0.5 is kept from the colour passed in. Only the three colour channels are
        // replaced.
        assertArrayEquals(new float[] {1.00f, 0.86f, 0.30f, 0.5f}, DbzSparkingClient.colour(new float[] {0f, 0f, 1f, 0.5f}));

        DbzSparkingClient.set(500.0, 200.0, true, false);
        // 500 over 200 is capped at 1.0.
        assertEquals(1.0, DbzSparkingClient.fraction());
        // A null colour gives three channels back, with no alpha.
        assertArrayEquals(new float[] {1.00f, 0.45f, 0.15f}, DbzSparkingClient.colour(null));
    }
}
