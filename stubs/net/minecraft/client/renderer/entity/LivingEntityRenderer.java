// Stand-in for net.minecraft.client.renderer.entity.LivingEntityRenderer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

/** Renders a living entity with its model and its layers (nothing is drawn on this machine). */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        implements RenderLayerParent<T, M> {
    protected M model;
    private final List<RenderLayer<T, M>> layers = new ArrayList<>();

    protected LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        this.model = model;
    }

    @Override
    public M m_7200_() {
        return model;
    }

    /** addLayer (LivingEntityRendererAccessor invokes it) */
    protected final boolean m_115326_(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    /**
     * getOverlayCoords: the packed overlay-texture coordinates, u from the white flash (0..1 to
     * 0..15) and v = 10, the row without the red hurt tint.
     */
    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        int u = (int) (whiteOverlay * 15.0F);
        // Always v = 10; Minecraft uses 3 while the entity is hurt or dying.
        return u | 10 << 16;
    }
}
