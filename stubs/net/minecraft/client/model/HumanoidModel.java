// Stand-in for net.minecraft.client.model.HumanoidModel (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A humanoid model built on a baked part tree. */
public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> {
    /** head */
    public final ModelPart f_102808_;

    public HumanoidModel(ModelPart root) {
        // Unlike Minecraft, only the head is kept.
        this.f_102808_ = root.m_171324_("head");
    }

    /** renderToBuffer: nothing is drawn on this machine. */
    @Override
    public void m_7695_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay,
            float red, float green, float blue, float alpha) {}
}
