/*
 * Before EpicFight's guard and parry skills handle a hit, passes the incoming attack event and its
 * impact to StaminaLink.armGuard. One handler is mixed into both skill classes.
 */
package weldebex.addedwhatif.mixin.epicfight;

import weldebex.addedwhatif.feature.StaminaLink;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the head of both guard implementations, arms the guard stamina cost from the incoming
 * attack event and its impact.
 */
@Mixin(targets = {"yesman/epicfight/skill/guard/GuardSkill", "yesman/epicfight/skill/guard/ParryingSkill"},
       remap = false)
public abstract class EpicFightGuardMixin {
    // require = 0 means a target class without this exact guard signature is skipped instead of
    // failing. EpicFight types are taken as @Coerce'd Objects.
    @Inject(method = "guard(Lyesman/epicfight/skill/SkillContainer;Lyesman/epicfight/world/capabilities/item/CapabilityItem;Lyesman/epicfight/world/entity/eventlistener/TakeDamageEvent$Attack;FFZ)V",
            at = @At("HEAD"), require = 0)
    private void addedwhatif$armGuardCost(@Coerce Object container, @Coerce Object itemCapability,
                                          @Coerce Object event, float knockback, float impact, boolean advanced,
                                          CallbackInfo ci) {
        // Only the event and impact are forwarded; the knockback, the advanced flag, the container
        // and the item capability are ignored here.
        StaminaLink.armGuard(event, impact);
    }
}
