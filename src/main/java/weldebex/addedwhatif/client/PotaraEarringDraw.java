package weldebex.addedwhatif.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a potara earring on a player's head.
 */
public final class PotaraEarringDraw {
    private PotaraEarringDraw() {}

    // -- Position, per ear -------------------------------------------------------------------

    /** Out from the centreline. Points outward, so it needs the side, not a sign on the number. */
    private static final float EAR_X = 0.24f;
    /** Up the head, since the origin is the pivot and not the top. */
    private static final float EAR_Y = -0.05f;
    /**
     * Kept at zero so the earring sits level with the head's pivot front-to-back.
     */
    private static final float EAR_Z = 0.0f;

    /** Earring scale. */
    private static final float SCALE = 0.28f;
    /** Yaw, per side, that angles the earring outward. */
    private static final float EAR_YAW = 35.0f;

    public static void draw(PlayerModel<?> model, PoseStack matrices, MultiBufferSource vertexConsumers,
                     int light, LivingEntity entity, ItemStack stack, float side) {
        matrices.m_85836_();
        // Moves the pose to the head part's transform so the earring follows head yaw and pitch.
        model.f_102808_.m_104299_(matrices);
        drawAtAnchor(matrices, vertexConsumers, light, entity, stack, side);
        matrices.m_85849_();
    }

    /**
     * Draws the earring relative to the current pose, which must already be at the head's origin.
     * {@code side} is {@code 1} for the left ear and {@code -1} for the right.
     */
    public static void drawAtAnchor(PoseStack matrices, MultiBufferSource vertexConsumers,
                             int light, LivingEntity entity, ItemStack stack, float side) {
        matrices.m_85836_();
        // Mirrored by side: x becomes +0.24 on the left and -0.24 on the right, with the same
        // height and depth.
        matrices.m_252880_(EAR_X * side, EAR_Y, EAR_Z);
        matrices.m_85841_(SCALE, SCALE, SCALE);
        // Turn it round, then angle it outward on its side.
        matrices.m_252781_(Axis.f_252403_.m_252977_(180.0F));
        // Yaw also follows side, giving +35 degrees on the left and -35 on the right, so both
        // earrings tilt away from the face.
        matrices.m_252781_(Axis.f_252436_.m_252977_(EAR_YAW * side));
        // Reuses the entity's hurt/white-flash overlay so the earring flashes along with the body.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);
        Minecraft.m_91087_().m_91291_().m_269128_(stack, ItemDisplayContext.FIXED, light, overlay, matrices, vertexConsumers,
                entity.m_9236_(), 0);
        matrices.m_85849_();
    }
}
