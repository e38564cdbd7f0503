/*
 * Scales the double returned by the target's power getter. A legacy handler and a modern handler
 * exist, and DbrApi.legacy() decides which acts. Both call a shared helper that multiplies four
 * per-player factors and applies the product to the getter's result.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.feature.DbzSparking;
import weldebex.addedwhatif.feature.FusionOverflow;
import weldebex.addedwhatif.feature.LimitBreaker;
import weldebex.addedwhatif.feature.UniversalTreePower;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Multiplies DBRebirth's current transformation power by the item power, fusion, sparking and limit breaker factors. */
@Mixin(targets = "medrado.dbrebirth.data.IIIIIII.IIIIIll", remap = false)
public abstract class DbrPowerMultiplierMixin {

    /**
     * Fires at RETURN, so the base getter computes its value first and only the final result is
     * scaled.
     */
    @Inject(method = "IlIlIIl(Lnet/minecraft/world/entity/player/Player;)D", at = @At("RETURN"),
            cancellable = true, require = 0)
    private static void addedwhatif$applyItemPowers(Player player, CallbackInfoReturnable<Double> cir) {
        if (!DbrApi.legacy()) {
            return;
        }
        addedwhatif$boost(player, cir);
    }

    @Inject(method = "IlIlIlI(Lnet/minecraft/world/entity/player/Player;)D", at = @At("RETURN"),
            cancellable = true, require = 0)
    private static void addedwhatif$applyItemPowersModern(Player player, CallbackInfoReturnable<Double> cir) {
        if (DbrApi.legacy()) {
            return;
        }
        addedwhatif$boost(player, cir);
    }

    /**
     * Combines four factors by product; for example, 2.0 × 1.5 × 1.0 × 1.0 gives 3.0, applied to the
     * base value.
     */
    private static void addedwhatif$boost(Player player, CallbackInfoReturnable<Double> cir) {
        double extra = UniversalTreePower.dbrMultiplier(player) * FusionOverflow.factor(player)
                * DbzSparking.dbrMultiplier(player) * LimitBreaker.multiplier(player);
        // A product of exactly 1.0 leaves the result untouched. A zero factor still passes this
        // check and drives the power to 0.
        if (extra == 1.0) {
            return;
        }
        // getReturnValueD reads the boxed Double as a primitive; a base of 10 with a product of
        // 3.0 returns 30.
        cir.setReturnValue(cir.getReturnValueD() * extra);
    }
}
