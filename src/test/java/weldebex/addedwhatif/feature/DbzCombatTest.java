package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DBZ combat moves, run on the server as the packets and the damage hook run them. */
class DbzCombatTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void aLeavingPlayersHeldChargeAndDashAreForgotten() {
        ServerPlayer guest = game.join("Leaver");
        DbzSparking.setChargeHeld(guest, true);
        DbzDash.setDashing(guest, true);
        assertTrue(DbzCombat.peek(guest).chargeHeld);
        game.server().m_6846_().m_11286_(guest);
        assertNull(DbzCombat.peek(guest));

        DbzCombat.State state = DbzCombat.state(game.join("Leaver"));
        assertFalse(state.chargeHeld || state.dashing);
    }
}
