// Stand-in for com.mojang.blaze3d.platform.GlStateManager (Minecraft 1.20.1), written from this mod's calls.
package com.mojang.blaze3d.platform;

/** Raw GL calls; there is no GL context here, so they are accepted and do nothing. */
public class GlStateManager {
    public static void _glBindFramebuffer(int target, int framebuffer) {}
}
