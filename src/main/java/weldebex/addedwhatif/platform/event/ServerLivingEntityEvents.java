package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Fired on the logical server only.
 */
public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {}

    /** Return {@code true} to allow damage; {@code false} to cancel. */
    public static final Event<AllowDamage> ALLOW_DAMAGE = new Event<>();

    /** Return {@code true} to allow death; {@code false} to cancel. */
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>();

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AllowDeath {
        /**
         * amount is always 0 when fired from ForgeBus.
         */
        boolean allowDeath(LivingEntity entity, DamageSource source, float amount);
    }
}
