// Stand-in for net.minecraft.nbt.CompoundTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/** Named tags. A getter whose key is missing or holds another type returns that type's default. */
public class CompoundTag implements Tag {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Key order here is insertion order. The game's compound keeps its tags in a HashMap, so key
     * order there, and in its text form, is not fixed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    /** put(key, tag): the tag that was there before, or null. */
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) throw new IllegalArgumentException("null NBT value for key " + key);
        return tags.put(key, tag);
    }

    /** putBoolean: stored as a byte 1 or 0. */
    public void m_128379_(String key, boolean value) {
        tags.put(key, new ByteTag((byte) (value ? 1 : 0)));
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        tags.put(key, new IntTag(value));
    }

    /** putLong */
    public void m_128356_(String key, long value) {
        tags.put(key, new LongTag(value));
    }

    /** putDouble */
    public void m_128347_(String key, double value) {
        tags.put(key, new DoubleTag(value));
    }

    /** putString */
    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    /** get(key): the tag itself, or null. */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /** getBoolean: a number whose byte value is not 0. */
    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    /** getInt */
    public int m_128451_(String key) {
        // A stored double is cut toward zero here (-1.5 gives -1), but the game floors it (-2).
        // The same goes for the long and boolean getters.
        return number(key).intValue();
    }

    /** getLong */
    public long m_128454_(String key) {
        return number(key).longValue();
    }

    /** getDouble */
    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    /** getString */
    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    /** getCompound: the stored compound, or a new empty one that is not attached to this tag. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** contains(key) */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** remove(key) */
    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** getAllKeys: a live view of the keys. */
    public Set<String> m_128431_() {
        return tags.keySet();
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value() : 0;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("{");
        tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "")
                .append(PLAIN_KEY.matcher(k).matches() ? k : StringTag.quote(k)).append(':').append(v));
        return b.append('}').toString();
    }
}
