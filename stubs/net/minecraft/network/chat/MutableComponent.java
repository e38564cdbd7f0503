// Stand-in for net.minecraft.network.chat.MutableComponent (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.util.FormattedCharSequence;

/**
 * Literal text, or a translation key, with a style (at most one colour plus any formats, e.g. bold),
 * then appended parts. No language is loaded here, so a key reads as itself, as the game shows a
 * key that no language defines.
 */
public class MutableComponent implements Component {
    private static final Set<ChatFormatting> FORMATS = EnumSet.of(ChatFormatting.BOLD, ChatFormatting.ITALIC);
    private final String text;
    private final boolean translatable;
    private ChatFormatting color;
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, boolean translatable) {
        this.text = Objects.requireNonNull(text);
        this.translatable = translatable;
    }

    /** withStyle(format): a colour replaces the colour, a format is added, RESET clears both. */
    public MutableComponent m_130940_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            color = null;
            formats.clear();
        } else if (FORMATS.contains(format)) {
            formats.add(format);
        } else {
            color = format;
        }
        return this;
    }

    /** withStyle(formats...) */
    public MutableComponent m_130944_(ChatFormatting... formats) {
        for (ChatFormatting f : formats) m_130940_(f);
        return this;
    }

    /** append(part) */
    public MutableComponent m_7220_(Component part) {
        siblings.add(part);
        return this;
    }

    /** append(text): appends a literal. */
    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(text);
        siblings.forEach(c -> b.append(c.getString()));
        return b.toString();
    }

    @Override
    public FormattedCharSequence m_7532_() {
        String shown = getString();
        return new FormattedCharSequence() {
            @Override
            public String toString() {
                return shown;
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.text.equals(text) && c.translatable == translatable && c.color == color && c.formats.equals(formats)
                && c.siblings.equals(siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, translatable, color, formats, siblings);
    }

    /** The text with its style as § codes in front, then the appended parts. */
    @Override
    public String toString() {
        // The game's toString is a debug form naming the contents, style and siblings, not §
        // codes.
        StringBuilder b = new StringBuilder();
        if (color != null) b.append(color);
        formats.forEach(b::append);
        b.append(text);
        siblings.forEach(b::append);
        return b.toString();
    }
}
