package weldebex.addedwhatif.platform.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Thin sender abstraction handed to receivers so they can send a reply to the peer.
 */
@FunctionalInterface
public interface PacketSender {

    /** Sends {@code buf} on {@code channel} to the peer this handler is bound to (server→client or client→server). */
    void sendPacket(ResourceLocation channel, FriendlyByteBuf buf);
}
