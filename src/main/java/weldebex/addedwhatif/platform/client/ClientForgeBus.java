/*
 * Relays Forge client-side events to the static client Event holders. On the first END-phase
 * client tick it fires CLIENT_STARTED once, and on every END tick it fires END_CLIENT_TICK. Login
 * and logout fire ClientPlayConnectionEvents JOIN and DISCONNECT, passing client.m_91403_() and
 * the client.
 */
package weldebex.addedwhatif.platform.client;

import weldebex.addedwhatif.platform.event.ClientLifecycleEvents;
import weldebex.addedwhatif.platform.event.ClientPlayConnectionEvents;
import weldebex.addedwhatif.platform.event.ClientTickEvents;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientForgeBus {
    /**
     * Set on the first END tick and never cleared, so CLIENT_STARTED fires once per ClientForgeBus
     * instance.
     */
    private boolean started = false;

    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft client = Minecraft.m_91087_();
        // The first client tick stands in for "client started".
        if (!started) {
            started = true;
            for (var listener : ClientLifecycleEvents.CLIENT_STARTED.listeners()) {
                listener.onClientStarted(client);
            }
        }
        // Runs on every END tick, including the first one, after the CLIENT_STARTED listeners have
        // run.
        for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
            listener.onEndTick(client);
        }
    }

    @SubscribeEvent
    public void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        Minecraft client = Minecraft.m_91087_();
        for (var listener : ClientPlayConnectionEvents.JOIN.listeners()) {
            // ClientPlayNetworking::send serves as the packet sender for every JOIN listener,
            // instead of an object built for each connection.
            listener.onPlayReady(client.m_91403_(),
                    ClientPlayNetworking::send,
                    client);
        }
    }

    @SubscribeEvent
    public void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        Minecraft client = Minecraft.m_91087_();
        for (var listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) {
            listener.onPlayDisconnect(client.m_91403_(), client);
        }
    }
}
