package weldebex.addedwhatif.network;

import weldebex.addedwhatif.Addedwhatif;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet ids + buffer (de)serialisation for the Power system's
 * {@code EMPOWERED} set.
 */
public final class PowerPackets {

    private PowerPackets() {}

    /** The {@code EMPOWERED} set: player {@link UUID} → value. */
    public static final ResourceLocation EMPOWERED = Addedwhatif.id("empowered");

    public static void writeEmpowered(FriendlyByteBuf buf, Map<UUID, Double> values) {
        // Count, then a UUID followed by a double for each entry; readEmpowered must keep this
        // order.
        buf.m_130130_(values.size());
        for (Map.Entry<UUID, Double> e : values.entrySet()) {
            buf.m_130077_(e.getKey());
            // A null value throws here on unboxing, partway through the buffer.
            buf.writeDouble(e.getValue());
        }
    }

    /** @return a mutable map. */
    public static Map<UUID, Double> readEmpowered(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // The result is a new HashMap, so callers may change it without affecting the buffer.
        Map<UUID, Double> values = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            UUID id = buf.m_130259_();
            values.put(id, buf.readDouble());
        }
        return values;
    }
}
