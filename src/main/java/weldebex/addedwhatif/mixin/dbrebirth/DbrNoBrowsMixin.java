/*
 * Wraps two colour getters with a HEAD handler and a RETURN handler. The RETURN handler receives
 * no arguments, so the two share the player and slot name through thread-locals. For the NO_BROWS
 * slot, the overlay's alpha is recorded per player, and when skin brows are enabled that alpha is
 * returned as zero. For the BROWS_COLOR slot, the RGB is blended toward the skin brow tint by the
 * alpha last recorded for that player, so the brow blend relies on an earlier NO_BROWS lookup.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.SkinBrows;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the NO_BROWS overlay while skin brows are enabled, and blends the brow colour toward the skin tint
 * by the overlay's alpha.
 */
@Mixin(targets = "medrado.dbrebirth.data.IIIIIII.IIIIIll", remap = false)
public abstract class DbrNoBrowsMixin {

    private static final String NO_BROWS = "NO_BROWS";
    private static final String BROWS = "BROWS_COLOR";

    /**
     * Both descriptors take the same arguments and return an RGBA-style float array, so one pair
     * of handlers serves both.
     */
    private static final String BLENDED_COLOUR =
            "IIIIIIl(Lnet/minecraft/world/entity/player/Player;"
                    + "Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;)[F";
    private static final String PART_COLOUR =
            "IIIIIII(Lnet/minecraft/world/entity/player/Player;"
                    + "Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;)[F";

    /** Player and slot name captured at HEAD for the RETURN handler. */
    private static final ThreadLocal<Player> PLAYER = new ThreadLocal<>();
    /**
     * These are thread-local, so a render thread and a server thread calling the getters at once
     * do not mix up each other's player or slot.
     */
    private static final ThreadLocal<String> SLOT = new ThreadLocal<>();

    @Inject(method = {BLENDED_COLOUR, PART_COLOUR}, at = @At("HEAD"), require = 0)
    private static void addedwhatif$captureBrowSlot(Player player, @Coerce Object slot,
                                                    CallbackInfoReturnable<float[]> cir) {
        PLAYER.set(player);
        // A slot that is not an enum stores null, which makes the RETURN handler do nothing.
        SLOT.set(slot instanceof Enum<?> e ? e.name() : null);
    }

    @Inject(method = {BLENDED_COLOUR, PART_COLOUR}, at = @At("RETURN"), cancellable = true, require = 0)
    private static void addedwhatif$skinBrows(CallbackInfoReturnable<float[]> cir) {
        Player player = PLAYER.get();
        String name = SLOT.get();
        // Without a captured player and slot name there is no slot to match, so the value passes
        // through.
        if (player == null || name == null) {
            return;
        }
        float[] value = cir.getReturnValue();

        if (NO_BROWS.equals(name)) {
            // A missing or short array counts as alpha 0. It is still recorded, so a later
            // BROWS_COLOR lookup skips blending.
            float alpha = value != null && value.length >= 4 ? value[3] : 0F;
            SkinBrows.noteEraseAlpha(player, alpha);
            // The alpha is recorded before the enabled check, so the stored value stays current
            // even while skin brows are off.
            if (alpha <= 0F || !SkinBrows.isEnabled()) {
                return;
            }
            // A copy is changed, so the array the getter returned is left as it was; only the
            // alpha is zeroed.
            float[] out = Arrays.copyOf(value, value.length);
            out[3] = 0F;
            cir.setReturnValue(out);
            return;
        }

        if (!BROWS.equals(name) || !SkinBrows.isEnabled()) {
            return;
        }
        // This reads the alpha noted by the most recent NO_BROWS lookup for this player; zero or
        // less means no blend.
        float blend = SkinBrows.eraseAlpha(player);
        if (blend <= 0F) {
            return;
        }
        float[] skin = CustomForms.browTintFromSkin(player);
        // The length check guards the three channel reads below.
        if (skin == null || value == null || value.length < 3) {
            return;
        }
        SkinBrows.noteHook();

        // Blend toward the skin tint by the recorded erase alpha.
        float[] out = Arrays.copyOf(value, value.length);
        // Linear interpolation per channel: a value of 0.2, a skin tint of 0.8 and a blend of 0.5
        // give 0.2 + 0.6 × 0.5 = 0.5. Entries from index 3 onward are copied unchanged.
        out[0] = value[0] + (skin[0] - value[0]) * blend;
        out[1] = value[1] + (skin[1] - value[1]) * blend;
        out[2] = value[2] + (skin[2] - value[2]) * blend;
        cir.setReturnValue(out);
    }
}
