package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.client.OutlineDepth;

import net.minecraft.client.renderer.OutlineBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks the entity-outline flush ({@code OutlineBufferSource.m_109928_})
 * so {@link OutlineDepthFuncMixin} knows which depthFunc calls belong to it.
 * require = 0: if the target can't be resolved the injection is skipped.
 */
@Mixin(OutlineBufferSource.class)
public class OutlineFlushMixin {

    /**
     * Begin at HEAD and end at RETURN bracket the flush, so only depthFunc calls made during it
     * see the marker.
     */
    @Inject(method = "m_109928_()V", at = @At("HEAD"), require = 0)
    private void addedwhatif$outlineDepthBegin(CallbackInfo ci) {
        OutlineDepth.beginOutlinePass();
    }

    /**
     * RETURN fires on every normal return from the flush, clearing the marker for the rest of the
     * frame.
     */
    @Inject(method = "m_109928_()V", at = @At("RETURN"), require = 0)
    private void addedwhatif$outlineDepthEnd(CallbackInfo ci) {
        OutlineDepth.endOutlinePass();
    }
}
