/*
 * Drives one shared game and player through the glow-mode command, the cycle packet and form
 * changes, and checks three things: the value stored in the player's forge data, the mode mirrored
 * on the client, and the player's scoreboard team. Before each test the player is set back to the
 * Base form, loses the tree-power effect and has the stored mode deleted. That empty choice is
 * then synced and one tick is run, so the client starts each test with no mode. The tests share
 * the player, so they rely on this reset and not on the order they run in.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.client.FormGlowModeClient;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.ChatFormatting;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The transformation glow, and the glow mode a player picks with /awifglow or the quick menu's cell. */
class FormGlowTest {
    /**
     * Static, so one directory serves the single game started once for the whole class.
     */
    @TempDir
    static Path gameDir;

    static Main game;

    static ServerPlayer player;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.player();
    }

    @BeforeEach
    void noChoice() {
        DbrForms.setState(player, "Base");
        player.m_21195_(ModEffects.UNIVERSEL_TREE_POWER);
        // Removing the key, rather than writing "off", is what gives the "not chosen" status the
        // first test expects.
        ForgeData.of(player).m_128473_("awif_glow_mode");
        // Without this sync and the following tick, FormGlowModeClient.mode() could still hold the
        // previous test's choice.
        FormGlowMode.sync(player);
        game.tick(1);
    }

    private static List<Component> messages() {
        return player.receivedMessages();
    }

    @Test
    void theCommandStoresTheModeSyncsItAndShowsTheStatus() {
        int before = messages().size();
        // Reads the second message after the command, so the status line always follows exactly
        // one other line.
        assertEquals(1, game.run("awifglow"));
        assertEquals(" §7• your mode §fnot chosen §8(each form's own setting until you pick one)",
                messages().get(before + 1).getString());
        // With nothing chosen, the client mirror stays null rather than falling back to a form's
        // mode.
        assertNull(FormGlowModeClient.mode());

        before = messages().size();
        assertEquals(1, game.run("awifglow aura"));
        assertEquals(" §7• your mode §faura §8(only while your aura is up)", messages().get(before + 1).getString());
        // The choice is written to forge data when the command runs, but the client only sees it
        // after the next tick.
        assertEquals("aura", ForgeData.of(player).m_128461_("awif_glow_mode"));
        game.tick(1);
        assertEquals(FormGlowMode.Mode.AURA, FormGlowModeClient.mode());
    }

    @Test
    void theCyclePacketAdvancesFromTheShownMode() {
        // No choice and no glowing form: the shown mode is off, so the cycle moves to aura.
        ClientPlayNetworking.send(FormPackets.GLOW_MODE_CYCLE, FormPackets.empty());
        game.tick(1);
        assertEquals(FormGlowMode.Mode.AURA, FormGlowMode.chosen(player));
        // From "always" the cycle wraps around to off; the two ticks let the packet be handled and
        // the result reach the client.
        game.run("awifglow always");
        ClientPlayNetworking.send(FormPackets.GLOW_MODE_CYCLE, FormPackets.empty());
        game.tick(2);
        assertEquals("off", ForgeData.of(player).m_128461_("awif_glow_mode"));
        assertEquals(FormGlowMode.Mode.OFF, FormGlowModeClient.mode());
    }

    @Test
    void anEmpoweredPlayerInAFormGlowsInItsTeamAndGetsTheOldTeamBack() {
        Scoreboard scoreboard = game.server().m_129896_();
        PlayerTeam own = scoreboard.m_83492_("own");
        // The player starts in an ordinary team so the test can check that it is put back later;
        // the form alone does not move the player out of it.
        scoreboard.m_6546_("Dev", own);
        DbrForms.setState(player, "SSBlue");
        game.tick(1);
        assertEquals(own, player.m_5647_());
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_POWER, 200));
        game.tick(1);
        // The glow team is looked up by the default player's name, "Dev".
        PlayerTeam glow = scoreboard.m_83500_("Dev");
        assertEquals("awif_form_ssblue", glow.m_5758_());
        assertEquals(ChatFormatting.AQUA, glow.m_7414_());
        assertTrue(player.m_146886_());
        // The old team's name is kept under awif_prev_team while glowing, and the key is removed
        // once the team is restored.
        assertEquals("own", ForgeData.of(player).m_128461_("awif_prev_team"));

        player.m_21195_(ModEffects.UNIVERSEL_TREE_POWER);
        game.tick(1);
        assertEquals(own, player.m_5647_());
        assertFalse(player.m_146886_());
        assertFalse(ForgeData.of(player).m_128441_("awif_prev_team"));
    }

    @Test
    void aCustomFormGlowsByTheModeInEffect() {
        DbrForms.setState(player, "Ultra Instinct Sign Awi");
        // Its own setting: only while the aura is up.
        assertEquals(FormGlowMode.Mode.AURA, FormGlowMode.shown(FormGlowModeClient.mode(),
                DbrFormsConfig.get("Ultra Instinct Sign Awi")));
        game.tick(1);
        // With AURA_ON unset, the form's aura-only setting keeps it dark.
        assertFalse(player.m_146886_());
        DbrVars.write("AURA_ON", player, true);
        game.tick(1);
        assertTrue(player.m_146886_());
        assertEquals(ChatFormatting.DARK_PURPLE, player.m_5647_().m_7414_());
        assertEquals("awif_form_ultra_instinct_sign_awi", player.m_5647_().m_5758_());
        // The player's own choice of off overrides the form's aura setting even while the aura is
        // still up.
        game.run("awifglow off");
        game.tick(1);
        assertFalse(player.m_146886_());
        assertFalse(TransformationGlow.onFormTeam(player));
        // AURA_ON is reset here because the per-test reset does not touch it and the player is
        // shared.
        DbrVars.write("AURA_ON", player, false);
    }
}
