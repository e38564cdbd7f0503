package weldebex.addedwhatif.mixin.client;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes Camera's private position and rotation setters, so
 * {@link FusionCameraMixin} can move the camera after vanilla has set it up.
 */
@Mixin(Camera.class)
public interface CameraAccessor {

    /**
     * These strings must match Camera's method names exactly, or the mixin cannot apply.
     */
    @Invoker("m_90584_")
    void addedwhatif$setPos(double x, double y, double z);

    @Invoker("m_90572_")
    void addedwhatif$setRotation(float yaw, float pitch);
}
