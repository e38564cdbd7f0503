/*
 * Starts the game with only addedwhatif in the mod list, leaving dbrebirth out. It then checks
 * that the form registry reports itself unavailable, holds no races, and that the summary shows
 * zero of zero with nothing registered yet.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.compat.DbrFormRegistry;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game started with dbrebirth left out of the mod list. */
class CustomFormsWithoutDbrTest {
    /**
     * This class gets its own directory, so its game starts with no config written by the other
     * tests.
     */
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() {
        // The list names the mods to load, and without dbrebirth in it there is no registry to
        // register forms into.
        Main.start(gameDir, List.of("addedwhatif"));
    }

    @Test
    void nothingIsRegisteredAndTheRegistryStaysOff() {
        assertFalse(DbrFormRegistry.available());
        assertTrue(DbrFormRegistry.contents().isEmpty());
        // 'nothing yet' stands where the full game reports 'server'.
        assertEquals("0/0 on 'nothing yet'", CustomForms.registrationSummary());
    }
}
