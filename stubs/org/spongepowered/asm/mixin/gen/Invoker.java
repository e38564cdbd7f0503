// Stand-in for org.spongepowered.asm.mixin.gen.Invoker (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.gen;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface Invoker {
    String value() default "";

    boolean remap() default true;
}
