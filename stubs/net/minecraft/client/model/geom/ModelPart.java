// Stand-in for net.minecraft.client.model.geom.ModelPart (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.NoSuchElementException;

import org.joml.Quaternionf;

import com.mojang.blaze3d.vertex.PoseStack;

/** One part of a baked model: its pivot offset (pixels), its rotation (radians) and its named children. */
public final class ModelPart {
    /**
     * Fixed pose; Minecraft's part fields are public and mutable.
     */
    private final float x;
    private final float y;
    private final float z;
    private final float xRot;
    private final float yRot;
    private final float zRot;
    private final Map<String, ModelPart> children;

    public ModelPart(float x, float y, float z, float xRot, float yRot, float zRot, Map<String, ModelPart> children) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.xRot = xRot;
        this.yRot = yRot;
        this.zRot = zRot;
        this.children = Map.copyOf(children);
    }

    /** getChild: throws when there is no child of that name. */
    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** translateAndRotate: moves the pose to this part's pivot, then turns it by the part's rotation. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        }
    }
}
