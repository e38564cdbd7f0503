// Stand-in for com.mojang.blaze3d.vertex.PoseStack (Minecraft 1.20.1), written from this mod's calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of pose matrices (position and normal); the top entry is the current transform. */
public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.addLast(new Pose(new Matrix4f(), new Matrix3f()));
    }

    /** push: a copy of the current pose goes on top. */
    public void m_85836_() {
        Pose top = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(top.pose), new Matrix3f(top.normal)));
    }

    /** pop: drops the top pose; the base pose cannot be popped. */
    public void m_85849_() {
        // Minecraft's popPose has no such check.
        if (poses.size() <= 1) throw new IllegalStateException("PoseStack pop without a matching push");
        poses.removeLast();
    }

    /** translate */
    public void m_252880_(float x, float y, float z) {
        poses.getLast().pose.translate(x, y, z);
    }

    /** scale; the normal matrix gets the inverse scale (only the sign for a uniform one). */
    public void m_85841_(float x, float y, float z) {
        Pose top = poses.getLast();
        top.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) top.normal.scale(-1.0F);
        } else {
            // Minecraft also scales these by the inverse cube root of their product.
            top.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    /** mulPose: rotates the current pose by the quaternion. */
    public void m_252781_(Quaternionf rotation) {
        Pose top = poses.getLast();
        top.pose.rotate(rotation);
        top.normal.rotate(rotation);
    }

    private static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }
    }
}
