/*
 * Hooks two body-colour getters, one per version descriptor, each with a HEAD handler and a RETURN
 * handler. The HEAD handler hands the player to DbrSkinParts.openSubject. The RETURN handler takes
 * it back with closeSubject. For skin parts that have a custom tint, it blends each RGB channel of
 * the packed int toward that tint.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrSkinParts;
import weldebex.addedwhatif.feature.CustomForms;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blends the body colour of skin parts toward the custom form's skin tint, by the tint's strength.
 *
 * The player is recorded at the start of the getter and taken back at its return, where only skin parts are tinted.
 */
@Mixin(targets = "medrado.dbrebirth.data.IIIIIIl", remap = false)
public abstract class DbrSkinTintMixin {

    private static final String BODY_COLOR_V027 =
            "IIlIIlI(Lnet/minecraft/world/entity/player/Player;)I";
    private static final String BODY_COLOR_V028 =
            "IIlIIll(Lnet/minecraft/world/entity/player/Player;)I";

    /**
     * The HEAD and RETURN handlers must pair up on the same method, so the RETURN handler finds
     * the player that its own HEAD handler opened.
     */
    @Inject(method = BODY_COLOR_V027,
            at = @At("HEAD"), require = 0)
    private void addedwhatif$openLegacy(Player player, CallbackInfoReturnable<Integer> cir) {
        DbrSkinParts.openSubject(player);
    }

    @Inject(method = BODY_COLOR_V027,
            at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$tintLegacy(CallbackInfoReturnable<Integer> cir) {
        addedwhatif$applyTint(cir);
    }

    @Inject(method = BODY_COLOR_V028, at = @At("HEAD"), require = 0)
    private void addedwhatif$open(Player player, CallbackInfoReturnable<Integer> cir) {
        DbrSkinParts.openSubject(player);
    }

    @Inject(method = BODY_COLOR_V028, at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$tint(CallbackInfoReturnable<Integer> cir) {
        addedwhatif$applyTint(cir);
    }

    private void addedwhatif$applyTint(CallbackInfoReturnable<Integer> cir) {
        // The subject is closed before any check, so every open is matched by a close even when no
        // tint is applied.
        Player player = DbrSkinParts.closeSubject();
        if (player == null || !DbrSkinParts.isSkinPart(this)) {
            return;
        }
        CustomForms.noteSkinHook();
        float[] tint = CustomForms.skinTint(player);
        if (tint == null) {
            return;
        }
        // A null Integer would fail to unbox below, so it is passed through instead.
        Integer value = cir.getReturnValue();
        if (value == null) {
            return;
        }
        int base = value;
        // The fourth tint entry is the blend strength: 0 keeps the base colour and 1 replaces it
        // with the tint.
        float strength = tint[3];
        int red = addedwhatif$blend(base, 16, tint[0], strength);
        int green = addedwhatif$blend(base, 8, tint[1], strength);
        int blue = addedwhatif$blend(base, 0, tint[2], strength);
        // The result is rebuilt from the three 8-bit channels only, so any bits above bit 23 of
        // the original value are not carried over.
        cir.setReturnValue(red << 16 | green << 8 | blue);
    }
    /**
     * Works on one 8-bit channel: it shifts the channel out of the packed int, scales it to the
     * 0-1 range, interpolates toward the target and scales it back to the 0-255 range.
     */
    private static int addedwhatif$blend(int packed, int shift, float target, float strength) {
        float channel = ((packed >> shift) & 0xFF) / 255F;
        // For example, a channel of 0 with a target of 1.0 and a strength of 0.5 gives 0.5, which
        // becomes round(127.5) = 128.
        float blended = channel + (target - channel) * strength;
        // Clamping keeps a target or strength outside the 0-1 range from producing a channel
        // outside 0-255.
        return Math.max(0, Math.min(255, Math.round(blended * 255F)));
    }
}
