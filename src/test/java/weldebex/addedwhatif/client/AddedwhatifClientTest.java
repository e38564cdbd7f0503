/*
 * Starts one shared game and drives the client that the mod's client init sets up. It covers
 * packets sent from the server, a key click answered by the server, and the caches wiped on logout
 * and login. State left by one test, such as the UiBase cache, is visible to the next.
 */
package weldebex.addedwhatif.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import weldebex.addedwhatif.feature.FusionOverflow;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.platform.network.PacketByteBufs;
import weldebex.addedwhatif.platform.network.ServerPlayNetworking;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client side that AddedwhatifClient.init sets up: its packet receivers, its tick listener and its reset. */
class AddedwhatifClientTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    @Test
    void aServerSendReachesTheClientReceiverInWriteOrderEvenAfterOneThatThrew() {
        // An empty payload makes the ui_base receiver read past the end and throw; it is logged.
        ServerPlayNetworking.send(game.player(), FormPackets.UI_BASE, PacketByteBufs.create());
        // This payload is sent after the empty one; one tick delivers both in order, so the values
        // read below are this payload's.
        ServerPlayNetworking.send(game.player(), FormPackets.UI_BASE, FormPackets.writeUiBase(true, false, 0.25));
        game.tick(1);
        assertTrue(UiBaseClient.unlocked());
        assertFalse(UiBaseClient.toggled());
        assertEquals(0.25, UiBaseClient.chance());
    }

    @Test
    void aKeyClickIsSentAtTheEndOfAClientTickAndTheServerAnswersThatPlayer() {
        // The test reads this list again after ticking, so it relies on the list growing as
        // messages arrive.
        List<Component> messages = game.player().receivedMessages();
        int before = messages.size();
        assertTrue(KeyMapping.click("key.addedwhatif.ui_base"));
        // The click is sent at the end of a client tick; after two ticks, exactly one new message,
        // an action bar line, has reached the player.
        game.tick(2);
        assertEquals(before + 1, messages.size());
        assertTrue(messages.get(before).getString().startsWith("[action bar] UiBase needs every Ultra Instinct form"));
    }

    @Test
    void theClientCachesAreClearedOnLogoutAndAgainOnLogin() {
        UiBaseClient.set(true, true, 0.5);
        game.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(UiBaseClient.unlocked());
        UiBaseClient.set(true, true, 0.5);
        // Sets a factor of 4.0 for the player's UUID; after login, the local player's factor is
        // back to 1.0.
        FusionOverflow.setClient(Map.of(game.player().m_20148_(), 4.0F));
        game.post(new ClientPlayerNetworkEvent.LoggingIn());
        assertFalse(UiBaseClient.toggled());
        assertEquals(1.0, FusionOverflow.factor(game.client().f_91074_));
    }
}
