// Stand-in for net.minecraftforge.event.server.ServerStartedEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
