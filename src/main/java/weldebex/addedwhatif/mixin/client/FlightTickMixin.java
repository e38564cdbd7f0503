package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.client.DbzDashClient;
import weldebex.addedwhatif.compat.DbrFlightControl;
import weldebex.addedwhatif.config.FlightConfig;

import net.minecraft.client.player.LocalPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Drives flight at the start of every local player tick: the dash first,
 *  then, if flight is enabled in FlightConfig, DbrFlightControl. */
@Mixin(LocalPlayer.class)
public abstract class FlightTickMixin {

    @Inject(method = "m_8119_()V", at = @At("HEAD"))
    private void addedwhatif$driveFlight(CallbackInfo ci) {
        // This runs before any early return, so the call is recorded every tick, even when the
        // dash or the config skips flight.
        DbrFlightControl.tickCalled();
        var self = (LocalPlayer) (Object) this;

        // The dash owns the tick while it is active; otherwise fall through
        // to the ordinary flight.
        if (DbzDashClient.drive(self)) return;

        // The config only gates ordinary flight; the dash above runs whatever the setting.
        if (!FlightConfig.enabled()) return;
        DbrFlightControl.drive(self);
    }
}
