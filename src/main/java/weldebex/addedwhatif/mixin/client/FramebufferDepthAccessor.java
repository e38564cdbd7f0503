package weldebex.addedwhatif.mixin.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Setter for RenderTarget's final use-depth field, used by
 * {@link weldebex.addedwhatif.client.OutlineDepth}.
 */
@Mixin(RenderTarget.class)
public interface FramebufferDepthAccessor {

    @Mutable
    @Accessor("f_83919_")
    void addedwhatif$setUseDepthAttachment(boolean value);
}
