// Stand-in for net.minecraft.client.renderer.MultiBufferSource (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType renderType);
}
