// Stand-in for net.minecraft.client.renderer.entity.player.PlayerRenderer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

/** The player renderer, on a freshly baked player model (slim or wide arms). */
public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /** Target of PlayerEarringMixin ("<init>(Lnet/minecraft/client/renderer/entity/EntityRendererProvider$Context;Z)V"). */
    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) {
        // Always the wide layer; Minecraft bakes PLAYER_SLIM when slim.
        super(context, new PlayerModel<>(new EntityModelSet().m_171103_(ModelLayers.f_171162_), slim), 0.5F);
    }
}
