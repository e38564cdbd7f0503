package weldebex.addedwhatif.mixin.epicfight;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import weldebex.addedwhatif.feature.EpicFightAirCombat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Epic Fight's basic attack picks its single air slash from the attacker's onGround() read and its
 * dash attack from its isSprinting() read. Both reads are wrapped, so that a flying player counts
 * as grounded ({@link EpicFightAirCombat#treatAsGrounded}) and, when configured, not sprinting
 * ({@link EpicFightAirCombat#suppressSprint}). The wrap, rather than a change of the value alone,
 * hands over the player whose read it is.
 */
@Mixin(targets = "yesman/epicfight/skill/BasicAttack", remap = false)
public abstract class EpicFightAirCombatMixin {

    /**
     * require = 0 makes a missing target skip this wrap without failing the load. The hook then
     * simply never fires.
     */
    @WrapOperation(method = "executeOnServer",
            at = @At(value = "INVOKE", target = "m_20096_()Z"), require = 0)
    private boolean addedwhatif$groundedWhileFlying(@Coerce Entity attacker, Operation<Boolean> onGround) {
        // Asked on every attack, so the status line shows the hook fired even on the ground.
        boolean grounded = attacker instanceof Player player && EpicFightAirCombat.treatAsGrounded(player);
        // The real read is always made. A player on the ground stays grounded whatever
        // treatAsGrounded answers.
        return onGround.call(attacker) || grounded;
    }

    @WrapOperation(method = "executeOnServer",
            at = @At(value = "INVOKE", target = "m_20142_()Z"), require = 0)
    private boolean addedwhatif$noDashWhileFlying(@Coerce Entity attacker, Operation<Boolean> isSprinting) {
        // The && stops early, so suppressSprint is asked only when the attacker is really
        // sprinting. A non-player attacker keeps its real value.
        return isSprinting.call(attacker)
                && !(attacker instanceof Player player && EpicFightAirCombat.suppressSprint(player));
    }
}
