/*
 * Overrides the lightning preset that the target's two getters return. DbrApi.legacy() decides
 * which of the two getters is altered. The replacement is the item power preset from
 * UniversalTreePower; failing that, it is the custom form's preset, looked up by this form's
 * registered name. When both are null, the getter's own result stands. The return type is declared
 * as Object because the preset's real type belongs to the target.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.UniversalTreePower;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the transformation's lightning preset with the one from item powers, or else with the custom form's own.
 */
@Mixin(targets = "medrado.dbrebirth.data.IIIIIII.IIIIIII", remap = false)
public abstract class DbrLightningPresetMixin {

    /**
     * Fires at RETURN, so the base getter always runs and its value is only replaced afterwards.
     */
    @Inject(method = "IlIllII(Lnet/minecraft/world/entity/player/Player;)"
            + "Lmedrado/dbrebirth/IIIlIIl/IIIIIIl/IIIIIII;",
            at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$powerItemLightning(Player player,
                                                CallbackInfoReturnable<Object> cir) {
        // Only one of the two getters is changed on any given target, chosen by the legacy flag.
        if (!DbrApi.legacy()) {
            return;
        }
        addedwhatif$overridePreset(player, cir);
    }

    @Inject(method = "IlIllIl(Lnet/minecraft/world/entity/player/Player;)"
            + "Lmedrado/dbrebirth/IIIlIIl/IIIIIIl/IIIIIII;",
            at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$powerItemLightningModern(Player player,
                                                      CallbackInfoReturnable<Object> cir) {
        if (DbrApi.legacy()) {
            return;
        }
        addedwhatif$overridePreset(player, cir);
    }
    private void addedwhatif$overridePreset(Player player,
                                            CallbackInfoReturnable<Object> cir) {
        // Noted before the lookup, so every call is counted whether or not an override applies.
        UniversalTreePower.noteLightningHook();
        // The item power preset takes priority; the custom form preset is consulted only when this
        // is null.
        Object preset = UniversalTreePower.lightningPreset(player);
        if (preset == null) {
            // this is the transformation instance the mixin is applied to, so the custom preset is
            // chosen per form rather than per player.
            preset = CustomForms.lightningPreset(DbrFormRegistry.nameOf(this));
        }
        if (preset != null) {
            cir.setReturnValue(preset);
        }
    }
}
