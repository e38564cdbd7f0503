/*
 * Hooks three points of EpicFight's transformArmorModel to fix geo armor meshes. The bake is
 * opened in EpicFightGeoArmor just before the GeckoLib head bone is looked up. The partition list
 * passed to bakeMeshFromCubes is then replaced with the repaired list from adoptRootBones. The
 * bake is closed when the method returns. The three hooks are expected to run in that order within
 * one call.
 */
package weldebex.addedwhatif.mixin.epicfight;

import weldebex.addedwhatif.compat.EpicFightGeoArmor;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks EpicFight's geo armor bake: starts the bake with the humanoid model before the head
 * bone lookup, repairs the partitions passed to bakeMeshFromCubes, and ends the bake on return.
 */
@Mixin(targets = "yesman/epicfight/api/client/model/transformer/GeoModelTransformer", remap = false)
public abstract class EpicFightGeoArmorMixin {

    /**
     * Descriptor of the method that all three handlers target.
     */
    private static final String TRANSFORM_ARMOR_MODEL =
            "transformArmorModel(Lnet/minecraft/client/model/HumanoidModel;)"
                    + "Lyesman/epicfight/api/client/model/SkinnedMesh;";
    /**
     * GeckoLib call used only as an anchor point for beginning the bake.
     */
    private static final String GET_HEAD_BONE =
            "Lsoftware/bernie/geckolib/renderer/GeoArmorRenderer;getHeadBone()Lsoftware/bernie/geckolib/cache/object/GeoBone;";
    /**
     * The bake call whose first argument is rewritten.
     */
    private static final String BAKE_MESH_FROM_CUBES =
            "Lyesman/epicfight/api/client/model/transformer/GeoModelTransformer;bakeMeshFromCubes(Ljava/util/List;)Lyesman/epicfight/api/client/model/SkinnedMesh;";

    @Inject(method = TRANSFORM_ARMOR_MODEL,
            at = @At(value = "INVOKE", target = GET_HEAD_BONE))
    private void addedwhatif$captureRenderer(@Coerce Object humanoidModel,
            CallbackInfoReturnable<Object> cir) {
        EpicFightGeoArmor.beginBake(humanoidModel);
    }

    /**
     * require = 0 lets the mixin apply even if this call is not found, in which case the
     * partitions pass through unrepaired.
     */
    @ModifyArg(method = TRANSFORM_ARMOR_MODEL,
            at = @At(value = "INVOKE", target = BAKE_MESH_FROM_CUBES), index = 0, require = 0)
    private List<?> addedwhatif$repairPartitions(List<?> partitions) {
        // Whatever list this returns is what bakeMeshFromCubes receives in place of the original
        // partitions.
        return EpicFightGeoArmor.adoptRootBones(partitions);
    }

    /**
     * Runs at every return point, after the rewritten bake, which closes the bake begun before
     * getHeadBone.
     */
    @Inject(method = TRANSFORM_ARMOR_MODEL, at = @At("RETURN"))
    private void addedwhatif$restorePose(CallbackInfoReturnable<Object> cir) {
        EpicFightGeoArmor.endBake();
    }
}
