package weldebex.addedwhatif.network;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.network.PacketByteBufs;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Packet ids + buffer (de)serialisation for the Epic Fight compat layer. */
public final class EpicFightPackets {

    private EpicFightPackets() {}

    /** Flight animation state packet. */
    public static final ResourceLocation FLIGHT_ANIMATION =
            Addedwhatif.id("flight_animation");

    /**
     * @param active     whether the animation should be active
     * @param motionName the motion name; {@code null} is sent as an empty string
     */
    public static FriendlyByteBuf writeFlightAnimation(boolean active, String motionName) {
        // Built through the shared buffer helper rather than a raw Unpooled buffer, unlike the
        // other packet classes.
        FriendlyByteBuf buf = PacketByteBufs.create();
        buf.writeBoolean(active);
        // A null name is replaced by an empty string, so the receiver cannot tell "no motion" from
        // an empty motion name.
        buf.m_130070_(motionName == null ? "" : motionName);
        return buf;
    }
}
