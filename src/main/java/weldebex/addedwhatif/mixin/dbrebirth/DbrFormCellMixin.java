/*
 * Lets CustomFormCells override the grid cell DBR reports, on both DBR generations. Three head
 * hooks map DBR's cell getters to an axis and pass this target object to CustomFormCells; a
 * non-null answer replaces DBR's value, while null lets DBR compute it.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.client.CustomFormCells;
import weldebex.addedwhatif.compat.DbrApi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Moves a custom grid tile to a free cell. */
@Mixin(targets = "medrado/dbrebirth/data/IIIIIII/IIIIIII", remap = false)
public abstract class DbrFormCellMixin {

    private static final String CELL_X_V027 = "lIIIllI()I";

    private static final String CELL_SHARED = "lIIIlll()I";

    private static final String CELL_Y_V028 = "lIIlIII()I";

    // Legacy DBR: horizontal cell.
    @Inject(method = CELL_X_V027, at = @At("HEAD"), cancellable = true, require = 0)
    private void addedwhatif$cellXLegacy(final CallbackInfoReturnable<Integer> cir) {
        if (!DbrApi.legacy()) {
            return;
        }
        addedwhatif$cell(cir, true);
    }

    // Vertical on legacy DBR, horizontal on modern.
    @Inject(method = CELL_SHARED, at = @At("HEAD"), cancellable = true, require = 0)
    private void addedwhatif$cellShared(final CallbackInfoReturnable<Integer> cir) {
        // Passes false (vertical) on legacy DBR and true (horizontal) on modern, pairing with
        // lIIIllI or lIIlIII as the other axis.
        addedwhatif$cell(cir, !DbrApi.legacy());
    }

    // Modern DBR: vertical cell.
    @Inject(method = CELL_Y_V028, at = @At("HEAD"), cancellable = true, require = 0)
    private void addedwhatif$cellYModern(final CallbackInfoReturnable<Integer> cir) {
        if (DbrApi.legacy()) {
            return;
        }
        addedwhatif$cell(cir, false);
    }

    private void addedwhatif$cell(final CallbackInfoReturnable<Integer> cir, final boolean horizontal) {
        final Integer moved = CustomFormCells.cellFor(this, horizontal);
        // Setting a value at the head skips DBR's own getter for this call.
        if (moved != null) {
            cir.setReturnValue(moved);
        }
    }
}
