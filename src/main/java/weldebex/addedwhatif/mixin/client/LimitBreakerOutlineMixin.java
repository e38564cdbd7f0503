package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.feature.LimitBreaker;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives a player with an active Limit Breaker the configured outline colour
 * ({@link LimitBreaker#outline()}) instead of the default one.
 */
@Mixin(Entity.class)
public abstract class LimitBreakerOutlineMixin {

    @Inject(method = "m_19876_()I", at = @At("HEAD"), cancellable = true)
    private void addedwhatif$limitBreakerOutline(CallbackInfoReturnable<Integer> cir) {
        // Only players are affected; other entities keep the default outline.
        if ((Object) this instanceof Player player && LimitBreaker.isActive(player)) {
            // Cancelling at HEAD replaces the normal team-based outline colour while Limit Breaker
            // is active.
            cir.setReturnValue(LimitBreaker.outline());
        }
    }
}
