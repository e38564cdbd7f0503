/*
 * Attaches the earring render layer to each player renderer through LivingEntityRendererAccessor,
 * which exposes the renderer's add-layer method.
 */
package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.PotaraEarringFeature;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Wear the earrings by adding {@link PotaraEarringFeature} to every
 * player renderer at construction. Client-only.
 */
@Mixin(PlayerRenderer.class)
public class PlayerEarringMixin {

    /**
     * Injecting at TAIL lets the constructor add its own layers first, so the earring layer is
     * appended after them. This runs once per constructed renderer, whatever the slim flag is.
     */
    @Inject(method = "<init>(Lnet/minecraft/client/renderer/entity/EntityRendererProvider$Context;Z)V",
            at = @At("TAIL"))
    private void addedwhatif$addEarringFeature(EntityRendererProvider.Context ctx, boolean slim, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a PlayerRenderer at compile
        // time.
        var self = (PlayerRenderer)(Object) this;
        ((LivingEntityRendererAccessor) self).addedwhatif$addFeature(
                new PotaraEarringFeature(self));
        Addedwhatif.LOGGER.info("[fusion] attached earring feature via mixin (slim={})", slim);
    }
}
