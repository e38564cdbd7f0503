package weldebex.addedwhatif.mixin.epicfight;

import com.mojang.blaze3d.vertex.PoseStack;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.CustomFormHair;
import weldebex.addedwhatif.client.EpicFightRenderState;
import weldebex.addedwhatif.client.FusedHostsClient;
import weldebex.addedwhatif.client.PotaraEarringDraw;
import weldebex.addedwhatif.client.WornEarringsClient;
import weldebex.addedwhatif.compat.DbrPose;
import weldebex.addedwhatif.compat.DbrRender;
import weldebex.addedwhatif.compat.EpicFight;
import weldebex.addedwhatif.item.PotaraItems;

import java.util.UUID;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Attaches DBR cosmetics (earrings, hair, eyebrows, face, halo, tail) to a
 * player's animated Epic Fight joints, and swaps the body texture and tint of
 * the skinned mesh draw when the DBR body is in use.
 *
 * <p>The head cosmetics are drawn right after {@code renderLayer} returns,
 * with the head joint's transform applied onto {@code poseStack}; the tail
 * follows the torso joint the same way.
 */
@Mixin(targets = "yesman/epicfight/client/renderer/patched/entity/PatchedLivingEntityRenderer", remap = false)
public abstract class EpicFightHeadCosmeticMixin {

    /**
     * Descriptor of the Epic Fight render method that all three injections target; it has to match
     * the target's signature exactly, because remapping is off and a mismatch means the injection
     * finds no target.
     */
    private static final String RENDER = "render(Lnet/minecraft/world/entity/LivingEntity;"
            + "Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;"
            + "Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;IF)V";

    /** Debug switch for a marker box at the head bind point; off. */
    private static final boolean DEBUG_BOX = false;

    /** Half size of the debug marker box. */
    private static final float BOX_HALF = 0.25F;

    /**
     * These switches are not read in the methods below; what gets drawn is decided by
     * DbrRender.cosmeticEnabled.
     */
    private static final boolean DRAW_EARRINGS = true;

    // Per-part scale and vertical offset, applied on top of the joint
    // transform.
    private static final boolean DRAW_HAIR = true;
    private static final boolean DRAW_EYEBROWS = true;
    private static final boolean DRAW_FACE = true;
    private static final boolean DRAW_TAIL = true;
    private static final boolean DRAW_HALO = true;
    private static final boolean DRAW_DBR_BODY = true;
    private static final boolean DRAW_FUR = true;
    private static final float HAIR_SCALE = 1.0F;
    private static final float HAIR_UP = 0.01F;
    private static final float EYEBROW_SCALE = 1.0F;
    private static final float EYEBROW_UP = 0.01F;
    private static final float TAIL_SCALE = 1.0F;
    private static final float TAIL_UP = -0.68F;
    private static final float HALO_SCALE = 1.0F;
    private static final float HALO_UP = 0.0F;
    private static final float FACE_UP = 0.0F;
    private static final float FACE_SCALE = 1.01F;

    /**
     * Injection point for the head cosmetics: they are drawn after renderLayer returns, so they go
     * on top of the layers Epic Fight has already drawn.
     */
    private static final String RENDER_LAYER = "Lyesman/epicfight/client/renderer/patched/entity/PatchedLivingEntityRenderer;"
            + "renderLayer(Lnet/minecraft/client/renderer/entity/LivingEntityRenderer;"
            + "Lyesman/epicfight/world/capabilities/entitypatch/LivingEntityPatch;"
            + "Lnet/minecraft/world/entity/LivingEntity;"
            + "[Lyesman/epicfight/api/utils/math/OpenMatrix4f;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;"
            + "Lcom/mojang/blaze3d/vertex/PoseStack;IF)V";

    /**
     * Keeps the first-fire info message to one line per game session instead of one per frame.
     */
    private static boolean addedwhatif$loggedOnce = false;

    /**
     * Descriptor of the SkinnedMesh.draw call inside render; the redirect below replaces that
     * call, so the original draw only happens through EpicFight.drawSkinnedMesh.
     */
    private static final String SKINNED_MESH_DRAW = "Lyesman/epicfight/api/client/model/SkinnedMesh;"
            + "draw(Lcom/mojang/blaze3d/vertex/PoseStack;"
            + "Lnet/minecraft/client/renderer/MultiBufferSource;"
            + "Lnet/minecraft/client/renderer/RenderType;IFFFFI"
            + "Lyesman/epicfight/api/model/Armature;"
            + "[Lyesman/epicfight/api/utils/math/OpenMatrix4f;)V";

    @Inject(method = RENDER, at = @At(value = "INVOKE", target = RENDER_LAYER, shift = At.Shift.AFTER), remap = false)
    private void addedwhatif$drawHeadCosmetics(LivingEntity entity, @Coerce Object patch, @Coerce Object renderer,
            MultiBufferSource buffer, PoseStack poseStack, int light, float partialTicks, CallbackInfo ci) {
        // Only players get cosmetics; the same call also runs for every other living entity Epic
        // Fight renders.
        if (!(entity instanceof Player)) return;
        if (!EpicFight.available()) return;

        // Overlay is computed once with no white flash (0.0F) and shared by every part drawn
        // below.
        int overlay = LivingEntityRenderer.m_115338_(entity, 0.0F);

        // One push/pop around everything posed on the animated head joint (9).
        poseStack.m_85836_();
        // Joint 9 is taken to be the head. If the transform cannot be applied, nothing is drawn on
        // the head, but the push still gets its matching pop below.
        boolean applied = EpicFight.applyJointTransform(poseStack, patch, EpicFight.HEAD_JOINT_ID, partialTicks);
        if (applied) {
            if (!addedwhatif$loggedOnce) {
                Addedwhatif.LOGGER.info("[epicfight] head-cosmetic mixin fired; drawing DBR cosmetics on the animated head joint");
                addedwhatif$loggedOnce = true;
            }
            // Recorded only when the head transform succeeded, so an entity is not marked when its
            // armature pose could not be read.
            EpicFightRenderState.markArmatureRendered(entity.m_20148_());

            if (DbrRender.cosmeticEnabled(DbrRender.Cosmetic.EARRINGS)) {
                addedwhatif$drawEarrings(entity, buffer, poseStack, light);
            }

            // The remaining head pieces need the DBR body for this entity.
            if (DbrRender.usesDbrBody(entity)) {
                // Each cosmetic is checked on its own, so turning one part off leaves the others
                // drawn.
                if (DbrRender.cosmeticEnabled(DbrRender.Cosmetic.HAIR)) {
                    // Custom-form hair wins over the default DBR hair when present.
                    addedwhatif$drawDbrPart(addedwhatif$hairTexture(entity), DbrRender::drawHair,
                            entity, buffer, poseStack, light, overlay, partialTicks, HAIR_SCALE, HAIR_UP);
                }
                if (DbrRender.cosmeticEnabled(DbrRender.Cosmetic.EYEBROWS)) {
                    addedwhatif$drawDbrPart(DbrRender.eyebrowTexture(), DbrRender::drawEyebrows,
                            entity, buffer, poseStack, light, overlay, partialTicks, EYEBROW_SCALE, EYEBROW_UP);
                }
                if (DbrRender.cosmeticEnabled(DbrRender.Cosmetic.FACE)) {
                    // The face has its own push/pop because it takes a buffer rather than a ready
                    // vertex consumer and does not go through drawDbrPart.
                    poseStack.m_85836_();
                    poseStack.m_85841_(FACE_SCALE, FACE_SCALE, FACE_SCALE);
                    poseStack.m_252880_(0.0F, FACE_UP, 0.0F);
                    DbrRender.drawFace(entity, poseStack, buffer, light);
                    poseStack.m_85849_();
                }
                if (DbrRender.cosmeticEnabled(DbrRender.Cosmetic.HALO)) {
                    addedwhatif$drawDbrPart(DbrRender.haloTexture(), DbrRender::drawHalo,
                            entity, buffer, poseStack, light, overlay, partialTicks, HALO_SCALE, HALO_UP);
                }
            }
        }
        // Closes the head push whether or not the joint transform was applied, so the stack stays
        // balanced for the tail and for Epic Fight's later drawing.
        poseStack.m_85849_();

        // The DBR tail follows the torso joint, not the head.
        if (DbrRender.cosmeticEnabled(DbrRender.Cosmetic.TAIL) && DbrRender.usesDbrBody(entity)) {
            // The torso joint is looked up by field name; a negative id means it could not be
            // found, and then the tail is skipped.
            int torsoId = EpicFight.jointIdByField(patch, "torso");
            if (torsoId >= 0) {
                poseStack.m_85836_();
                if (EpicFight.applyJointTransform(poseStack, patch, torsoId, partialTicks)) {
                    addedwhatif$drawDbrPart(DbrRender.tailTexture(), DbrRender::drawTail,
                            entity, buffer, poseStack, light, overlay, partialTicks, TAIL_SCALE, TAIL_UP);
                }
                poseStack.m_85849_();
            }
        }
    }

    // --- DBR body recolor (on the skinned mesh draw) ----------

    /**
     * Stash the entity at the top of {@code render} so the inner
     * {@code SkinnedMesh.draw} redirect can see it.
     */
    @Inject(method = RENDER, at = @At("HEAD"), remap = false)
    private void addedwhatif$stashBodyEntity(LivingEntity entity, @Coerce Object patch, @Coerce Object renderer,
            MultiBufferSource buffer, PoseStack poseStack, int light, float partialTicks, CallbackInfo ci) {
        // Static hand-off to the redirect below; this assumes render is not re-entered for a
        // different entity before the redirected draw runs.
        addedwhatif$bodyEntity = entity;
        addedwhatif$partialTicks = partialTicks;
    }

    /**
     * The body draw itself; for players using the DBR body under an active
     * body swap it uses the DBR body texture and body tint, then draws the
     * fur overlay on the same mesh when a fur color is present.
     */
    @Redirect(method = RENDER, at = @At(value = "INVOKE", target = SKINNED_MESH_DRAW), remap = false)
    private void addedwhatif$bodyDraw(@Coerce Object mesh, PoseStack poseStack, MultiBufferSource buffer,
                                      RenderType renderType, int light, float r, float g, float b, float a,
                                      int overlay, @Coerce Object armature, @Coerce Object[] poses) {
        LivingEntity entity = addedwhatif$bodyEntity;
        // DBR's whole-body rotation (KO, flight lean, dive) goes onto the stack the body is drawn
        // with, and so onto the layers and cosmetics drawn after it.
        if (entity instanceof Player rotated) {
            DbrPose.applyOnEpicFightBody(rotated, poseStack, addedwhatif$partialTicks);
        }
        // Any other entity, or a player without DBR, keeps the original texture and tint
        // unchanged.
        boolean player = entity instanceof Player && DbrRender.available();
        boolean dbrBody = player && DbrRender.isBodySwapEnabled() && DbrRender.usesDbrBody(entity);
        RenderType bodyType = renderType;
        float br = r;
        float bg = g;
        float bb = b;
        if (dbrBody) {
            int rgb = DbrRender.bodyColor(entity);
            // -1 means "no colour". Example: 0xC8A070 gives r=200/255, g=160/255, b=112/255.
            if (rgb == -1) rgb = DEFAULT_BODY_TINT; // no body color: default tint
            bodyType = RenderType.m_110473_(DbrRender.bodyTexture(entity));
            // Unpacks 0xRRGGBB into 0..1 floats; alpha stays at the caller's value.
            br = ((rgb >> 16) & 0xFF) / 255.0F;
            bg = ((rgb >> 8) & 0xFF) / 255.0F;
            bb = (rgb & 0xFF) / 255.0F;
        }
        EpicFight.drawSkinnedMesh(mesh, poseStack, buffer, bodyType, light, br, bg, bb, a,
                overlay, armature, poses);
        if (dbrBody) {
            // Fur overlay: re-draw the same mesh (same armature + pose array)
            // with fur.png, tinted by the fur color.
            float[] fur = DbrRender.furColor(entity);
            // A fur array with fewer than three entries cannot give a full RGB tint, so no overlay
            // is drawn for it.
            if (fur != null && fur.length >= 3) {
                RenderType furType = RenderType.m_110473_(
                        new ResourceLocation("dbrebirth", "textures/model/fur.png"));
                // A fourth entry, when present, is used as the fur alpha; otherwise the body
                // draw's alpha is reused.
                float fa = fur.length >= 4 ? fur[3] : a;
                EpicFight.drawSkinnedMesh(mesh, poseStack, buffer, furType, light,
                        fur[0], fur[1], fur[2], fa, overlay, armature, poses);
                if (!addedwhatif$loggedFur) {
                    Addedwhatif.LOGGER.info("[dbr] fur overlay: tint=({},{},{})", fur[0], fur[1], fur[2]);
                    addedwhatif$loggedFur = true;
                }
            }
        }
    }

    /** Entity of the current {@code render} call (render-thread only). */
    private static LivingEntity addedwhatif$bodyEntity;

    /** Partial tick of the current {@code render} call. */
    private static float addedwhatif$partialTicks;

    /** Body tint used when the entity has no body color. */
    private static final int DEFAULT_BODY_TINT = 0xC8A070;

    /**
     * Keeps the fur tint message to a single log line per session.
     */
    private static boolean addedwhatif$loggedFur;

    /** One DBR model draw with an extra scale and vertical offset. */
    private static void addedwhatif$drawDbrPart(ResourceLocation texture,
                                                DbrRender.ModelDraw draw, LivingEntity entity,
                                                MultiBufferSource buffer, PoseStack poseStack,
                                                int light, int overlay, float partialTicks,
                                                float scale, float up) {
        // Scaling is applied before the upward offset, so the offset is measured in scaled units.
        poseStack.m_85836_();
        poseStack.m_85841_(scale, scale, scale);
        poseStack.m_252880_(0.0F, up, 0.0F);
        draw.draw(entity, poseStack, buffer.m_6299_(RenderType.m_110458_(texture)), partialTicks, light, overlay);
        poseStack.m_85849_();
    }

    /**
     * The hair to draw on the head joint: the custom-form hair when
     * resolvable, the default DBR hair otherwise.
     */
    private static ResourceLocation addedwhatif$hairTexture(LivingEntity entity) {
        // A null result means there is no custom-form hair, and the default DBR hair is used.
        ResourceLocation custom = CustomFormHair.of(entity);
        return custom != null ? custom : DbrRender.hairTexture();
    }

    private static void addedwhatif$drawEarrings(LivingEntity entity, MultiBufferSource buffer,
                                                 PoseStack poseStack, int light) {
        UUID id = entity.m_20148_();
        // The right earring draws with side -1 and the left with +1; both are placed at the head
        // joint pose set by the caller.
        boolean drawRight = WornEarringsClient.hasRight(id);
        // Fusion hosts also show the left earring.
        boolean drawLeft = WornEarringsClient.hasLeft(id)
                || FusedHostsClient.isHost(id);
        if (drawRight) {
            PotaraEarringDraw.drawAtAnchor(poseStack, buffer, light, entity,
                    new ItemStack(PotaraItems.POTARA_RIGHT), -1.0F);
        }
        if (drawLeft) {
            PotaraEarringDraw.drawAtAnchor(poseStack, buffer, light, entity,
                    new ItemStack(PotaraItems.POTARA_LEFT), 1.0F);
        }
    }
}
