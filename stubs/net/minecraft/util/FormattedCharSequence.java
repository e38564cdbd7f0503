// Stand-in for net.minecraft.util.FormattedCharSequence (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.util;

/** Text laid out for drawing; only handed on to the (inert) drawing calls. */
public interface FormattedCharSequence {
}
