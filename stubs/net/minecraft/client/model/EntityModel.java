// Stand-in for net.minecraft.client.model.EntityModel (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

public abstract class EntityModel<T extends Entity> {
    /** renderToBuffer */
    public abstract void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
            float red, float green, float blue, float alpha);
}
