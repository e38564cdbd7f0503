package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.client.FormGlowQuickMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets the glow quick menu draw and handle clicks on a quick-menu cell, cancelling the base code when it does.
 *
 * The click method has a different name in each supported version, so all three are targeted.
 */
@Mixin(targets = "medrado.dbrebirth.IIIlIII.IIIIIII.IIIIIIl$IIIIIII", remap = false)
public abstract class DbrQuickMenuGlowMixin {

    private static final String DRAW =
            "IIIIIII(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;II)V";
    private static final String CLICK_V027 = "ag()V";
    private static final String CLICK_V028 = "av()V";
    private static final String CLICK_V029 = "aG()V";

    /**
     * Cancels the base drawing only when the glow menu reports that it drew this cell; otherwise
     * the original draws.
     */
    @Inject(method = DRAW, at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void addedwhatif$drawGlowCell(@Coerce Object graphics, @Coerce Object font,
                                          int mouseX, int mouseY, CallbackInfo ci) {
        if (FormGlowQuickMenu.draw(this, graphics, font, mouseX, mouseY)) {
            ci.cancel();
        }
    }

    /**
     * Methods absent from the installed version are skipped because require = 0; at most one of
     * them exists.
     */
    @Inject(method = {CLICK_V027, CLICK_V028, CLICK_V029},
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void addedwhatif$clickGlowCell(CallbackInfo ci) {
        if (FormGlowQuickMenu.click(this)) {
            ci.cancel();
        }
    }
}
