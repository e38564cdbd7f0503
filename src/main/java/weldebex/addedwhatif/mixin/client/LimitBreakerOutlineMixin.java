package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.feature.LimitBreaker;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives a player with an active Limit Breaker the configured outline colour
 * ({@link LimitBreaker#outline()}) instead of the default one.
 */
@Mixin(class_1297.class)
public abstract class LimitBreakerOutlineMixin {

    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void addedwhatif$limitBreakerOutline(CallbackInfoReturnable<Integer> cir) {
        // Only players are affected; other entities keep the default outline.
        if ((Object) this instanceof class_1657 player && LimitBreaker.isActive(player)) {
            // Cancelling at HEAD replaces the normal team-based outline colour while Limit Breaker
            // is active.
            cir.setReturnValue(LimitBreaker.outline());
        }
    }
}
