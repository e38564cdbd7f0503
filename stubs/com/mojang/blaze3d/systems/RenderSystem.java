// Stand-in for com.mojang.blaze3d.systems.RenderSystem (Minecraft 1.20.1), written from this mod's calls.
package com.mojang.blaze3d.systems;

/** GL state calls; there is no GL context here, so they are accepted and do nothing. */
public class RenderSystem {
    public static void enableBlend() {}

    public static void enableDepthTest() {}

    /** Target of OutlineDepthFuncMixin ("depthFunc(I)V"). */
    public static void depthFunc(int func) {}
}
