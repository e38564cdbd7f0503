// Stand-in for net.minecraftforge.client.event.ClientPlayerNetworkEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.client.event;

/**
 * Unlike Forge's, carries no player or connection.
 */
public abstract class ClientPlayerNetworkEvent extends net.minecraftforge.eventbus.api.Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
