/*
 * Gates DBR's ascend check on both DBR generations: each head hook runs only when DbrApi.legacy()
 * matches its generation, then forces false when FormTransformGate refuses the player. Otherwise
 * nothing is set and DBR's own check runs and answers.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.feature.FormTransformGate;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes DBR's ascend check answer false while {@link FormTransformGate} refuses the player.
 */
@Mixin(targets = "medrado/dbrebirth/data/IIIIIII/IIIIIll", remap = false)
public abstract class DbrCanAscendMixin {

    /** Legacy DBR check. */
    @Inject(method = "IllIlII(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void addedwhatif$healthGateLegacy(final Player player, final CallbackInfoReturnable<Boolean> cir) {
        // Skipped on modern DBR so only the matching generation's method is gated, even if both
        // methods exist.
        if (!DbrApi.legacy()) {
            return;
        }
        addedwhatif$healthGate(player, cir);
    }

    /** Modern DBR check. */
    @Inject(method = "IllIlIl(Lnet/minecraft/world/entity/player/Player;)Z",
            at = @At("HEAD"), cancellable = true, require = 0)
    private static void addedwhatif$healthGateModern(final Player player, final CallbackInfoReturnable<Boolean> cir) {
        if (DbrApi.legacy()) {
            return;
        }
        addedwhatif$healthGate(player, cir);
    }

    private static void addedwhatif$healthGate(final Player player, final CallbackInfoReturnable<Boolean> cir) {
        // Setting a value at the head cancels DBR's check; this hook can only deny ascending,
        // never grant it.
        if (FormTransformGate.refuses(player)) {
            cir.setReturnValue(false);
        }
    }
}
