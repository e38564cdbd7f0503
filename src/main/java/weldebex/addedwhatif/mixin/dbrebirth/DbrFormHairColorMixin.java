/*
 * Overrides the colours DBR returns for a form's hair, brows, tail, eyes, eye-liner and fur. The
 * return hook reads the slot enum's name, asks LimitBreaker first and otherwise the custom form's
 * settings found through DbrFormRegistry, picks a tint by slot, and returns a copy of DBR's colour
 * with red, green and blue replaced. No player, an unlisted slot, no settings or a null tint each
 * leave DBR's value in place.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.LimitBreaker;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies a custom form's hair / brows / tail / eye colour and eye-liner & fur tint.
 */
@Mixin(targets = {
        "medrado/dbrebirth/data/IIIIIII/IIIIlll",
        "medrado/dbrebirth/data/IIIIIII/IIlIIII",
        "medrado/dbrebirth/data/IIIIIII/IIIlIlI"
}, remap = false)
public abstract class DbrFormHairColorMixin {

    private static final String HAIR = "HAIR_COLOR";
    private static final String BROWS = "BROWS_COLOR";
    private static final String TAIL = "TAIL_COLOR";
    private static final String EYES = "EYES_COLOR";
    private static final String LINER = "EYE_LINER";
    private static final String FUR = "FUR";

    // Overwrites the colour DBR returns with the custom form's own tint.
    private static final String FORM_COLOUR =
            "IIIIIII(" +
                    "Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;" +
                    "Lnet/minecraft/world/entity/player/Player;)[F";

    @Inject(method = FORM_COLOUR, at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$playerHair(@Coerce final Object slot, final Player player,
                                        final CallbackInfoReturnable<float[]> cir) {
        if (player == null) {
            return;
        }
        final String name = slot instanceof Enum<?> e ? e.name() : null;
        if (!(HAIR.equals(name) || BROWS.equals(name) || TAIL.equals(name) || EYES.equals(name)
                || LINER.equals(name) || FUR.equals(name))) {
            return;
        }
        // Counts the hook for diagnostics.
        CustomForms.noteHairHook();

        // The limit breaker paints SS4, dbrebirth's own form, so it comes before the custom-form
        // lookup.
        final float[] limitBreaker = LimitBreaker.color(player, name);
        // No settings: not a custom form, so leave DBR's value alone.
        final DbrFormSettings form = limitBreaker != null ? null : DbrFormsConfig.get(DbrFormRegistry.nameOf(this));
        if (limitBreaker == null && form == null) {
            return;
        }

        final float[] tint;
        if (limitBreaker != null) {
            tint = limitBreaker;
        } else if (LINER.equals(name) || FUR.equals(name)) {
            tint = CustomForms.featureTint(form, name);
        } else if (EYES.equals(name)) {
            tint = CustomForms.eyeTint(player, form);
        } else if (TAIL.equals(name)) {
            // The tail takes the base tail colour only when the form uses the player's hair
            // colour; otherwise null keeps DBR's tail.
            tint = form.playerHairColor() ? DbrFormRegistry.baseTailColor(this, player) : null;
        } else {
            // Only HAIR and BROWS reach here, told apart by the boolean.
            tint = CustomForms.hairTint(player, form, BROWS.equals(name));
        }
        if (tint == null) {
            return;
        }

        final float[] original = cir.getReturnValue();
        // e.g. DBR's {0.5, 0.5, 0.5, 1} with tint {0.9, 0.1, 0.1} returns {0.9, 0.1, 0.1, 1}; a
        // null or shorter-than-3 return starts from opaque black. The tint needs at least three
        // values, and DBR's own array is never written.
        final float[] out = original != null && original.length >= 3
                ? Arrays.copyOf(original, original.length)
                : new float[]{0f, 0f, 0f, 1f};
        out[0] = tint[0];
        out[1] = tint[1];
        out[2] = tint[2];
        cir.setReturnValue(out);
    }
}
