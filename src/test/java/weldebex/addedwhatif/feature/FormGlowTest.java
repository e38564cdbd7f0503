package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.client.FormGlowModeClient;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The glow mode a player picks with /awifglow or the quick menu's cell. */
class FormGlowTest {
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
        ForgeData.of(player).m_128473_("awif_glow_mode");
        FormGlowMode.sync(player);
        game.tick(1);
    }

    private static List<Component> messages() {
        return player.receivedMessages();
    }

    @Test
    void theCommandStoresTheModeSyncsItAndShowsTheStatus() {
        int before = messages().size();
        assertEquals(1, game.run("awifglow"));
        assertEquals(" §7• your mode §fnot chosen §8(each form's own setting until you pick one)",
                messages().get(before + 1).getString());
        assertNull(FormGlowModeClient.mode());

        before = messages().size();
        assertEquals(1, game.run("awifglow aura"));
        assertEquals(" §7• your mode §faura §8(only while your aura is up)", messages().get(before + 1).getString());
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
        game.run("awifglow always");
        ClientPlayNetworking.send(FormPackets.GLOW_MODE_CYCLE, FormPackets.empty());
        game.tick(2);
        assertEquals("off", ForgeData.of(player).m_128461_("awif_glow_mode"));
        assertEquals(FormGlowMode.Mode.OFF, FormGlowModeClient.mode());
    }
}
