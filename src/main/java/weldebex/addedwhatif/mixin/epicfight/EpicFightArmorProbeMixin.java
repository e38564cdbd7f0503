/*
 * Logs each armor texture that EpicFight's wearable item layer resolves, together with the
 * arguments it was resolved from. Each call's stack, slot, pass and mesh are saved when
 * getArmorTexture starts and handed to EpicFightArmorProbe.report with the texture once it
 * returns. The two handlers share one static stack, so the start and return handlers must run in
 * pairs.
 */
package weldebex.addedwhatif.mixin.epicfight;

import weldebex.addedwhatif.compat.EpicFightArmorProbe;

import java.util.ArrayDeque;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records the arguments of every armor texture lookup EpicFight's wearable item layer makes
 * and reports them together with the texture it resolved.
 */
@Mixin(targets = "yesman/epicfight/client/renderer/patched/layer/WearableItemLayer",
        remap = false)
public abstract class EpicFightArmorProbeMixin {

    /**
     * Full descriptor of the getArmorTexture method that both handlers inject into.
     */
    private static final String GET_ARMOR_TEXTURE = "getArmorTexture(Lnet/minecraft/world/item/ItemStack;"
            + "Lnet/minecraft/world/entity/LivingEntity;Lyesman/epicfight/api/client/model/SkinnedMesh;"
            + "Lnet/minecraft/world/entity/EquipmentSlot;Ljava/lang/String;"
            + "Lnet/minecraft/client/model/HumanoidModel;)Lnet/minecraft/resources/ResourceLocation;";

    /** Arguments captured at HEAD, consumed at RETURN; a stack so nested calls pair up. */
    private static final ArrayDeque<Object[]> addedwhatif$args = new ArrayDeque<>();
    /**
     * Cap on pending entries; an entry whose call never reaches RETURN stays on the stack, so the
     * cap keeps it from growing without bound.
     */
    private static final int addedwhatif$MAX_DEPTH = 8;

    @Inject(method = GET_ARMOR_TEXTURE, at = @At("HEAD"))
    private void addedwhatif$probeArgs(ItemStack stack, LivingEntity entity, @Coerce Object mesh,
            EquipmentSlot slot, String pass, net.minecraft.client.model.HumanoidModel<?> model,
            CallbackInfoReturnable<ResourceLocation> cir) {
        // With 8 entries pending, all of them are dropped before the new one is pushed, so at most
        // 8 are ever held.
        if (addedwhatif$args.size() >= addedwhatif$MAX_DEPTH) addedwhatif$args.clear();
        // push adds at the front and poll takes from the front, so the innermost pending call is
        // reported first.
        addedwhatif$args.push(new Object[]{stack, slot, pass, mesh});
    }

    /**
     * Fires at each return point of the method, after its result is set in cir.
     */
    @Inject(method = GET_ARMOR_TEXTURE, at = @At("RETURN"))
    private void addedwhatif$probeResult(CallbackInfoReturnable<ResourceLocation> cir) {
        Object[] entry = addedwhatif$args.poll();
        // An empty stack, for example just after the clear above, means there is nothing to pair,
        // so nothing is reported.
        if (entry == null) return;
        // Indices follow the push order above: 0 stack, 1 slot, 2 pass, 3 mesh.
        EpicFightArmorProbe.report((ItemStack) entry[0], (EquipmentSlot) entry[1],
                (String) entry[2], entry[3], cir.getReturnValue());
    }
}
