// Stand-in for net.minecraft.client.renderer.OutlineBufferSource (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** The buffers of the entity-outline pass; nothing is drawn on this machine. */
public class OutlineBufferSource implements MultiBufferSource {
    private static final VertexConsumer DISCARD = new VertexConsumer() {};

    @Override
    public VertexConsumer m_6299_(RenderType renderType) {
        return DISCARD;
    }

    /** endOutlineBatch: flushes the outline draws (target of OutlineFlushMixin). */
    public void m_109928_() {}
}
