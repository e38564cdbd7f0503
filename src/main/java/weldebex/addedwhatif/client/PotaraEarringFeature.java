package weldebex.addedwhatif.client;

import com.mojang.blaze3d.vertex.PoseStack;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.item.PotaraItems;

import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Render layer that draws potara earrings on a player's head; decides per player whether to draw them.
 *
 * <p>Gated on the client mirror {@link WornEarringsClient}; fusion hosts also get the left earring.
 */
public class PotaraEarringFeature extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PotaraEarringFeature(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> ctx) { super(ctx); }

    /** Logs once that the layer is rendering. */
    private static boolean logged = false;

    @Override
    public void m_6494_(PoseStack matrices, MultiBufferSource vertexConsumers, int light, AbstractClientPlayer player, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        UUID id = player.m_20148_();
        // Players recently drawn through an Epic Fight armature are skipped here.
        if (EpicFightRenderState.armatureRenderedRecently(id)) return;

        // Per ear, from the mirrored record; a fusion host also shows the left one.
        boolean drawRight = WornEarringsClient.hasRight(id);
        // A fusion host shows the left earring even without the bit set in WornEarringsClient.
        boolean drawLeft = WornEarringsClient.hasLeft(id) || FusedHostsClient.isHost(id);

        if (!logged) {
            // A static flag, so this logs once per game session, not once per player.
            logged = true;
            Addedwhatif.LOGGER.info("[fusion] earring feature IS rendering; sample {} L={} R={}",
                id, drawLeft, drawRight);
        }
        if (!drawRight && !drawLeft) return;

        PlayerModel<AbstractClientPlayer> model = this.m_117386_();

        // Right ear is side -1, left ear side 1.
        if (drawRight) {
            // A fresh stack each frame; only the item matters for rendering.
            PotaraEarringDraw.draw(model, matrices, vertexConsumers, light, player,
                new ItemStack(PotaraItems.POTARA_RIGHT), -1.0f);
        }
        if (drawLeft) {
            PotaraEarringDraw.draw(model, matrices, vertexConsumers, light, player,
                new ItemStack(PotaraItems.POTARA_LEFT), 1.0f);
        }
    }
}
