/*
 * Runs at the end of the skills screen's init, after the base widgets exist. It finds the lowest
 * widget in the column at rowX and stacks one FormSkillButton per owned track below it. Each
 * button is registered on the screen through ScreenWidgetAccess.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.client.FormPurchasesClient;
import weldebex.addedwhatif.client.FormSkillButton;
import weldebex.addedwhatif.client.ScreenWidgetAccess;
import weldebex.addedwhatif.feature.FormPurchases;

import java.util.Map;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds a button for each purchased form track to the skills menu, below the lowest widget at x = width/2 - 141. */
@Mixin(targets = "medrado.dbrebirth.gui.MenuSkills", remap = false)
public abstract class DbrSkillsMenuMixin {

    /**
     * Hooks the end of this init method, so the widgets created by the base code are already
     * present when the scan runs.
     */
    private static final String INIT = "m_7856_()V";

    /** Vertical spacing between added rows. */
    private static final int ROW_STEP = 15;

    @Inject(method = INIT, at = @At("TAIL"), require = 0)
    private void addedwhatif$addPurchasableForms(CallbackInfo ci) {
        Map<String, Integer> tracks = FormPurchases.tracks();
        // No tracks means no buttons and no scan of the screen.
        if (tracks.isEmpty()) return;
        Screen screen = (Screen) (Object) this;
        // This is the column x that widgets must match exactly; if f_96543_ is 400, rowX is 59.
        int rowX = screen.f_96543_ / 2 - 141;
        // MIN_VALUE marks that no widget has been found; if it survives the scan, nothing is
        // added.
        int lastY = Integer.MIN_VALUE;
        for (GuiEventListener child : screen.m_6702_()) {
            // Only AbstractWidget children whose x equals rowX count; the maximum of their y
            // values is kept.
            if (child instanceof AbstractWidget w && w.m_252754_() == rowX) {
                lastY = Math.max(lastY, w.m_252907_());
            }
        }
        if (lastY == Integer.MIN_VALUE) return;
        int y = lastY;
        // Buttons follow the map's iteration order.
        for (Map.Entry<String, Integer> e : tracks.entrySet()) {
            // Tracks with a client level below 1 are skipped and take no row.
            if (FormPurchasesClient.level(e.getKey()) < 1) continue;
            // y grows before each add, so the first button sits one step below the lowest widget:
            // with lastY at 100 and two owned tracks, the buttons land at 115 and 130.
            y += ROW_STEP;
            ((ScreenWidgetAccess) screen).addedwhatif$add(new FormSkillButton(e.getKey(), e.getValue(), rowX, y));
        }
    }
}
