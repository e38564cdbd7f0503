// Stand-in for org.spongepowered.asm.mixin.injection.At (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({})
public @interface At {
    String value();

    String target() default "";

    Shift shift() default Shift.NONE;

    enum Shift { NONE, BEFORE, AFTER, BY }
}
