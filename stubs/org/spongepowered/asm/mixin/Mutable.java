// Stand-in for org.spongepowered.asm.mixin.Mutable (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.FIELD, ElementType.METHOD})
public @interface Mutable {
}
