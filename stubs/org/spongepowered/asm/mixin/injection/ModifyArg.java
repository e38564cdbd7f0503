// Stand-in for org.spongepowered.asm.mixin.injection.ModifyArg (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyArg {
    String[] method();

    At at();

    int index() default -1;

    boolean remap() default true;

    int require() default -1;
}
