// Stand-in for org.spongepowered.asm.mixin.injection.ModifyVariable (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface ModifyVariable {
    String[] method();

    At at();

    int ordinal() default -1;

    boolean argsOnly() default false;

    boolean remap() default true;

    int require() default -1;
}
