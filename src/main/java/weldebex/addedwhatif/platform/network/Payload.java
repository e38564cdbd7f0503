package weldebex.addedwhatif.platform.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.network.NetworkEvent;

/**
 * Payload type for every AWiF custom packet. Carries the logical channel {@link ResourceLocation}
 * alongside raw bytes; dispatch is routed by that logical channel id.
 *
 * <p>Client-side dispatch goes through {@link ClientNetworkBridge} and only on {@link Dist#CLIENT}.
 */
public record Payload(ResourceLocation id, byte[] data) {

    public static void encode(Payload msg, FriendlyByteBuf buf) {
        // Field order here must match decode exactly: the id first, then the size-prefixed bytes.
        buf.m_130085_(msg.id());  // writes the id as a string
        buf.m_130087_(msg.data()); // inverse of m_130052_ (size-prefixed raw bytes)
    }

    public static Payload decode(FriendlyByteBuf buf) {
        ResourceLocation id = buf.m_130281_();   // reads the id string
        byte[] data = buf.m_130052_();            // reads size-prefixed bytes
        return new Payload(id, data);
    }

    public static void handle(Payload msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // The packet is marked handled before dispatch, so Forge treats it as consumed even when
        // no receiver exists.
        context.setPacketHandled(true);
        ServerPlayer sender = context.getSender();
        // A non-null sender means this arrived client-to-server; a null sender means it is
        // server-to-client.
        if (sender != null) {
            ServerPlayNetworking.dispatch(sender, msg);
        } else if (FMLEnvironment.dist == Dist.CLIENT) {
            clientDispatch(msg);
        }
    }

    private static void clientDispatch(Payload msg) {
        // Indirection into ClientNetworkBridge so that client-only classes
        // (Minecraft / ClientPlayNetworking) are never referenced by Payload itself.
        ClientNetworkBridge.dispatch(msg);
    }
}
