package weldebex.addedwhatif.mixin.epicfight;

import weldebex.addedwhatif.feature.StaminaLink;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks {@code PlayerPatch.consumeForSkill} at HEAD. For the stamina
 * resource, {@link StaminaLink} decides the spend: when it reports the spend
 * as paid or refused, that result replaces the method's return value;
 * otherwise Epic Fight's own handling runs.
 */
@Mixin(targets = "yesman/epicfight/world/capabilities/entitypatch/player/PlayerPatch", remap = false)
public abstract class EpicFightStaminaConsumeMixin {

    /**
     * require = 0: if this signature is not found in the loaded Epic Fight version, the hook is
     * simply left out instead of failing the game.
     */
    @Inject(method = "consumeForSkill(Lyesman/epicfight/skill/Skill;"
            + "Lyesman/epicfight/skill/Skill$Resource;FZ"
            + "Lnet/minecraft/network/FriendlyByteBuf;)Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void addedwhatif$staminaLink(@Coerce Object skill, @Coerce Object resource,
                                         float amount, boolean activateConsumeForce,
                                         @Coerce Object args, CallbackInfoReturnable<Boolean> cir) {
        // Runs before the resource check, so every call is recorded, including calls for resources
        // other than stamina.
        StaminaLink.noteHook();
        if (!StaminaLink.isStamina(resource)) return;
        StaminaLink.Gate gate =
                StaminaLink.gate(this, amount, activateConsumeForce);
        // Any other gate result leaves the callback uncancelled, and Epic Fight's own consumption
        // runs.
        if (gate == StaminaLink.Gate.PAID) cir.setReturnValue(true);
        else if (gate == StaminaLink.Gate.REFUSED) cir.setReturnValue(false);
    }
}
