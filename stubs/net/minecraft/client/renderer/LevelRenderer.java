// Stand-in for net.minecraft.client.renderer.LevelRenderer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;

/** Renders the level. */
public class LevelRenderer {
    /**
     * entityTarget: the entity-outline framebuffer, or null. The outline post shader makes it,
     * and no shaders load on this machine, so there is none.
     */
    public RenderTarget m_109827_() {
        return null;
    }
}
