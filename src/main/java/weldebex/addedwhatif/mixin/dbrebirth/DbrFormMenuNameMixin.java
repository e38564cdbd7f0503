/*
 * Shows a custom form's display name in place of its real name in DBR's grid and menu texts. Four
 * return hooks cover the grid and menu text methods of each DBR generation, each acting only when
 * DbrApi.legacy() matches, and all hand DBR's finished string to one shared rewrite.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.config.DbrFormsConfig;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "medrado/dbrebirth/data/IIIIIII/IIIIIII", remap = false)
public abstract class DbrFormMenuNameMixin {

    // Replaces a custom form's real name with its display name in the grid and menu texts.
    @Inject(method = "IlIlIII(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$shortGridName(final net.minecraft.world.entity.player.Player player,
                                           final CallbackInfoReturnable<String> cir) {
        // Legacy and modern getters come in pairs, so on a given DBR only one of each pair
        // rewrites.
        if (!DbrApi.legacy()) return;
        addedwhatif$shorten(cir);
    }

    @Inject(method = "IlIlIIl(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$shortGridNameModern(final net.minecraft.world.entity.player.Player player,
                                                 final CallbackInfoReturnable<String> cir) {
        if (DbrApi.legacy()) return;
        addedwhatif$shorten(cir);
    }

    @Inject(method = "IlIIllI(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$menuName(final net.minecraft.world.entity.player.Player player,
                                      final CallbackInfoReturnable<String> cir) {
        if (!DbrApi.legacy()) return;
        addedwhatif$shorten(cir);
    }

    @Inject(method = "IlIIlll(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"), cancellable = true, require = 0)
    private void addedwhatif$menuNameModern(final net.minecraft.world.entity.player.Player player,
                                           final CallbackInfoReturnable<String> cir) {
        if (DbrApi.legacy()) return;
        addedwhatif$shorten(cir);
    }

    private void addedwhatif$shorten(final CallbackInfoReturnable<String> cir) {
        final String shown = cir.getReturnValue();
        if (shown == null) return;
        final String real = DbrFormRegistry.nameOf(this);
        // Rewrites only a custom form whose real name appears in DBR's text; other forms, a null
        // name and texts without the name pass through.
        if (real == null || !DbrFormsConfig.isCustom(real) || !shown.contains(real)) return;
        final String display = DbrFormsConfig.display(real);
        // A missing display name, or one equal to the real name, leaves the text as DBR built it.
        if (display == null || display.equals(real)) return;
        // Replaces every occurrence: with real name abc and display name A, the text "Form abc
        // (abc)" becomes "Form A (A)".
        cir.setReturnValue(shown.replace(real, display));
    }
}
