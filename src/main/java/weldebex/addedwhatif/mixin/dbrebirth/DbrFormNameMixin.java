/*
 * Rewrites the string returned by two name getters on the target class so that empowered players
 * see a prefix: the shorter prefix on one getter and the full prefix on the other. Each prefix has
 * a legacy and a modern injection, and DbrApi.legacy() decides which of the two acts. All four
 * handlers funnel into one helper. The helper removes any prefix the name already carries and then
 * prepends the wanted one, so the two prefixes replace each other and never stack.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.feature.UniversalTreePower;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Prefixes the transformation name shown on the grid and in the menu for empowered players. */
@Mixin(targets = "medrado.dbrebirth.data.IIIIIII.IIIIIII", remap = false)
public abstract class DbrFormNameMixin {

    /**
     * require = 0 lets the mixin apply without error when the target has no method with this
     * descriptor.
     */
    @Inject(method = "IlIlIII(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"),
            cancellable = true, require = 0)
    private void addedwhatif$prefixGridName(Player player, CallbackInfoReturnable<String> cir) {
        // This handler serves only legacy targets; its modern counterpart below does the same work
        // under the opposite condition.
        if (!DbrApi.legacy()) {
            return;
        }
        addedwhatif$apply(player, cir, UniversalTreePower.formNamePrefixShort());
    }

    @Inject(method = "IlIIllI(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"),
            cancellable = true, require = 0)
    private void addedwhatif$prefixMenuName(Player player, CallbackInfoReturnable<String> cir) {
        if (!DbrApi.legacy()) {
            return;
        }
        addedwhatif$apply(player, cir, UniversalTreePower.formNamePrefix());
    }

    @Inject(method = "IlIlIIl(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"),
            cancellable = true, require = 0)
    private void addedwhatif$prefixGridNameModern(Player player, CallbackInfoReturnable<String> cir) {
        if (DbrApi.legacy()) {
            return;
        }
        addedwhatif$apply(player, cir, UniversalTreePower.formNamePrefixShort());
    }

    @Inject(method = "IlIIlll(Lnet/minecraft/world/entity/player/Player;)Ljava/lang/String;", at = @At("RETURN"),
            cancellable = true, require = 0)
    private void addedwhatif$prefixMenuNameModern(Player player, CallbackInfoReturnable<String> cir) {
        if (DbrApi.legacy()) {
            return;
        }
        addedwhatif$apply(player, cir, UniversalTreePower.formNamePrefix());
    }

    /**
     * The hook is noted before any early return, so every call is recorded even when the name is
     * left unchanged.
     */
    private static void addedwhatif$apply(Player player, CallbackInfoReturnable<String> cir, String wanted) {
        UniversalTreePower.noteFormNameHook();
        // An empty wanted prefix turns the rewrite off, because there is nothing to prepend.
        if (wanted.isEmpty() || player == null) {
            return;
        }
        String name = cir.getReturnValue();
        if (name == null || name.isBlank()) {
            return;
        }
        if (!UniversalTreePower.isEmpowered(player)) {
            return;
        }
        // Stripping first keeps prefixes from doubling: a name that already starts with the full
        // prefix followed by "X" becomes wanted + "X", not wanted + full + "X".
        String base = addedwhatif$strip(name);
        // A name that consisted only of a prefix is left as it is, so the result never becomes a
        // bare prefix.
        if (base.isBlank()) {
            return;
        }
        String result = wanted + base;
        // The return value is set only when the text actually changes.
        if (!result.equals(name)) {
            cir.setReturnValue(result);
        }
    }

    private static String addedwhatif$strip(String name) {
        String full = UniversalTreePower.formNamePrefix();
        String shortened = UniversalTreePower.formNamePrefixShort();
        // The longer prefix is tried first, so a prefix that begins with the other is removed
        // whole. With "AB " and "A", the name "AB X" loses "AB " and leaves "X"; it never becomes
        // "B X". When both prefixes are the same length, the full prefix goes first.
        String first = full.length() >= shortened.length() ? full : shortened;
        String second = full.length() >= shortened.length() ? shortened : full;
        if (!first.isEmpty() && name.startsWith(first)) {
            return name.substring(first.length());
        }
        if (!second.isEmpty() && name.startsWith(second)) {
            return name.substring(second.length());
        }
        return name;
    }
}
