package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.EpicFightRenderState;
import weldebex.addedwhatif.compat.DbrRender;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * DBR draws its hair, halo, eyebrows and tail itself. While Epic Fight is rendering the animated copy
 * of a player, DBR's static draw of these stands down for that player.
 */
@Mixin(targets = {
        "medrado/dbrebirth/model/hair/HairModel",
        "medrado/dbrebirth/model/halo/HaloModel",
        "medrado/dbrebirth/model/eyebrow/EyeBrowModel",
        "medrado/dbrebirth/model/tail/TailModel"
}, remap = false)
public abstract class DbrCosmeticStanddownMixin {

    // This signature is for DBR builds whose renderToBuffer takes an AbstractClientPlayer.
    private static final String RENDER_TO_BUFFER_V029 =
            "renderToBuffer(Lnet/minecraft/client/player/AbstractClientPlayer;"
                    + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lcom/mojang/blaze3d/vertex/VertexConsumer;FII)V";

    // This signature is for DBR builds that take any LivingEntity.
    private static final String RENDER_TO_BUFFER_V030 =
            "renderToBuffer(Lnet/minecraft/world/entity/LivingEntity;"
                    + "Lcom/mojang/blaze3d/vertex/PoseStack;"
                    + "Lcom/mojang/blaze3d/vertex/VertexConsumer;FII)V";

    // Logging happens once per session and not once per frame, since this handler runs on every
    // cosmetic draw.
    private static boolean addedwhatif$loggedOnce = false;

    @Inject(method = {RENDER_TO_BUFFER_V029, RENDER_TO_BUFFER_V030},
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 0)
    private void addedwhatif$standDownUnderEpicFight(@Coerce final Object player,
                                            @Coerce final Object poseStack,
                                            @Coerce final Object vertexConsumer,
                                            final float partialTicks,
                                            final int light,
                                            final int overlay,
                                            final CallbackInfo ci) {
        if (DbrRender.isDrawingOwnCosmetic()) {
            // Our own cosmetic draw goes through this method too, so let it pass.
            return;
        }
        // Under the older signature this is still true, because an AbstractClientPlayer is a
        // LivingEntity.
        if (!(player instanceof LivingEntity living)) {
            return;
        }
        // Per-player: only a player Epic Fight has animated recently has an animated copy.
        final boolean efOwns = EpicFightRenderState.armatureRenderedRecently(living.m_20148_());
        // Cancelling needs both conditions: Epic Fight owns this player, and standing down is
        // enabled.
        final boolean suppress = efOwns && DbrRender.isLayerStanddownEnabled();
        // Record every DBR cosmetic draw, cancelled or not.
        EpicFightRenderState.noteDbrDraw(this.getClass().getSimpleName(), suppress);
        if (!suppress) {
            // Epic Fight isn't animating this player: DBR draws its own cosmetics normally.
            return;
        }
        // The flag is static and shared by all four model classes, so only the first model to
        // stand down is logged.
        if (!addedwhatif$loggedOnce) {
            addedwhatif$loggedOnce = true;
            Addedwhatif.LOGGER.info(
                    "[dbr] standing down DBR's static {} draw while Epic Fight renders the animated copy",
                    this.getClass().getSimpleName());
        }
        ci.cancel();
    }
}
