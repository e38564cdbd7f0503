package weldebex.addedwhatif.effect;

import weldebex.addedwhatif.feature.UniversalTreeTrial;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * The backlash of a failed Universal Tree trial: once a second, the tester damage times the
 * failed damage multiplier, through {@link UniversalTreeTrial#applyBacklash}.
 */
public class UniversalTreeFailedEffect extends MobEffect {
    /**
     * Filed as harmful, while the tester effect is neutral.
     */
    public UniversalTreeFailedEffect() {
        super(MobEffectCategory.HARMFUL, 0x5B2C6F);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Acts on every twentieth tick of the remaining duration, i.e. once a second.
        return duration % 20 == 0;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // The amplifier is not passed on, so a higher level of the effect hits no harder than
        // level one.
        UniversalTreeTrial.applyBacklash(entity);
    }
}
