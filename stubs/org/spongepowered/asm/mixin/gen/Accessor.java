// Stand-in for org.spongepowered.asm.mixin.gen.Accessor (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Accessor {
    String value() default "";

    boolean remap() default true;
}
