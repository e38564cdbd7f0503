/*
 * Recolours DBR's inner aura by hooking two colour methods that each take a player and a slot
 * enum. A head hook on either method stores the player, the slot's name and whether it is
 * AURA_COLOR_2 in static fields. The return hook on the same call reads and clears them, asks
 * UniversalTreePower for a tint, and when there is one returns a copy of DBR's colour with red,
 * green and blue replaced. The head hook must run first, as the return side acts only on what it
 * stored.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.feature.UniversalTreePower;

import java.util.Arrays;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "medrado/dbrebirth/data/IIIIIII/IIIIIll", remap = false)
public abstract class DbrAuraColorMixin {

    private static final String INNER_AURA = "AURA_COLOR_2";

    private static final String COLOUR_RESOLVE =
            "IIIIIII(Lnet/minecraft/world/entity/player/Player;Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;Lmedrado/dbrebirth/data/IIIIIII/IIIIIII;Lmedrado/dbrebirth/data/IIIIIII/IIIIIII;)[F";

    private static final String COLOUR_BLENDED =
            "IIIIIIl(Lnet/minecraft/world/entity/player/Player;Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;)[F";

    /**
     * Static because the targets are static; these fields carry one call's arguments from its head
     * hook to its return hook and are cleared there so they don't carry into the next call.
     */
    private static Player addedwhatif$colourPlayer;
    private static boolean addedwhatif$wantsInnerAura;
    private static String addedwhatif$slotName;

    @Inject(method = COLOUR_RESOLVE, at = @At("HEAD"), require = 0)
    private static void addedwhatif$captureResolveArgs(final Player player, @Coerce final Object slot,
                                                       @Coerce final Object currentForm, @Coerce final Object nextForm,
                                                       final CallbackInfoReturnable<float[]> cir) {
        addedwhatif$capture(player, slot);
    }

    @Inject(method = COLOUR_BLENDED, at = @At("HEAD"), require = 0)
    private static void addedwhatif$captureBlendedArgs(final Player player, @Coerce final Object slot,
                                                       final CallbackInfoReturnable<float[]> cir) {
        addedwhatif$capture(player, slot);
    }

    private static void addedwhatif$capture(final Player player, final Object slot) {
        addedwhatif$colourPlayer = player;
        // A slot that isn't an enum gives a null name, which never equals INNER_AURA, so that call
        // is left as DBR returns it.
        addedwhatif$slotName = slot instanceof Enum<?> e ? e.name() : null;
        addedwhatif$wantsInnerAura = INNER_AURA.equals(addedwhatif$slotName);
        UniversalTreePower.noteAuraHook(addedwhatif$wantsInnerAura);
    }

    @Inject(method = {COLOUR_RESOLVE, COLOUR_BLENDED}, at = @At("RETURN"), cancellable = true, require = 0)
    private static void addedwhatif$tintInnerAura(final CallbackInfoReturnable<float[]> cir) {
        final boolean wanted = addedwhatif$wantsInnerAura;
        final Player player = addedwhatif$colourPlayer;
        final String slot = addedwhatif$slotName;
        // Cleared before either early return, so every path leaves the next call a clean state.
        addedwhatif$wantsInnerAura = false;
        addedwhatif$slotName = null;
        addedwhatif$colourPlayer = null;
        if (player == null) {
            return;
        }
        final float[] tint = wanted ? UniversalTreePower.auraTwoColor(player) : null;
        if (tint == null) {
            return;
        }
        final float[] original = cir.getReturnValue();
        // Writes into a copy rather than DBR's own array and keeps anything past index 2; e.g. a
        // return of {0.2, 0.3, 0.4, 0.8} with tint {1, 0, 0} gives {1, 0, 0, 0.8}. A null or
        // shorter-than-3 return starts from opaque black; the tint needs at least three values.
        final float[] out = original != null && original.length >= 3
                ? Arrays.copyOf(original, original.length)
                : new float[]{0f, 0f, 0f, 1f};
        out[0] = tint[0];
        out[1] = tint[1];
        out[2] = tint[2];
        cir.setReturnValue(out);
    }
}
