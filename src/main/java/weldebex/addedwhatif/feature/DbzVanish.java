package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.config.DbzCombatConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * VANISH: arm it, and the next hit taken inside the window is dodged (the caller zeroes
 * the damage) while the player reappears behind the attacker. The dodge animation goes
 * through Epic Fight.
 */
public final class DbzVanish {
    private DbzVanish() {
    }

    private static volatile boolean hookFired;

    private static volatile int arms;

    private static volatile int counters;

    public static boolean hookFired() {
        return hookFired;
    }

    public static int arms() {
        return arms;
    }

    public static int counters() {
        return counters;
    }

    /** Why the last arm or counter was refused. */
    public static String lastRefusal() { return lastRefusal; }
    private static volatile String lastRefusal = "nothing refused yet";

    // ---- arming ----

    /**
     * Arms the counter for the next hit, if off cooldown and the ki cost can be paid.
     *
     * @param player The arming player.
     * @return Whether the counter is now armed.
     */
    public static boolean arm(Player player) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.vanishEnabled()) {
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel world)) {
            return false;
        }
        DbzCombat.State state = DbzCombat.state(player);
        if (world.m_46467_() < state.vanishReadyAt) {
            lastRefusal = "cooldown, " + (state.vanishReadyAt - world.m_46467_()) + " ticks left";
            return false;
        }
        if (!weldebex.addedwhatif.compat.DbrKiCost.canPayFraction(player, DbzCombatConfig.vanishKiPercent())) {
            lastRefusal = weldebex.addedwhatif.compat.DbrKiCost.lastRefusal();
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_("§7Not enough ki to vanish."), true);
            return false;
        }
        state.vanishArmedUntil = world.m_46467_() + DbzCombatConfig.vanishWindowTicks();
        arms++;
        world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.5f, 2.0f);
        return true;
    }

    // ---- the counter ----

    /**
     * An incoming hit met an armed player: blink behind the attacker, play the animation,
     * mark for the whiff.
     *
     * @param victim The would-be hit's player.
     * @param source The would-be hit's source.
     * @return Whether this hit was DODGED (caller zeroes the damage).
     */
    public static boolean counters(LivingEntity victim, DamageSource source) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.vanishEnabled()) {
            return false;
        }
        if (!(victim instanceof Player player)) {
            return false;
        }
        if (!(victim.m_9236_() instanceof ServerLevel world)) {
            return false;
        }
        if (source == null) {
            return false;
        }
        hookFired = true;
        // Damage with no causing entity has nowhere to blink to, so it is not dodged.
        Entity attacker = source.m_7639_();
        if (attacker == null) {
            return false;
        }
        // Damage carrying this damage-type tag is never dodged, even when armed.
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) {
            return false;
        }
        DbzCombat.State state = DbzCombat.peek(player);
        if (state == null) {
            return false;
        }
        // The window is inclusive: a hit on the tick equal to vanishArmedUntil still counts. A
        // vanishArmedUntil of 0 means disarmed.
        if (world.m_46467_() > state.vanishArmedUntil) {
            return false;
        }
        // arm() only checks that the cost is affordable; the ki is taken here, at dodge time. If
        // payment fails now, the hit lands and the arm stays.
        if (!weldebex.addedwhatif.compat.DbrKiCost.payFraction(player, DbzCombatConfig.vanishKiPercent())) {
            lastRefusal = weldebex.addedwhatif.compat.DbrKiCost.lastRefusal();
            return false;
        }
        // Disarming before the blink makes one arm dodge at most one hit.
        state.vanishArmedUntil = 0L;
        state.vanishReadyAt = world.m_46467_() + DbzCombatConfig.vanishCooldown();
        state.dirty = true;
        counters++;
        appearBehind(world, player, attacker);
        weldebex.addedwhatif.compat.EpicFightAnim.play(player, DbzCombatConfig.vanishAnimation(), 0.0f);
        tell(world, player);
        return true;
    }

    // ---- the blink ----

    /**
     * Place the player at attacker-position + (sin θ, 0, −cos θ)·distance where θ is the
     * attacker's yaw, then zero the motion and turn to face the attacker.
     */
    private static void appearBehind(ServerLevel world, Player player, Entity attacker) {
        float yaw = attacker.m_146908_() * (float) (Math.PI / 180.0);
        double x = attacker.m_20185_() + Math.sin(yaw) * DbzCombatConfig.vanishDistance();
        double z = attacker.m_20189_() - Math.cos(yaw) * DbzCombatConfig.vanishDistance();
        double y = attacker.m_20186_();
        world.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123796_, player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(), 20, 0.3, 0.5, 0.3, 0.05);
        // Facing is worked out before the teleport, from the player's destination, so the teleport sends it.
        Vec3 toAttacker = attacker.m_20182_().m_82546_(new Vec3(x, y, z));
        double horiz = Math.sqrt(toAttacker.f_82479_ * toAttacker.f_82479_ + toAttacker.f_82481_ * toAttacker.f_82481_);
        // atan2(z, x) minus 90 gives Minecraft yaw, where zero faces +Z. For example, an attacker
        // straight along +Z gives atan2(1, 0) = 90°, and 90 − 90 = 0.
        float newYaw = (float) (Math.atan2(toAttacker.f_82481_, toAttacker.f_82479_) * 180.0 / Math.PI) - 90f;
        // Pitch is negative when looking up, so the height angle is negated.
        float newPitch = (float) (-Math.atan2(toAttacker.f_82480_, horiz) * 180.0 / Math.PI);
        player.m_146922_(newYaw);
        player.m_146926_(newPitch);
        player.m_20324_(x, y, z);
        player.m_20256_(Vec3.f_82478_);
        // Marks the motion change for sending to the client, so the zeroed velocity reaches it.
        player.f_19864_ = true;
    }

    /** Arrival particles and sound. */
    private static void tell(ServerLevel world, Player player) {
        double x = player.m_20185_();
        double y = player.m_20186_() + player.m_20206_() * 0.5;
        double z = player.m_20189_();
        world.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123797_, x, y, z, 24, 0.4, 0.5, 0.4, 0.15);
        world.m_6263_(null, x, y, z, net.minecraft.sounds.SoundEvents.f_11852_, net.minecraft.sounds.SoundSource.PLAYERS, 0.6f, 1.6f);
    }
}
