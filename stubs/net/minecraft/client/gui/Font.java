// Stand-in for net.minecraft.client.gui.Font (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui;

/** The text renderer; measures text with a plain fixed advance per character. */
public class Font {
    /**
     * Real glyph widths vary; fixed here.
     */
    private static final int ADVANCE = 6;

    /** width: pixel width of {@code text}; a formatting code (section sign and its letter) is zero wide. */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            width += ADVANCE;
        }
        return width;
    }
}
