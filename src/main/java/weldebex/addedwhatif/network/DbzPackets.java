package weldebex.addedwhatif.network;

import io.netty.buffer.Unpooled;

import weldebex.addedwhatif.Addedwhatif;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Packet ids + buffer (de)serialisation for the DBZ module. */
public final class DbzPackets {

    private DbzPackets() {}

    /**
     * Each id names one channel; sender and receiver must use the same constant, so renaming a
     * path breaks the link between the two sides.
     */
    public static final ResourceLocation VANISH     = Addedwhatif.id("dbz_vanish");
    public static final ResourceLocation RUSH       = Addedwhatif.id("dbz_rush");
    public static final ResourceLocation CHARGE_HELD = Addedwhatif.id("dbz_charge_held");
    public static final ResourceLocation DASH = Addedwhatif.id("dbz_dash");
    public static final ResourceLocation RELEASE_TOGGLE = Addedwhatif.id("dbz_release_toggle");
    public static final ResourceLocation SPARKING = Addedwhatif.id("dbz_sparking");

    /** An empty payload, for packets that carry no data. */
    public static FriendlyByteBuf empty() {
        // A fresh buffer is returned on every call, so a caller may send it without affecting
        // later packets.
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /** The charge held-flag payload. */
    public static FriendlyByteBuf writeChargeHeld(boolean held) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The payload is exactly one boolean; the reader must read one boolean and nothing more.
        buf.writeBoolean(held);
        return buf;
    }

    /** The dash payload: whether the dash is active. */
    public static FriendlyByteBuf writeDash(boolean dashing) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The single boolean carries the dash state; any extra field has to be added on both the
        // write and read sides in the same order.
        buf.writeBoolean(dashing);
        return buf;
    }

    /** The release-toggle payload: the current release value. */
    public static FriendlyByteBuf writeReleaseToggle(double newValue) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Sent as a full double, so the receiver gets the value without rounding to float.
        buf.writeDouble(newValue);
        return buf;
    }

    /** The spark snapshot: spark level, its capacity, the sparking toggle, the
     *  lock-out flag, the release-lock flag, and the held release value. */
    public static FriendlyByteBuf writeSparking(double spark, double capacity, boolean sparking,
                                                boolean locked, boolean releaseLocked,
                                                double released) {
        // Field order is the wire contract: three doubles and three booleans in the sequence
        // below. A reader must use the same order, and reordering any two fields silently swaps
        // their values.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeDouble(spark);
        buf.writeDouble(capacity);
        buf.writeBoolean(sparking);
        buf.writeBoolean(locked);
        buf.writeBoolean(releaseLocked);
        // The held release value goes last, after the three flags, not next to the other doubles.
        buf.writeDouble(released);
        return buf;
    }
}
