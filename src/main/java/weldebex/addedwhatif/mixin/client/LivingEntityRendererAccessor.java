/*
 * Lets outside code add a render layer. PlayerEarringMixin casts a PlayerRenderer to this
 * interface to attach the earring layer.
 */
package weldebex.addedwhatif.mixin.client;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker for LivingEntityRenderer's add-layer method.
 */
@Mixin(LivingEntityRenderer.class)
public interface LivingEntityRendererAccessor {

    /**
     * Returns the underlying method's boolean, which that caller ignores.
     */
    @Invoker("m_115326_")
    boolean addedwhatif$addFeature(RenderLayer<?, ?> layer);
}
