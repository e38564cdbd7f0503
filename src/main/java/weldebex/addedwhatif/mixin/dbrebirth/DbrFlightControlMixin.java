/*
 * Signals DbrFlightControl each time DBR's flight movement method starts; the hook doesn't cancel,
 * so DBR's steering runs unchanged.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrFlightControl;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tells {@link DbrFlightControl} whenever DBR's own flight steering runs.
 */
@Mixin(targets = "medrado/dbrebirth/IIIIIII/IIIIIIl", remap = false)
public abstract class DbrFlightControlMixin {

    private static final String FLIGHT_MOVE =
            "IIIIIll(Lnet/minecraft/world/entity/player/Player;)V";

    @Inject(method = FLIGHT_MOVE, at = @At("HEAD"), require = 0)
    private static void addedwhatif$observeDbrSteering(final Player player,
                                                       final CallbackInfo ci) {
        // The player argument is ignored; only the fact that DBR steered is passed on.
        DbrFlightControl.dbrSteered();
    }
}
