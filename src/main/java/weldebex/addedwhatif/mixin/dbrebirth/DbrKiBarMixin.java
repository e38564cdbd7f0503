/*
 * Hooks two values inside the KI bar draw method: the fill amount taken from one call and the
 * colour array taken from another. Both handlers pass the original through unchanged unless
 * DbzSparkingClient.showsInKiBar() is true. When it is, they substitute the sparking fill and
 * colour.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import weldebex.addedwhatif.client.DbzSparkingClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/** Draws the sparking charge on the KI bar, replacing its fill and colour while sparking is shown there. */
@Mixin(targets = "medrado.dbrebirth.IIIlIII.IIIIIII.IIIIIlI", remap = false)
public abstract class DbrKiBarMixin {

    private static final String KI_BAR =
            "IIIIIIl(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/world/entity/player/Player;F)V";

    /**
     * Replaces the double returned by the named call inside KI_BAR, not the method's own result.
     */
    @ModifyExpressionValue(method = KI_BAR, require = 0,
            at = @At(value = "INVOKE",
                    target = "Lmedrado/dbrebirth/data/IIIlIIl;IIllIIl(Lnet/minecraft/world/entity/player/Player;)D"))
    private static double addedwhatif$sparkingFill(double original) {
        // The hook is noted on every draw, before the visibility check.
        DbzSparkingClient.noteBarHook();
        if (!DbzSparkingClient.showsInKiBar()) {
            return original;
        }
        // The fill scales the sparking fraction by the bar maximum derived from the original
        // value; a fraction of 0.5 with barMax returning 200 gives a fill of 100.
        return DbzSparkingClient.fraction() * DbzSparkingClient.barMax(original);
    }

    /**
     * The float array returned by this call is the colour the bar draws with; it is swapped only
     * while sparking is shown.
     */
    @ModifyExpressionValue(method = KI_BAR, require = 0,
            at = @At(value = "INVOKE",
                    target = "Lmedrado/dbrebirth/data/IIIIIII/IIIIIll;IIIIIII"
                            + "(Lnet/minecraft/world/entity/player/Player;"
                            + "Lmedrado/dbrebirth/data/IIIIIII/IIIIIll$IIIIIIl;)[F"))
    private static float[] addedwhatif$sparkingColour(float[] original) {
        if (!DbzSparkingClient.showsInKiBar()) {
            return original;
        }
        return DbzSparkingClient.colour(original);
    }
}
