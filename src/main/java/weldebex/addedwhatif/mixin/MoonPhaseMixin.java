package weldebex.addedwhatif.mixin;

import weldebex.addedwhatif.feature.Celestial;

import net.minecraft.world.level.dimension.DimensionType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Forces the new-moon phase in dimensions where {@link Celestial#newMoon}
 * says there is no moon.
 */
@Mixin(DimensionType.class)
public abstract class MoonPhaseMixin {

    /**
     * Cancellable at HEAD, so setting a return value skips vanilla's phase calculation entirely,
     * and the time argument is then ignored.
     */
    @Inject(method = "m_63936_(J)I", at = @At("HEAD"), cancellable = true)
    private void addedwhatif$newMoonWithoutTheMoon(long time, CallbackInfoReturnable<Integer> cir) {
        // Casting through Object is how mixin code reaches the target instance.
        if (Celestial.newMoon((DimensionType) (Object) this)) {
            cir.setReturnValue(Celestial.NEW_MOON_PHASE); // vanilla's new-moon phase index
        }
    }
}
