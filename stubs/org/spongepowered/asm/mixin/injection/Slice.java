// Stand-in for org.spongepowered.asm.mixin.injection.Slice (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Named in MixinExtras' injector annotations; this mod sets no slice. */
@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface Slice {
    String id() default "";
}
