package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrKiCost;
import weldebex.addedwhatif.compat.EpicFightAnim;
import weldebex.addedwhatif.config.DbzCombatConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The rush key: launch the living entity in front of the player, play the
 * configured EpicFight animation, and bounce the target off the first wall it meets.
 */
public final class DbzRush {

    private DbzRush() {}

    /** Successful launches since startup. */
    private static volatile int launches;

    /** Launches that ended against a wall instead of against the far end of range. */
    private static volatile int bounces;

    /** Outcome of the most recent rush attempt, for the command to echo. */
    private static volatile String lastOutcome = "nothing launched yet";

    public static int launches() { return launches; }

    public static int bounces() { return bounces; }

    public static String lastOutcome() { return lastOutcome; }

    /**
     * Launch whatever the player is looking at. Returns whether a launch
     * happened; the reason either way is kept in {@link #lastOutcome()}.
     */
    public static boolean trigger(Player player) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.rushEnabled()) {
            lastOutcome = "rush disabled";
            return false;
        }
        if (!(player.m_9236_() instanceof ServerLevel world)) {
            lastOutcome = "not on the server";
            return false;
        }
        DbzCombat.State state = DbzCombat.state(player);
        // Game time is compared against the stored ready time, so the cooldown stays per player.
        if (world.m_46467_() < state.rushReadyAt) {
            lastOutcome = "cooldown, " + (state.rushReadyAt - world.m_46467_()) + " ticks left";
            return false;
        }
        LivingEntity target = targetOf(player, world);
        if (target == null) {
            lastOutcome = "nothing in front to rush";
            player.m_5661_(Component.m_237113_("§7No target."), true);
            return false;
        }
        // Ki is spent only after a target is found, so a miss costs nothing and starts no
        // cooldown.
        if (!DbrKiCost.payFraction(player, DbzCombatConfig.rushKiPercent())) {
            lastOutcome = "refused: " + DbrKiCost.lastRefusal();
            player.m_5661_(Component.m_237113_("§7Not enough ki to rush."), true);
            return false;
        }
        // The cooldown starts only on a paid launch; refused attempts can retry at once.
        state.rushReadyAt = world.m_46467_() + DbzCombatConfig.rushCooldown();
        state.dirty = true;
        launches++;

        // Play the animation before the launch impulse.
        EpicFightAnim.play(player, DbzCombatConfig.rushAnimation(), 0.0F);

        Vec3 look = player.m_20252_(1.0F).m_82541_();
        target.m_20256_(look.m_82490_(DbzCombatConfig.rushLaunchSpeed()));
        target.f_19864_ = true; // server-pushed velocity must be flushed to the client
        world.m_8767_(ParticleTypes.f_123813_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(), 4, 0.3, 0.3, 0.3, 0.0);
        world.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12313_, SoundSource.PLAYERS, 1.0F, 0.7F);

        EpicFightAnim.hitstop(player, "SOFT_PAUSE", true);

        lastOutcome = "launched " + target.m_7755_().getString();
        // A flight is tracked for at most 40 ticks after launch before resolve drops it.
        FLIGHTS.add(new Flight(target, player, world.m_46467_() + 40L));
        return true;
    }

    private record Flight(LivingEntity target, Player owner, long expiresAt) {}

    private static final List<Flight> FLIGHTS = new ArrayList<>();

    /** Resolve the flights in this world, forgetting those that are over. */
    public static void tickFlights(ServerLevel world) {
        if (FLIGHTS.isEmpty()) return;
        // Only flights whose target is in this world are resolved; others stay in the list for
        // their own world's pass.
        FLIGHTS.removeIf(flight -> flight.target().m_9236_() == world && resolve(world, flight));
    }

    public static int inFlight() { return FLIGHTS.size(); }

    /** @return true when the flight is over and should be forgotten */
    private static boolean resolve(ServerLevel world, Flight flight) {
        LivingEntity target = flight.target();
        // Removed or dead-and-removed targets end the flight so the list does not hold them.
        if (target == null || target.m_213877_()) return true;
        if (world.m_46467_() > flight.expiresAt()) return true;
        Vec3 velocity = target.m_20184_();
        // A squared speed below 0.04 means under 0.2 blocks per tick.
        if (velocity.m_82556_() < 0.04D) return true; // already slowed down

        Vec3 from = target.m_20182_().m_82520_(0.0, target.m_20206_() * 0.5, 0.0);
        // The probe looks 1.2 blocks ahead from mid-body along the travel direction, about one
        // tick of fast flight.
        Vec3 to = from.m_82549_(velocity.m_82541_().m_82490_(1.2));
        HitResult hit = world.m_45547_(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        // No block ahead keeps the flight alive for another tick.
        if (hit.m_6662_() != HitResult.Type.BLOCK) return false;
        // Beyond the max distance the flight ends without a bounce.
        if (target.m_20182_().m_82554_(flight.owner().m_20182_()) > DbzCombatConfig.rushMaxDistance()) return true;

        double damage = DbzCombatConfig.rushBounceDamage();
        if (damage > 0.0D) {
            target.m_6469_(world.m_269111_().m_269075_(flight.owner()), (float) damage);
        }
        // Reverses the motion at 35% strength; a speed of 2 becomes 0.7 back toward the player.
        target.m_20256_(velocity.m_82490_(-0.35D));
        target.f_19864_ = true;
        world.m_8767_(ParticleTypes.f_123813_, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_,
                hit.m_82450_().f_82481_, 8, 0.4, 0.4, 0.4, 0.0);
        world.m_6263_(null, hit.m_82450_().f_82479_, hit.m_82450_().f_82480_, hit.m_82450_().f_82481_,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.8F, 1.4F);
        bounces++;
        // A bounce always ends the flight, so each launch bounces at most once.
        return true;
    }

    /** The nearest living entity inside a forgiving cone in front of the player. */
    private static LivingEntity targetOf(Player player, ServerLevel world) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F).m_82541_();
        double reach = 6.0D;
        // The box covers the path from the player to 6 blocks along the look, widened 1.5 blocks
        // each way, then the cone and distance checks narrow it.
        AABB box = player.m_20191_()
                .m_82369_(look.m_82490_(reach)).m_82400_(1.5D);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        List<Entity> candidates = world.m_6249_(player, box,
                entity -> entity instanceof LivingEntity && entity.m_6084_());
        for (Entity candidate : candidates) {
            Vec3 toward = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0).m_82546_(eye);
            double distance = toward.m_82553_();
            // Distance is measured from the eyes to mid-body; near-zero vectors are skipped
            // because normalizing them is meaningless.
            if (distance > reach || distance < 0.0001) continue;
            // ~53 degree forgiving cone: a flick of the aim should still lock.
            if (look.m_82526_(toward.m_82541_()) < 0.6D) continue;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = (LivingEntity) candidate;
            }
        }
        return best;
    }
}
