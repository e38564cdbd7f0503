/*
 * Holds END_SERVER_TICK. ForgeBus calls its listeners once per server tick, in the END phase, with
 * the running MinecraftServer.
 */
package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.server.MinecraftServer;

public final class ServerTickEvents {
    private ServerTickEvents() {}

    public static final Event<EndTick> END_SERVER_TICK = new Event<>();

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }
}
