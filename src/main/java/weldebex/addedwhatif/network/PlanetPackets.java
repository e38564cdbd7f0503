package weldebex.addedwhatif.network;

import weldebex.addedwhatif.Addedwhatif;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/**
 * Packet id + buffer (de)serialisation for dead-planet state.
 */
public final class PlanetPackets {

    private PlanetPackets() {}

    /** The set of dead planet keys. */
    public static final ResourceLocation DEAD = Addedwhatif.id("dead_planets");

    public static void writeDead(FriendlyByteBuf buf, Set<String> dead) {
        // Count then one string per key; an empty set writes only the zero count.
        buf.m_130130_(dead.size());
        for (String key : dead) buf.m_130070_(key);
    }

    /** @return a mutable set. */
    public static Set<String> readDead(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // Sized from the sent count; repeated keys collapse into one entry.
        Set<String> dead = new HashSet<>(n);
        for (int i = 0; i < n; i++) dead.add(buf.m_130277_());
        return dead;
    }
}
