/*
 * Lets a custom form turn on DBR's eye-liner or fur feature. The head hook on DBR's feature check
 * reads the slot enum's name, acts only for EYE_LINER and FUR, looks up settings by the name
 * DbrFormRegistry gives this object, and answers true when CustomForms reports the feature on.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.feature.CustomForms;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Declares the eye-liner or fur feature for a custom form whose settings turn it on.
 */
@Mixin(targets = "medrado/dbrebirth/data/IIIIIII/IIIIIII", remap = false)
public abstract class DbrFormFeatureMixin {

    private static final String HAS_FEATURE =
            "IIIIIIl(" +
                    "Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;" +
                    "Lnet/minecraft/world/entity/player/Player;)Z";

    @Inject(method = HAS_FEATURE, at = @At("HEAD"), cancellable = true, require = 0)
    private void addedwhatif$declareFeature(@Coerce final Object slot, final Player player,
                                            final CallbackInfoReturnable<Boolean> cir) {
        final String name = slot instanceof Enum<?> e ? e.name() : null;
        // A non-enum slot gives a null name and is skipped here, as is every other slot.
        if (!("EYE_LINER".equals(name) || "FUR".equals(name))) {
            return;
        }
        // Counts the hook for diagnostics.
        CustomForms.noteFeatureHook();

        // The custom form's own flag.
        final DbrFormSettings form = DbrFormsConfig.get(DbrFormRegistry.nameOf(this));
        if (!CustomForms.hasFeature(form, name)) {
            return;
        }
        // Only ever forces true; when the form lacks the feature, DBR's own check runs and
        // decides.
        cir.setReturnValue(Boolean.TRUE);
    }
}
