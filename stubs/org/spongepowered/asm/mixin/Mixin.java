// Stand-in for org.spongepowered.asm.mixin.Mixin (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value() default {};

    String[] targets() default {};

    boolean remap() default true;
}
