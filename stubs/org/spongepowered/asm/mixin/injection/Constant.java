// Stand-in for org.spongepowered.asm.mixin.injection.Constant (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Named in MixinExtras' @WrapOperation; this mod wraps no constant. */
@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface Constant {
}
