// Stand-in for net.minecraft.client.gui.narration.NarratableEntry (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
