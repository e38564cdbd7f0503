/*
 * Draws a worn earring stack for the Trinkets render hook, placed relative to the model's
 * field_3398 part and mirrored by a side sign fixed at construction. render draws nothing unless
 * the context model is a class_591, and the negative-side renderer also draws a left earring for
 * hosts.
 */
package weldebex.addedwhatif.client;

import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.client.TrinketRenderer;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.item.PotaraItems;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_591;
import net.minecraft.class_7833;
import net.minecraft.class_811;

public final class PotaraEarringRenderer implements TrinketRenderer {

    // Rendered model-space offsets for an attached earring.
    private static final float EAR_X = 0.24f;
    private static final float EAR_Y = -0.05f;
    private static final float EAR_Z = 0.0f;
    private static final float SCALE = 0.28f;
    private static final float EAR_YAW = 35.0f;

    /**
     * Sign of the ear: 1 keeps the X offset and yaw as given, -1 mirrors both.
     */
    private final float side;

    public PotaraEarringRenderer(float side) {
        this.side = side;
    }

    @Override
    public void render(class_1799 stack, SlotReference slotReference, class_583<? extends class_1309> contextModel, 
                       class_4587 matrices, class_4597 vertexConsumers, int light, class_1309 entity, 
                       float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        
        if (!(contextModel instanceof class_591<?> playerModel)) {
            return;
        }

        draw(playerModel, matrices, vertexConsumers, light, entity, stack, side);
        // Only the negative-side renderer adds this draw, so a host gets one extra left earring,
        // drawn at side 1.0 whatever this renderer's side.
        if (side < 0.0f && FusedHostsClient.isHost(entity.method_5667())) {
            Addedwhatif.LOGGER.info("[fusion] drawing fused left earring on {}",
                    entity.method_5477().getString());
            draw(playerModel, matrices, vertexConsumers, light, entity,
                    new class_1799(PotaraItems.POTARA_LEFT), 1.0f);
        }
    }

    static void draw(class_591<?> model, class_4587 matrices,
                     class_4597 vertexConsumers, int light,
                     class_1309 entity, class_1799 stack, float side) {
        matrices.method_22903();
        model.field_3398.method_22703(matrices);
        // Only X takes the side: side 1 gives (0.24, -0.05, 0), side -1 gives (-0.24, -0.05, 0),
        // before scaling.
        matrices.method_46416(EAR_X * side, EAR_Y, EAR_Z);
        matrices.method_22905(SCALE, SCALE, SCALE);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
        // After the 0.28 scale and 180-degree turn, yaw is 35 degrees for side 1 and -35 for side
        // -1.
        matrices.method_22907(class_7833.field_40716.rotationDegrees(EAR_YAW * side));

        class_310.method_1551().method_1480().method_23178(
                stack, class_811.field_4319, light, class_4608.field_21444,
                matrices, vertexConsumers, entity.method_37908(), 0);

        matrices.method_22909();
    }
}
