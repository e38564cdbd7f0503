/*
 * Alters the arguments of the incrClamp call inside the target's DRIVE method. While
 * DbzReleaseLockClient.locked() is true, the argument at index 1 and the one at index 2 are both
 * replaced with 0.0. The other arguments and the call itself are left unchanged.
 */
package weldebex.addedwhatif.mixin.dbrebirth;

import weldebex.addedwhatif.client.DbzReleaseLockClient;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/** Zeroes the release step passed to incrClamp while the release lock is on, so the release holds its value. */
@Mixin(targets = "medrado.dbrebirth.IIIIIII.IIIlIII", remap = false)
public abstract class DbrReleaseLockMixin {

    private static final String DRIVE = "IIIIIII(Lnet/minecraft/world/entity/player/Player;)V";
    /**
     * The descriptor shows two Object parameters after the Player; these are the two that the
     * handlers below rewrite.
     */
    private static final String INCR_CLAMP = "Lmedrado/dbrebirth/data/Vars;"
            + "incrClamp(Lnet/minecraft/world/entity/player/Player;Ljava/lang/Object;"
            + "Ljava/lang/Object;DDZ)Lmedrado/dbrebirth/data/Vars;";

    /**
     * Index 1 is the first Object parameter after the Player.
     */
    @ModifyArg(method = DRIVE, require = 0, index = 1,
            at = @At(value = "INVOKE", target = INCR_CLAMP))
    private static Object addedwhatif$holdReleaseUp(Object original) {
        // Only this handler notes the hook, so each incrClamp call is counted once, not twice.
        DbzReleaseLockClient.noteHook();
        // 0.0D is boxed to a Double to fit the Object parameter.
        return DbzReleaseLockClient.locked() ? 0.0D : original;
    }

    /**
     * Index 2 is the second Object parameter; it is zeroed under the same lock condition as index
     * 1.
     */
    @ModifyArg(method = DRIVE, require = 0, index = 2,
            at = @At(value = "INVOKE", target = INCR_CLAMP))
    private static Object addedwhatif$holdReleaseDown(Object original) {
        return DbzReleaseLockClient.locked() ? 0.0D : original;
    }
}
