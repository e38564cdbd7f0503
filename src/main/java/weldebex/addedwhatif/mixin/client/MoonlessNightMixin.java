package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.feature.Celestial;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The client-side half of the Celestial moon rule: in dimensions with dark
 * nights, the value returned by {@code ClientLevel#m_104805_} is passed
 * through {@link Celestial#darken}. The server-side half is MoonPhaseMixin.
 */
@Mixin(ClientLevel.class)
public abstract class MoonlessNightMixin {

    /**
     * At RETURN the vanilla value has already been computed; darken receives it and its result
     * replaces it.
     */
    @Inject(method = "m_104805_(F)F", at = @At("RETURN"), cancellable = true)
    private void addedwhatif$darkenMoonlessNights(float tickDelta, CallbackInfoReturnable<Float> cir) {
        var self = (ClientLevel) (Object) this;
        // Only dimensions where darkNights holds are changed; all others keep the vanilla value.
        if (Celestial.darkNights(self.m_6042_())) {
            cir.setReturnValue(Celestial.darken(cir.getReturnValueF()));
        }
    }
}
