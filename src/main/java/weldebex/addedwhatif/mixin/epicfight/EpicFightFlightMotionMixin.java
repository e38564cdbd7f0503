package weldebex.addedwhatif.mixin.epicfight;

import weldebex.addedwhatif.compat.DbrKiArms;
import weldebex.addedwhatif.compat.DbrPose;
import weldebex.addedwhatif.compat.EpicFightFlight;
import weldebex.addedwhatif.compat.EpicFightJoints;
import weldebex.addedwhatif.feature.EpicFightAirCombat;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After EpicFight updates a client player's motion, swaps in the configured flight motion
 * (adjusted for a DBRebirth dive), and after each pose tick raises the head during a dive and poses
 * the arms for a DBRebirth ki attack.
 */
@Mixin(targets = "yesman/epicfight/client/world/capabilites/entitypatch/player/AbstractClientPlayerPatch",
        remap = false)
public abstract class EpicFightFlightMotionMixin {

    private static final String POSE_TICK =
            "poseTick(Lyesman/epicfight/api/animation/types/DynamicAnimation;"
                    + "Lyesman/epicfight/api/animation/Pose;FF)V";

    /**
     * require = 0 lets the game still load if updateMotion is not found; the hook then silently
     * does nothing.
     */
    @Inject(method = "updateMotion", at = @At("TAIL"), require = 0)
    private void addedwhatif$dbrFlightAnimation(boolean isFrontLayer, CallbackInfo ci) {
        Player player = EpicFightFlight.playerOf(this);
        String configured = EpicFightAirCombat.flightMotion(player);
        // No configured flight motion for this player leaves EpicFight's own motion in place.
        if (configured == null) return;
        // The configured name is resolved first, then DbrPose may change it while a DBRebirth dive
        // is underway.
        String motion = DbrPose.flightMotionDuringDive(
                player, EpicFightFlight.resolveMotionName(this, configured));
        // Runs at TAIL so this write replaces whatever motion EpicFight picked in this update.
        EpicFightFlight.setLivingMotion(this, motion);
    }

    @Inject(method = POSE_TICK, at = @At("TAIL"), require = 0)
    private void addedwhatif$dbrDiveHead(@Coerce Object animation, @Coerce Object pose,
            float elapsedTime, float partialTick, CallbackInfo ci) {
        // At TAIL the pose is already computed for this tick, so the head raise is applied on top
        // rather than overwritten.
        DbrPose.raiseHeadDuringDive(this, animation, pose, partialTick);
        // The ki-attack arm poses go on top of the same pose.
        DbrKiArms.apply(this, addedwhatif$armature(), pose, partialTick);
    }

    /** This patch's armature, or null while Epic Fight's joint API is unreachable. */
    private Object addedwhatif$armature() {
        try {
            return EpicFightJoints.available() ? EpicFightJoints.armatureOf(this) : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
