/*
 * A harmful status effect with a fixed tint and no overrides of MobEffect behaviour.
 */
package weldebex.addedwhatif.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class NoSparkingEffect extends MobEffect {
    public NoSparkingEffect() {
        super(MobEffectCategory.HARMFUL, 0x6E6E6E);
    }
}
