// Stand-in for net.minecraft.client.renderer.GameRenderer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer;

/** Renders the frames; nothing is drawn on this machine. */
public class GameRenderer {
    /** render(partialTick, nanoTime, renderLevel): one frame (target of RenderFrameMixin). */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {}
}
