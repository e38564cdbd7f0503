package weldebex.addedwhatif.mixin.client;

import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.feature.CustomForms;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Rim-light outline: when a custom form gives a player an outline colour,
 * {@code Entity.m_19876_()} returns the player's rim tint (or that outline
 * colour) instead of the vanilla value. Other entities are untouched.
 */
@Mixin(Entity.class)
public abstract class CustomFormOutlineMixin {

    @Inject(method = "m_19876_()I", at = @At("HEAD"), cancellable = true)
    private void addedwhatif$customFormOutline(CallbackInfoReturnable<Integer> cir) {
        // Non-players fall through to the vanilla value.
        if (!((Object) this instanceof Player player)) return;

        int rgb = CustomForms.outline(player);
        // A negative value means this player has no outline, so the vanilla value stands.
        if (rgb < 0) return;

        DbrFormSettings form = CustomForms.activeForm(player);
        float[] c = CustomForms.playerRim(player, form);
        // The rim tint wins when there is one; otherwise the form's outline colour is returned as
        // is.
        cir.setReturnValue(c != null ? CustomForms.packTint(c) : rgb);
    }
}
