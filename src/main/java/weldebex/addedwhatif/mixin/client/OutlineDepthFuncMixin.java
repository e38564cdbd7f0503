package weldebex.addedwhatif.mixin.client;

import com.mojang.blaze3d.systems.RenderSystem;

import weldebex.addedwhatif.client.OutlineDepth;

import org.lwjgl.opengl.GL11;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Occluded entity outlines: while the outline flush is marked by
 * {@link OutlineDepth} and the option is enabled, depthFunc(GL_ALWAYS, 519)
 * is clamped to GL_LEQUAL (515), so outlines are hidden behind geometry.
 * Every other depthFunc call is untouched — the gate is the pass marker.
 */
@Mixin(RenderSystem.class)
public class OutlineDepthFuncMixin {

    /**
     * require = 0 means an unresolved target skips this injection instead of failing.
     */
    @ModifyVariable(method = "depthFunc(I)V", at = @At("HEAD"), argsOnly = true, require = 0)
    private static int addedwhatif$occludeOutline(int func) {
        // Only 519 inside the marked pass, with the option on, is changed; every other value
        // passes through.
        if (func == GL11.GL_ALWAYS && OutlineDepth.inOutlinePass()
                && OutlineDepth.enabled()) {
            return GL11.GL_LEQUAL;
        }
        return func;
    }
}
