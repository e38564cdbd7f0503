// Stand-in for net.minecraft.ChatFormatting (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft;

/** The chat colours and formats that are named here, each with its § code. */
public enum ChatFormatting {
    /**
     * Only some of the game's formats.
     */
    DARK_BLUE('1'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    YELLOW('e'),
    BOLD('l'),
    ITALIC('o'),
    RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

    /** The § code, as the game writes it into text. */
    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
