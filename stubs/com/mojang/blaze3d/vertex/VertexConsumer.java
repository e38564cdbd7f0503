// Stand-in for com.mojang.blaze3d.vertex.VertexConsumer (Minecraft 1.20.1), written from this mod's calls.
package com.mojang.blaze3d.vertex;

/** A sink for vertices; the mod only passes it on, and nothing is drawn on this machine. */
public interface VertexConsumer {
}
