// Stand-in for com.mojang.blaze3d.pipeline.RenderTarget (Minecraft 1.20.1), written from this mod's calls.
package com.mojang.blaze3d.pipeline;

import java.util.concurrent.atomic.AtomicInteger;

/** A framebuffer: size, depth flag and id are kept; no GL objects exist on this machine. */
public class RenderTarget {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /** width */
    public int f_83915_ = -1;
    /** height */
    public int f_83916_ = -1;
    /** useDepth (final; FramebufferDepthAccessor makes it mutable through Mixin). */
    public final boolean f_83919_;
    /** frameBufferId */
    public int f_83920_ = -1;

    public RenderTarget(boolean useDepth) {
        this.f_83919_ = useDepth;
    }

    /** resize: the buffer is rebuilt at the new size and gets a fresh framebuffer id. */
    public void m_83941_(int width, int height, boolean clearError) {
        // clearError is ignored here. Minecraft uses it when clearing the rebuilt buffer.
        this.f_83915_ = width;
        this.f_83916_ = height;
        this.f_83920_ = NEXT_ID.getAndIncrement();
    }
}
