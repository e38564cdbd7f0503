package weldebex.addedwhatif.mixin.dbrebirth;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.client.ScouterSlotClient;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * DBRebirth's scouter HUD only renders for a scouter in the head slot and with its scouter
 * flag set. With the scouter worn in a curios slot the head slot is empty, so we redirect the
 * equipped item check to the curios scouter and force the flag.
 */
@Mixin(targets = "medrado/dbrebirth/IIIlIII/IIIIIII/IIIIIll", remap = false)
public abstract class ScouterHudMixin {

    /** The HUD render method (ForgeGui, GuiGraphics, float, int, int). */
    private static final String RENDER =
            "IIIIIII(Lnet/minecraftforge/client/gui/overlay/ForgeGui;"
                    + "Lnet/minecraft/client/gui/GuiGraphics;FII)V";

    /**
     * Guards the info log so it is written only the first time the redirect substitutes a curios
     * scouter, not every frame.
     */
    private static boolean addedwhatif$loggedOnce = false;

    /**
     * Wraps the render method's equipment-slot lookup: a worn head scouter passes through,
     * otherwise the curios scouter is substituted.
     */
    @ModifyExpressionValue(
            method = RENDER,
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/entity/player/Player;m_6844_(Lnet/minecraft/world/entity/EquipmentSlot;)Lnet/minecraft/world/item/ItemStack;"))
    private static ItemStack addedwhatif$headOrCurios(ItemStack head) {
        // A scouter genuinely in the head slot keeps working as before.
        if (!head.m_41619_() && addedwhatif$isScouter(head.m_41720_())) return head;
        Item slotted = ScouterSlotClient.get();
        // With no curios scouter the original stack, empty or not, goes back untouched, so
        // non-scouter head items render as before.
        if (slotted == null) return head;
        if (!addedwhatif$loggedOnce) {
            Addedwhatif.LOGGER.info("[scouter] HUD redirect firing; using curios scouter {}",
                    BuiltInRegistries.f_257033_.m_7981_(slotted));
            addedwhatif$loggedOnce = true;
        }
        // A fresh one-item stack each call, since the HUD only needs the item type, not the curios
        // stack itself.
        return new ItemStack(slotted);
    }

    @ModifyExpressionValue(
            method = RENDER,
            at = @At(value = "INVOKE",
                    target = "Lmedrado/dbrebirth/data/Vars;get(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/Object;"))
    private static Object addedwhatif$forceScouterFlag(Object original) {
        // The byte 1 stands in for the player's flag whenever a curios scouter exists; with none,
        // the value read from Vars goes through unchanged.
        return ScouterSlotClient.get() != null ? (byte) 1 : original;
    }

    private static boolean addedwhatif$isScouter(Item item) {
        // Matches by registry id, so only these three colours count as a head scouter.
        String id = BuiltInRegistries.f_257033_.m_7981_(item).toString();
        return id.equals("dbrebirth:scouter_green")
                || id.equals("dbrebirth:scouter_red")
                || id.equals("dbrebirth:scouter_purple");
    }
}
