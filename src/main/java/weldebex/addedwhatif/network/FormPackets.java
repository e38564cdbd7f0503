package weldebex.addedwhatif.network;

import io.netty.buffer.Unpooled;

import weldebex.addedwhatif.Addedwhatif;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Packet ids + buffer (de)serialisation for the form skill trees. */
public final class FormPackets {

    private FormPackets() {}

    /** The player's form skill levels. */
    public static final ResourceLocation FORM_SKILLS = Addedwhatif.id("form_skills");

    /** Request to buy a level in a track. */
    public static final ResourceLocation BUY_TRACK = Addedwhatif.id("buy_track");

    /** A player's gate mastery values. */
    public static final ResourceLocation GATE_MASTERY = Addedwhatif.id("gate_mastery");

    /** @param mastery form id → mastery value. */
    public static FriendlyByteBuf writeMastery(Map<String, Double> mastery) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The entry count goes first so the reader knows how many name/value pairs follow; an
        // empty map sends only this count.
        buf.m_130130_(mastery.size());
        // Each entry is a string then a double, matching the read order in readMastery.
        mastery.forEach((form, v) -> {
            buf.m_130070_(form);
            buf.writeDouble(v);
        });
        return buf;
    }

    /** @return form id → mastery value, in the order sent. */
    public static Map<String, Double> readMastery(FriendlyByteBuf buf) {
        // A LinkedHashMap keeps the sent order; a duplicate key in the stream keeps the later
        // value in the first key's position.
        int n = buf.m_130242_();
        Map<String, Double> out = new java.util.LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the key string is read before its double,
            // matching the write order.
            out.put(buf.m_130277_(), buf.readDouble());
        }
        return out;
    }

    /** UI base state packet. */
    public static final ResourceLocation UI_BASE = Addedwhatif.id("ui_base");

    /** Toggle request for UI base. */
    public static final ResourceLocation UI_BASE_TOGGLE =
            Addedwhatif.id("ui_base_toggle");

    /** A player's glow mode. */
    public static final ResourceLocation GLOW_MODE = Addedwhatif.id("glow_mode");

    /** Request to cycle the glow mode. */
    public static final ResourceLocation GLOW_MODE_CYCLE =
            Addedwhatif.id("glow_mode_cycle");

    public static FriendlyByteBuf writeGlowMode(String mode) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130070_(mode);
        return buf;
    }

    /** An empty payload, for packets that carry no data. */
    public static FriendlyByteBuf empty() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /**
     * Two booleans then a double; the reader must take unlocked, active and chance in this order.
     */
    public static FriendlyByteBuf writeUiBase(boolean unlocked, boolean active, double chance) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBoolean(unlocked);
        buf.writeBoolean(active);
        buf.writeDouble(chance);
        return buf;
    }

    /** {@code track} is a track id. */
    public static FriendlyByteBuf writeTrack(String track) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130070_(track);
        return buf;
    }

    /** @param levels track id → current level. */
    public static FriendlyByteBuf writeLevels(Map<String, Integer> levels) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Count first, then string/int pairs; readLevels reads them back with the same methods in
        // the same order.
        buf.m_130130_(levels.size());
        levels.forEach((track, level) -> {
            buf.m_130070_(track);
            buf.m_130130_(level);
        });
        return buf;
    }

    /** The form tags a player holds. */
    public static final ResourceLocation FORM_TAGS = Addedwhatif.id("form_tags");

    public static FriendlyByteBuf writeTags(Set<String> tags) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // An empty set writes only a zero count, which readTags turns back into an empty set.
        buf.m_130130_(tags.size());
        tags.forEach(buf::m_130070_);
        return buf;
    }

    public static Set<String> readTags(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // LinkedHashSet keeps the sent order and drops repeated tags.
        Set<String> out = new LinkedHashSet<>();
        for (int i = 0; i < n; i++) {
            out.add(buf.m_130277_());
        }
        return out;
    }

    public static Map<String, Integer> readLevels(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        Map<String, Integer> levels = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            // The track id is read before its level, as the arguments are evaluated left to right.
            levels.put(buf.m_130277_(), buf.m_130242_());
        }
        return levels;
    }
}
