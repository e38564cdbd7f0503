// Stand-in for net.minecraft.client.renderer.entity.ItemRenderer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Draws items; nothing is drawn on this machine. */
public class ItemRenderer {
    /** renderStatic(stack, context, light, overlay, poseStack, buffers, level, seed) */
    public void m_269128_(ItemStack stack, ItemDisplayContext context, int light, int overlay, PoseStack poseStack,
            MultiBufferSource buffers, Level level, int seed) {}
}
