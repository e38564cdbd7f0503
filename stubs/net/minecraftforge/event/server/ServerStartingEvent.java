// Stand-in for net.minecraftforge.event.server.ServerStartingEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
