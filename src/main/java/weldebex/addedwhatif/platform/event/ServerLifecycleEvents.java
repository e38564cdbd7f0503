package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.server.MinecraftServer;

/**
 * For one server start, the SERVER_STARTING listeners run before the SERVER_STARTED ones.
 */
public final class ServerLifecycleEvents {
    private ServerLifecycleEvents() {}

    /** Fired from Forge's ServerStartingEvent, before the levels are ticked. */
    public static final Event<ServerStarting> SERVER_STARTING = new Event<>();

    /** Fired from Forge's ServerStartedEvent, once the server is running. */
    public static final Event<ServerStarted> SERVER_STARTED = new Event<>();

    @FunctionalInterface
    public interface ServerStarting {
        /**
         * Called before the levels tick, so nothing here can rely on a tick having run.
         */
        void onServerStarting(MinecraftServer server);
    }

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }
}
