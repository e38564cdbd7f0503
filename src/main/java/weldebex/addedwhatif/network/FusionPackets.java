/*
 * Serialises four fusion-state collections to and from a buffer the caller supplies, each written
 * as a count followed by its entries. Each write method has a matching read method that must
 * consume the same fields in the same order and types, so each payload must be read by the reader
 * paired with its writer. Readers build new HashSet or HashMap instances, so entry order is not
 * kept. If a payload repeats a key, the last value wins.
 */
package weldebex.addedwhatif.network;

import weldebex.addedwhatif.Addedwhatif;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet ids + buffer (de)serialisation for the Fusion state: fused hosts,
 * worn earrings, fusion pairs and fusion overflow.
 */
public final class FusionPackets {

    private FusionPackets() {}

    /** The set of fused-host {@link UUID}s. */
    public static final ResourceLocation FUSED_HOSTS = Addedwhatif.id("fused_hosts");

    /** Per-player worn earring value, as a byte. */
    public static final ResourceLocation WORN_EARRINGS = Addedwhatif.id("worn_earrings");

    /** The fusion pairs, {@code host → partner}. */
    public static final ResourceLocation FUSION_PAIRS = Addedwhatif.id("fusion_pairs");

    /** Per-player fusion overflow, as a float. */
    public static final ResourceLocation FUSION_OVERFLOW = Addedwhatif.id("fusion_overflow");

    /**
     * Writes the set size, then each UUID in the set's iteration order. An empty set writes only a
     * zero count.
     */
    public static void writeHosts(FriendlyByteBuf buf, Set<UUID> hosts) {
        buf.m_130130_(hosts.size());
        for (UUID id : hosts) buf.m_130077_(id);
    }

    /** @return a mutable set. */
    public static Set<UUID> readHosts(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // The count read first doubles as the initial capacity, and the loop reads exactly that
        // many UUIDs.
        Set<UUID> hosts = new HashSet<>(n);
        for (int i = 0; i < n; i++) hosts.add(buf.m_130259_());
        return hosts;
    }

    public static void writeWorn(FriendlyByteBuf buf, Map<UUID, Byte> worn) {
        buf.m_130130_(worn.size());
        // Each entry is written as a UUID followed by one byte, the layout readWorn expects.
        for (Map.Entry<UUID, Byte> e : worn.entrySet()) {
            buf.m_130077_(e.getKey());
            buf.writeByte(e.getValue());
        }
    }

    public static Map<UUID, Byte> readWorn(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        Map<UUID, Byte> worn = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            UUID id = buf.m_130259_();
            worn.put(id, buf.readByte());
        }
        return worn;
    }

    public static void writePairs(FriendlyByteBuf buf, Map<UUID, UUID> pairs) {
        buf.m_130130_(pairs.size());
        for (Map.Entry<UUID, UUID> e : pairs.entrySet()) {
            buf.m_130077_(e.getKey());
            buf.m_130077_(e.getValue());
        }
    }

    public static Map<UUID, UUID> readPairs(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        Map<UUID, UUID> pairs = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            // The host is read before the partner to match writePairs' key-then-value order;
            // swapping the two would invert the map.
            UUID host = buf.m_130259_();
            UUID partner = buf.m_130259_();
            pairs.put(host, partner);
        }
        return pairs;
    }

    public static void writeOverflow(FriendlyByteBuf buf, Map<UUID, Float> overflow) {
        buf.m_130130_(overflow.size());
        for (Map.Entry<UUID, Float> e : overflow.entrySet()) {
            buf.m_130077_(e.getKey());
            // The float follows its UUID, and readOverflow reads the same pair in that order.
            buf.writeFloat(e.getValue());
        }
    }

    public static Map<UUID, Float> readOverflow(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        Map<UUID, Float> overflow = new HashMap<>(n);
        for (int i = 0; i < n; i++) {
            UUID host = buf.m_130259_();
            overflow.put(host, buf.readFloat());
        }
        return overflow;
    }
}
