/*
 * Walks one player through /limitbreaker. The command is first refused without the awi.ss4nolimits
 * tag, then refused below full SS4 mastery, and finally armed. The test then checks the
 * multiplier, the glow team and the client-side colours once the player is in SS4. It repeats the
 * multiplier check across a disconnect and rejoin, and checks everything again after the toggle is
 * turned off.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Path;
import java.util.Map;

import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /limitbreaker with dbrebirth: its gates, the toggle across a rejoin, and what its hooks read. */
class LimitBreakerTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void theToggleNeedsTheTagAndMasteryAndSurvivesARejoin() {
        ServerPlayer player = game.player();
        LocalPlayer local = game.client().f_91074_;
        // A refusal returns 0 and gives its reason as the last chat message.
        assertEquals(0, game.run("limitbreaker"));
        assertEquals("§cYou haven't earned this. (missing tag §fawi.ss4nolimits§c)", lastMessage(player));

        player.m_20049_("awi.ss4nolimits");
        DbrVars.write("FORMS_MASTERY", player, Map.of("SS4", 50.0));
        assertEquals(0, game.run("limitbreaker"));
        // Mastery is checked against 100; 50.0 is reported as is.
        assertEquals("§cMaster SS4 first — §f50.0§c/100", lastMessage(player));

        DbrVars.write("FORMS_MASTERY", player, Map.of("SS4", 100.0));
        assertEquals(1, game.run("limitbreaker"));
        assertTrue(lastMessage(player).contains("armed"));
        // Armed alone leaves the multiplier at 1.0; it only takes effect once the form is SS4 and
        // a tick has run.
        assertEquals(1.0, LimitBreaker.multiplier(player));

        DbrForms.setState(player, "SS4");
        game.tick(1);
        assertEquals(10.0, LimitBreaker.multiplier(player));
        // The glow team is what the client reads: the colours and the outline follow it.
        assertEquals("awif_form_ss4_limit_breaker", player.m_5647_().m_5758_());
        assertTrue(LimitBreaker.isActive(local));
        // The hair colour is read from the glow team: red 0xC2 scaled to 0..1, with green and blue
        // at 0.
        assertArrayEquals(new float[] {0xC2 / 255f, 0f, 0f}, LimitBreaker.color(local, "HAIR_COLOR"));
        assertEquals(0xFF5FA2, LimitBreaker.outline());

        game.server().m_6846_().m_11286_(player);
        // While the player is disconnected the multiplier is 1.0. It returns to 10.0 on rejoin
        // because the toggle is kept in persistent data.
        assertEquals(1.0, LimitBreaker.multiplier(player));
        game.server().m_6846_().m_11261_(new Connection(true), player);
        assertEquals(10.0, LimitBreaker.multiplier(player));

        assertEquals(1, game.run("limitbreaker"));
        // Running the command again while armed turns it off and removes awif_limit_breaker_on.
        assertEquals("§7Limit Breaker §foff§7 — back to ordinary SS4.", lastMessage(player));
        assertFalse(player.getPersistentData().m_128441_("awif_limit_breaker_on"));
        game.tick(1);
        assertFalse(LimitBreaker.isActive(local));
        // After one tick the client no longer sees the effect and gets no colour override.
        assertNull(LimitBreaker.color(local, "HAIR_COLOR"));
    }
}
