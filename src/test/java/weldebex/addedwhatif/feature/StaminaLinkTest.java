/*
 * Links Epic Fight stamina to dbrebirth's stamina bar for ki users. Each tick a linked player's
 * Epic Fight stamina is set to the dbrebirth fraction times a full bar of 15. Unlinked players get
 * the full 15 back, and turning the master flag off unlinks everyone. StaminaLink.gate prices an
 * Epic Fight cost in dbrebirth stamina and either takes it from the bar, refuses it, or reports
 * the player unlinked.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import weldebex.addedwhatif.compat.DbrBars;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.EpicFightStamina;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Epic Fight stamina paid from dbrebirth's stamina bar, with both stand-ins loaded. */
class StaminaLinkTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    /** A dbrebirth ki user whose swing costs POWER / CONSTITUTION = 2 times the base 0.05 of the bar. */
    private static ServerPlayer kiUser(String name, double stamina) {
        ServerPlayer player = game.join(name);
        // Only this write is asserted because being a ki user is what links the player; the others
        // set the cost ratio and the starting fraction.
        assertTrue(DbrVars.write("IS_KI_USER", player, Boolean.TRUE));
        DbrVars.write("POWER", player, 20L);
        DbrVars.write("CONSTITUTION", player, 10L);
        DbrVars.write("STAMINA", player, stamina);
        return player;
    }

    @Test
    void eachTickMirrorsTheDbrFractionAndAnUnlinkedPlayerGetsTheFullBarBack() {
        ServerPlayer player = kiUser("Mirrored", 0.4);
        Object patch = EpicFightStamina.serverPatch(player);
        game.tick(1);
        // A fraction of 0.4 of a 15-point bar mirrors as 6.
        assertEquals(0.4F * 15.0F, EpicFightStamina.get(patch), 1e-5);

        DbrVars.write("IS_KI_USER", player, Boolean.FALSE);
        game.tick(1);
        assertEquals(15.0F, EpicFightStamina.get(patch));

        // The master switch off unlinks everyone too.
        DbrVars.write("IS_KI_USER", player, Boolean.TRUE);
        game.tick(1);
        assertEquals(6.0F, EpicFightStamina.get(patch), 1e-5);
        game.run("awifdbz flag enabled false");
        // The finally restores the flag even if the assertion fails, so the shared game stays
        // linked for the next test.
        try {
            game.tick(1);
            assertEquals(15.0F, EpicFightStamina.get(patch));
        } finally {
            game.run("awifdbz flag enabled true");
        }
    }

    @Test
    void aRollIsPricedInPunchesPaidFromTheDbrBarOrRefused() {
        ServerPlayer player = kiUser("Roller", 0.3);
        Object patch = EpicFightStamina.serverPatch(player);
        // Set to 2 before the roll; a paid roll resets it to 0.
        DbrVars.write("LAST_TICK_DAMAGE", player, 2.0);
        // A roll of 4 Epic Fight points is one punch (0.05 x 2), times the cost scale 2: 0.2 of the bar.
        assertEquals(StaminaLink.Gate.PAID, StaminaLink.gate(patch, 4.0F, false));
        // 0.3 minus the 0.2 cost leaves 0.1, which Epic Fight mirrors at once as 1.5 of 15.
        assertEquals(0.1, DbrBars.current("STAMINA", player), 1e-9);
        assertEquals(0.1F * 15.0F, EpicFightStamina.get(patch), 1e-5);
        assertEquals(0.0, DbrVars.read("LAST_TICK_DAMAGE", player));

        // A second roll needs 0.2 but only 0.1 remains, so it is refused and the bar is left
        // untouched.
        assertEquals(StaminaLink.Gate.REFUSED, StaminaLink.gate(patch, 4.0F, false));
        assertEquals(0.1, DbrBars.current("STAMINA", player), 1e-9);

        // A freshly joined player is not a ki user, so gate reports UNLINKED.
        assertEquals(StaminaLink.Gate.UNLINKED, StaminaLink.gate(EpicFightStamina.serverPatch(game.join("Plain")), 4.0F, false));
    }
}
