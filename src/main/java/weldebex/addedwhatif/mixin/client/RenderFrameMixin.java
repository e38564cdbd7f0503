package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.client.EpicFightRenderState;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Signals the start of every client frame to {@link EpicFightRenderState},
 * at the head of the GameRenderer frame method.
 */
@Mixin(GameRenderer.class)
public abstract class RenderFrameMixin {

    /**
     * Running at HEAD signals the new frame before anything in that frame renders.
     */
    @Inject(method = "m_109093_(FJZ)V", at = @At("HEAD"))
    private void addedwhatif$beginFrame(float tickDelta, long startTime, boolean tick, CallbackInfo ci) {
        EpicFightRenderState.beginFrame();
    }
}
