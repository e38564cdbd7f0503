// Stand-in for org.spongepowered.asm.mixin.injection.Coerce (SpongePowered Mixin), written from this mod's calls.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.PARAMETER)
public @interface Coerce {
}
