/*
 * Holds END_CLIENT_TICK. ClientForgeBus calls its listeners with the Minecraft client after every
 * END-phase client tick.
 */
package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.client.Minecraft;

public final class ClientTickEvents {
    private ClientTickEvents() {}

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>();

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }
}
