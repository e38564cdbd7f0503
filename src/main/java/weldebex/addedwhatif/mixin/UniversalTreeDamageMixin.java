package weldebex.addedwhatif.mixin;

import weldebex.addedwhatif.feature.UniversalTreePower;
import weldebex.addedwhatif.feature.UniversalTreeTrial;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Universal Tree power damage scaling — multiplicative, two channels.
 * Damage dealt by a player is multiplied by
 * UniversalTreePower.vanillaDamageMultiplier; damage taken by a player is
 * divided by UniversalTreePower.vanillaResistanceDivisor.
 */
@Mixin(LivingEntity.class)
public abstract class UniversalTreeDamageMixin {

    /**
     * This rewrites the amount argument before the rest of the vanilla method sees it, so
     * everything later in that method works on the scaled value.
     */
    @ModifyVariable(method = "m_6469_(Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private float addedwhatif$scaleDamage(float amount, DamageSource source) {
        // Zero or negative amounts and null sources pass through unchanged.
        if (amount <= 0 || source == null) return amount;

        // damage carrying this tag is left unscaled
        if (source.m_269533_(DamageTypeTags.f_268738_)) return amount;

        // trial damage is left unscaled
        if (UniversalTreeTrial.isTrialDamage(source)) return amount;

        // outgoing: power on the dealing side
        Entity attacker = source.m_7639_();
        // Non-player attackers, and sources with no attacker, get no multiplier.
        if (attacker instanceof Player dealer) {
            amount *= (float) UniversalTreePower.vanillaDamageMultiplier(dealer);
        }

        // incoming: defense on the receiving side
        LivingEntity victim = (LivingEntity) (Object) this;
        // Both channels can apply to one hit. When a player hits a player, the amount is
        // multiplied, then divided, e.g. 10 × 2 / 4 = 5.
        if (victim instanceof Player target) {
            amount /= (float) UniversalTreePower.vanillaResistanceDivisor(target);
        }

        return amount;
    }
}
