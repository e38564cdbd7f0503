package weldebex.addedwhatif.effect;

import weldebex.addedwhatif.feature.UniversalTreeTrial;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * The Universal Tree trial: once a second, for as long as the effect lasts, it deals the
 * configured tester damage through {@link UniversalTreeTrial#applyTesterTick}.
 */
public class UniversalTreeTesterEffect extends MobEffect {
    /**
     * Filed as neutral, while the failed effect's backlash is harmful.
     */
    public UniversalTreeTesterEffect() {
        super(MobEffectCategory.NEUTRAL, 0xE3A6F2);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Acts on every twentieth tick of the remaining duration, i.e. once a second.
        return duration % 20 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The amplifier is not passed on, so a higher level deals the same configured tester
        // damage.
        UniversalTreeTrial.applyTesterTick(entity);
    }
}
