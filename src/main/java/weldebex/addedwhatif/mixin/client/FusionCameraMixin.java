package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.FusionPairsClient;

import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The fusion partner sees through the host's eyes: after vanilla
 * {@link net.minecraft.client.Camera#setup} has run, the camera's rotation
 * and position are replaced with the host's interpolated look and eye
 * position via {@link CameraAccessor}. Inert when the local player has no host.
 */
@Mixin(Camera.class)
public abstract class FusionCameraMixin {

    /**
     * The flag is static, so the info line is logged once per session across all cameras, not once
     * per fusion.
     */
    private static boolean addedwhatif$logged = false;

    @Inject(method = "m_90575_(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V",
            at = @At("TAIL"))
    private void addedwhatif$shareHostCamera(BlockGetter area, Entity focusedEntity, boolean thirdPerson,
                                             boolean inverseView, float tickDelta, CallbackInfo ci) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no local player or level, e.g. on menus, the vanilla camera is kept.
        if (player == null || mc.f_91073_ == null) return;

        UUID hostId = FusionPairsClient.hostOf(player.m_20148_());
        if (hostId == null) return;
        Player host = mc.f_91073_.m_46003_(hostId);
        // If the host isn't loaded in this client's level, or the pair points back at the local
        // player, the vanilla camera stays.
        if (host == null || host == player) return;

        // host eye world position, interpolated like its own camera would be
        double x = Mth.m_14139_(tickDelta, host.f_19854_, host.m_20185_());
        // Interpolated feet height plus the eye height for the host's current pose, so the view
        // drops when the host crouches.
        double y = Mth.m_14139_(tickDelta, host.f_19855_, host.m_20186_()) + host.m_20236_(host.m_20089_());
        double z = Mth.m_14139_(tickDelta, host.f_19856_, host.m_20189_());

        // host look direction, interpolated the same way
        float yaw = Mth.m_14189_(tickDelta, host.f_20886_, host.f_20885_);
        float pitch = Mth.m_14179_(tickDelta, host.f_19860_, host.m_146909_());
        var self = (CameraAccessor) this;
        // Running at TAIL means these setters overwrite what vanilla setup computed for this
        // frame.
        self.addedwhatif$setRotation(yaw, pitch);
        self.addedwhatif$setPos(x, y, z);

        if (!addedwhatif$logged) {
            addedwhatif$logged = true;
            Addedwhatif.LOGGER.info(
                    "[fusion] FusionCameraMixin: pinning partner camera to host {} eyes", hostId);
        }
    }
}
