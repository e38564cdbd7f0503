// Stand-in for net.minecraftforge.event.TickEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event;

public abstract class TickEvent extends net.minecraftforge.eventbus.api.Event {
    public enum Phase { START, END }

    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ServerTickEvent extends TickEvent {
        private final net.minecraft.server.MinecraftServer server;

        public ServerTickEvent(Phase phase, net.minecraft.server.MinecraftServer server) {
            super(phase);
            this.server = server;
        }

        public net.minecraft.server.MinecraftServer getServer() {
            return server;
        }
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
