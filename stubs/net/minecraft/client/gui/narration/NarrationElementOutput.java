// Stand-in for net.minecraft.client.gui.narration.NarrationElementOutput (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui.narration;

/** Receives screen-reader narration; there is no narrator on this machine. */
public interface NarrationElementOutput {
}
