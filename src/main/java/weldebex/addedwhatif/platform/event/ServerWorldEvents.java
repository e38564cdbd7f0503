/*
 * Holds LOAD, which ForgeBus fires when a ServerLevel loads. It passes the server taken from that
 * level and the level itself.
 */
package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class ServerWorldEvents {
    private ServerWorldEvents() {}

    public static final Event<Load> LOAD = new Event<>();

    @FunctionalInterface
    public interface Load {
        void onWorldLoad(MinecraftServer server, ServerLevel world);
    }
}
