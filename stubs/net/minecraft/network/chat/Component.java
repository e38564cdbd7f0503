// Stand-in for net.minecraft.network.chat.Component (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.network.chat;

import net.minecraft.util.FormattedCharSequence;

/** A piece of chat text. */
public interface Component {
    /** literal(text) */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    /** translatable(key) */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    /** empty() */
    static MutableComponent m_237119_() {
        return new MutableComponent("", false);
    }

    /** The plain text, without styles. */
    String getString();

    /** getVisualOrderText(): the text as the font draws it. */
    FormattedCharSequence m_7532_();
}
