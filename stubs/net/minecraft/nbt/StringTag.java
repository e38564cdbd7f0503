// Stand-in for net.minecraft.nbt.StringTag (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.nbt;

import java.util.Objects;

public final class StringTag implements Tag {
    final String value;

    private StringTag(String value) {
        this.value = Objects.requireNonNull(value, "null string in a StringTag");
    }

    /** valueOf(String) */
    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    /**
     * This always uses double quotes; the game switches to single quotes when a double quote comes
     * before any single quote.
     */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }
}
