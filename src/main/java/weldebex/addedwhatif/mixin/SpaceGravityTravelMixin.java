package weldebex.addedwhatif.mixin;

import weldebex.addedwhatif.feature.SpaceGravity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands every living entity to {@link SpaceGravity#afterTravel} at the end
 * of its travel step, so space gravity can correct what vanilla movement did.
 */
@Mixin(LivingEntity.class)
public abstract class SpaceGravityTravelMixin {

    /**
     * TAIL runs after vanilla movement for this tick. It applies to every LivingEntity, players
     * and mobs alike, once per travel call.
     */
    @Inject(method = "m_7023_(Lnet/minecraft/world/phys/Vec3;)V", at = @At("TAIL"))
    private void addedwhatif$cancelCosmosGravityCorrection(Vec3 movementInput, CallbackInfo ci) {
        SpaceGravity.afterTravel((LivingEntity) (Object) this);
    }
}
