/*
 * Stops EpicFight from splitting chestplates into separate middle sections while chest subdivision
 * is turned off in EpicFightArmorFix.
 */
package weldebex.addedwhatif.mixin.epicfight;

import weldebex.addedwhatif.compat.EpicFightArmorFix;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When chest subdivision is disabled, EpicFight gets no middle clip weights, so imported
 * chestplates are not split.
 */
@Mixin(targets = "yesman/epicfight/api/client/model/transformer/GeoModelTransformer$ChestPartTransformer",
        remap = false)
public abstract class EpicFightChestSplitMixin {

    /**
     * Runs at HEAD with cancellable = true, so setting a return value skips the whole original
     * method.
     */
    @Inject(method = "getMiddleYClipWeights(FF)Ljava/util/List;", at = @At("HEAD"), cancellable = true)
    private static void addedwhatif$skipChestSubdivision(float fromZ, float toZ,
            CallbackInfoReturnable<List<?>> cir) {
        // An empty list gives the transformer no Y clip weights; when subdivision is on, the
        // original method runs unchanged.
        if (!EpicFightArmorFix.isChestSubdivisionEnabled()) cir.setReturnValue(List.of());
    }
}
