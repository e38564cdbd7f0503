/*
 * Holds the single CLIENT_STARTED event. ClientForgeBus fires it once, on the first END-phase
 * client tick, and passes the Minecraft client.
 */
package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.client.Minecraft;

public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {}

    public static final Event<ClientStarted> CLIENT_STARTED = new Event<>();

    @FunctionalInterface
    public interface ClientStarted {
        void onClientStarted(Minecraft client);
    }
}
