// Stand-in for net.minecraft.client.Camera (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;

/** The view point: a position and a rotation, set up from the focused entity each frame. */
public class Camera {
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    /**
     * setup: places the camera at the entity's interpolated eye position, looking its way.
     * Target of FusionCameraMixin. No third-person pull-back: there is no level geometry to clip.
     */
    public void m_90575_(BlockGetter area, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        m_90572_(entity.m_146908_(), entity.m_146909_());
        // Eye height is not smoothed between ticks here, unlike the game.
        m_90584_(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) + entity.m_20236_(entity.m_20089_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
    }

    /** setPosition (CameraAccessor invokes it) */
    protected void m_90584_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** setRotation (CameraAccessor invokes it) */
    protected void m_90572_(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
