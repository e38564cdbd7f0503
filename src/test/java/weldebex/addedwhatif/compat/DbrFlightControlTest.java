/*
 * Drives DbrFlightControl directly against one client player that every test shares. Keys are
 * pressed and released by their mapping names, and after each drive call the test reads back the
 * flight vector, target speed, key string and refusal text. Each test first sets the FLIGHT
 * variable through DbrVars, because drive only moves the player while it is on. The before and
 * after hooks restore the shared flight state and release the keys, so no test relies on what
 * another left behind.
 */
package weldebex.addedwhatif.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Look-vector flight, driven as the local player's tick hook drives it. */
class DbrFlightControlTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static LocalPlayer player;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.client().f_91074_;
    }

    /**
     * Runs before every test because the player and the flight state are static and shared.
     * Zeroing the two player values gives each test the same starting point for the vectors it
     * checks.
     */
    @BeforeEach
    void resetFlight() {
        DbrFlightControl.reset();
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
    }

    /**
     * Key states persist in the shared client, so both keys used here are released after each
     * test, even one that fails.
     */
    @AfterEach
    void releaseKeys() {
        KeyMapping.set("key.forward", false);
        KeyMapping.set("key.sprint", false);
    }

    @Test
    void withDbrFlightOffItRefusesAndSaysWhy() {
        assertTrue(DbrVars.write("FLIGHT", player, Boolean.FALSE));
        assertFalse(DbrFlightControl.drive(player));
        assertEquals("DBR flight is off (FLIGHT=false)", DbrFlightControl.lastRefusal());
        assertFalse(DbrFlightControl.engaged());
    }

    /**
     * Each drive moves the speed by a fraction of the gap to the target. From rest that is 0.6 ×
     * 0.2 = 0.12, then 0.12 + (0.6 − 0.12) × 0.2 = 0.216, matching a cruise speed of 0.6 and an
     * accel of 0.2. The player's own motion carries the same z value, and driveCalls counts both
     * calls.
     */
    @Test
    void forwardFromRestClosesTheGapToCruiseSpeedByAccel() {
        assertTrue(DbrVars.write("FLIGHT", player, Boolean.TRUE));
        KeyMapping.set("key.forward", true);

        assertTrue(DbrFlightControl.drive(player));
        assertEquals(0.12, DbrFlightControl.flightVector().f_82481_, 1e-9);
        assertTrue(DbrFlightControl.drive(player));
        Vec3 vector = DbrFlightControl.flightVector();
        assertEquals(0.216, vector.f_82481_, 1e-9);
        assertEquals(0.0, vector.f_82479_, 1e-9);
        assertEquals(vector.f_82481_, player.m_20184_().f_82481_, 1e-9);
        assertEquals("W------", DbrFlightControl.lastKeys());
        assertEquals(2, DbrFlightControl.driveCalls());
    }

    /**
     * With sprint held the target rises to 1.4, so the first step is 1.4 × 0.2 = 0.28. Once both
     * keys are up the target is 0.0, and the speed is instead scaled by a decay of 0.8, to 0.224.
     */
    @Test
    void sprintBoostsAndWithTheKeysUpItCoastsByDecay() {
        assertTrue(DbrVars.write("FLIGHT", player, Boolean.TRUE));
        KeyMapping.set("key.forward", true);
        KeyMapping.set("key.sprint", true);
        assertTrue(DbrFlightControl.drive(player));
        assertEquals(1.4, DbrFlightControl.lastTarget());
        assertEquals(0.28, DbrFlightControl.flightVector().f_82481_, 1e-9);

        KeyMapping.set("key.forward", false);
        KeyMapping.set("key.sprint", false);
        assertTrue(DbrFlightControl.drive(player));
        assertEquals(0.0, DbrFlightControl.lastTarget());
        assertEquals(0.28 * 0.8, DbrFlightControl.flightVector().f_82481_, 1e-9);
    }

    @Test
    void landingDropsTheMomentum() {
        assertTrue(DbrVars.write("FLIGHT", player, Boolean.TRUE));
        KeyMapping.set("key.forward", true);
        assertTrue(DbrFlightControl.drive(player));

        // Places a block under the player so the next drive sees it as grounded. The finally step
        // puts the other block state back, leaving the shared world unchanged for later tests.
        BlockPos below = BlockPos.m_274561_(player.m_20185_(), player.m_20186_() - 1, player.m_20189_());
        player.m_9236_().m_46597_(below, Blocks.f_50069_.m_49966_());
        try {
            assertFalse(DbrFlightControl.drive(player));
            assertEquals("on the ground", DbrFlightControl.lastRefusal());
            assertEquals(Vec3.f_82478_, DbrFlightControl.flightVector());
        } finally {
            player.m_9236_().m_46597_(below, Blocks.f_50016_.m_49966_());
        }
    }
}
