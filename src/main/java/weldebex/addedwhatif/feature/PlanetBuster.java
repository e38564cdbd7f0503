package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.CosmosPlanets;
import weldebex.addedwhatif.compat.DbrKiAttack;
import weldebex.addedwhatif.config.SpaceConfig;
import weldebex.addedwhatif.platform.event.ServerEntityEvents;
import weldebex.addedwhatif.platform.event.ServerTickEvents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Planet busters: a ki attack strong enough to crack a whole planet starts its collapse.
 *
 * <p>This module is only the trigger: it watches DBR ki attacks once they are released and
 * refuses anything under the configurable requirements — attack damage, the block-breaking
 * toggle, a minimum charge, and the world's mobGriefing gamerule. Only a shot that clears all of
 * them hands the planet to {@link PlanetCollapse}.</p>
 */
public final class PlanetBuster {

    private PlanetBuster() {
    }

    /** The scale the size-scaled default requirement is anchored at (Earth). */
    private static final double REFERENCE_SCALE = 900.0;

    /** Explosion resistance at or above which a block counts as unbreakable and is passed over. */
    private static final float UNBREAKABLE = 3.0e6F;

    /** Base distance the contact check looks around the ball (blocks). */
    private static final double CONTACT_REACH = 1.5;

    /** Hard ceiling on the contact check's look-around, however fast the ball flies. */
    private static final double MAX_CONTACT_REACH = 8.0;

    /** An in-flight ki-attack ball and what it has been observed to be. */
    private static final class Tracked {
        final Entity entity;
        final ServerLevel world;
        float damage;
        float charge;
        boolean breakMode;
        boolean released;
        double speed;
        String target = "";
        double required;

        Tracked(Entity entity, ServerLevel world) {
            this.entity = entity;
            this.world = world;
        }
    }

    /**
     * Keyed by entity UUID, filled on entity load and cleared in tick once an outcome is recorded.
     */
    private static final Map<UUID, Tracked> tracked = new HashMap<>();

    /** The most recent recorded ki-attack shot per player, for {@code /awi lastblast}. */
    public record Shot(double damage, double charge, boolean breakMode, String world, long atTick,
                       String target, double required, String outcome) {}

    /** How deep a ball's force carried down the column it hit. */
    public record Reach(boolean reached, int stoppedAt, int bottom) {}

    /**
     * Kept only in memory, so it is lost on restart, and holds one shot per player, replaced each
     * time.
     */
    private static final Map<UUID, Shot> lastShot = new HashMap<>();

    public static void register() {
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            if (DbrKiAttack.isKiAttack(entity)) {
                // Tracking starts on load even when DBR is missing or the buster is off, so
                // surface outcomes are still recorded.
                tracked.put(entity.m_20148_(), new Tracked(entity, world));
            }
        });
        ServerTickEvents.END_SERVER_TICK.register(PlanetBuster::tick);
        if (!DbrKiAttack.installed()) {
            Addedwhatif.LOGGER.info("[planets] planet buster idle (needs dbrebirth)");
            return;
        }
        Addedwhatif.LOGGER.info("[planets] planet buster registered (enabled={}) — /awi lastblast reports the"
                        + " numbers to calibrate against",
                SpaceConfig.busterEnabled());
    }

    /** The player's last recorded attack shot, or null. */
    public static Shot lastShot(ServerPlayer player) {
        return player == null ? null : lastShot.get(player.m_20148_());
    }

    /**
     * The attack damage a player must deliver to crack this planet from the given direction.
     * A config override wins over the size-scaled default; the configured from-orbit multiplier
     * applies either way.
     */
    public static double required(PlanetErasure.Planet planet, boolean fromOrbit) {
        Double override = SpaceConfig.busterOverride(planet.key());
        double base = override != null
                ? override
                : SpaceConfig.busterEarthDamage()
                        * Math.pow(Math.max(planet.scale(), 1.0) / REFERENCE_SCALE,
                                SpaceConfig.busterSizeExponent());
        return fromOrbit ? base * SpaceConfig.busterOrbitMultiplier() : base;
    }

    private static void tick(MinecraftServer server) {
        if (tracked.isEmpty()) {
            return;
        }
        List<UUID> done = new ArrayList<>();

        for (Map.Entry<UUID, Tracked> entry : tracked.entrySet()) {
            Tracked t = entry.getValue();

            // Still being charged: nothing to evaluate yet.
            if (!t.entity.m_213877_() && DbrKiAttack.charging(t.entity)) {
                continue;
            }

            // The first non-charging tick is the moment of release.
            if (!t.released) {
                // Damage, charge and the break toggle are captured once, at release, and not
                // re-read in flight.
                t.released = true;
                t.damage = DbrKiAttack.damage(t.entity);
                t.charge = DbrKiAttack.charge(t.entity);
                t.breakMode = DbrKiAttack.breakMode(t.entity);
                remember(t);
            }
            // Kept current for the block check, which runs once the ball is already gone.
            if (!t.entity.m_213877_()) {
                // Speed from the last live tick sizes the contact check once the ball has gone.
                t.speed = t.entity.m_20184_().m_82553_();
            }

            if (t.entity.m_213877_()) {
                // A ball removed after 500 ticks counts as expired, so it never triggers the
                // surface check.
                record(t, t.entity.f_19797_ > DbrKiAttack.MAX_LIFETIME_TICKS
                        ? "expired without hitting anything" : onSurfaceHit(server, t));
                done.add(entry.getKey());
                continue;
            }
            if (t.entity.f_19797_ > DbrKiAttack.MAX_LIFETIME_TICKS) {
                record(t, "expired without hitting anything");
                done.add(entry.getKey());
                continue;
            }

            String orbital = onFlight(server, t);
            if (orbital != null) {
                record(t, orbital);
                done.add(entry.getKey());
            }
        }
        // Removal is deferred so the map is not changed while it is being iterated.
        done.forEach(tracked::remove);
    }

    /**
     * Record the shot the moment it is released.
     */
    private static void remember(Tracked t) {
        // Shots with zero or negative damage are never recorded, here or in record.
        if (t.damage <= 0.0F) {
            return;
        }
        record(t, "in flight");
    }

    private static void record(Tracked t, String outcome) {
        if (t.damage <= 0.0F || outcome == null) {
            return;
        }
        if (shooter(t) instanceof ServerPlayer player) {
            lastShot.put(player.m_20148_(), new Shot(t.damage, t.charge, t.breakMode,
                    t.world.m_46472_().m_135782_().toString(), t.world.m_46467_(), t.target,
                    t.required, outcome));
        }
    }

    /**
     * The surface trigger: the ball ended inside a planet's own dimension. Returns the outcome
     * to record.
     */
    private static String onSurfaceHit(MinecraftServer server, Tracked t) {
        String blocked = blockReason(t);
        if (blocked != null) {
            return blocked;
        }
        if (!touchedBlock(t)) {
            return "vanished without touching the ground";
        }
        String dimension = t.world.m_46472_().m_135782_().toString();
        PlanetErasure.Planet planet = PlanetErasure.planetOwning(t.world, dimension);
        if (planet == null) {
            return "hit " + dimension + ", which no Cosmic Horizons planet owns";
        }
        // The power requirement is checked before the force is measured.
        String power = powerGate(t, planet, false);
        if (power != null) {
            return power;
        }
        // The force has to carry all the way down to the bottom of the world.
        Reach reach = reach(t);
        if (!reach.reached()) {
            return String.format("blocked: the attack's force ran out at Y=%d, %d blocks above the"
                    + " bottom of %s (Y=%d)",
                    reach.stoppedAt(), reach.stoppedAt() - reach.bottom(), planet.displayName(),
                    reach.bottom());
        }
        return fire(server, t, planet, "from the surface");
    }

    /**
     * The orbital trigger: a ball flying into a planet's collision radius.
     *
     * @return an outcome to record only when the ball reached a planet, otherwise null.
     */
    private static String onFlight(MinecraftServer server, Tracked t) {
        if (!SpaceConfig.busterEnabled()) {
            return null;
        }
        Map<String, PlanetErasure.Planet> planets = PlanetErasure.planetsIn(t.world);
        if (planets.isEmpty()) {
            return null;
        }
        Vec3 pos = t.entity.m_20182_();
        for (PlanetErasure.Planet planet : planets.values()) {
            double radius = PlanetErasure.collisionRadius(planet);
            if (radius <= 0.0) {
                continue;
            }
            double dx = pos.f_82479_ - planet.x();
            double dy = pos.f_82480_ - planet.y();
            double dz = pos.f_82481_ - planet.z();
            if (dx * dx + dy * dy + dz * dz > radius * radius) {
                continue;
            }
            String blocked = blockReason(t);
            if (blocked != null) {
                return blocked;
            }
            String power = powerGate(t, planet, true);
            if (power != null) {
                return power;
            }
            // The ball is used up by the strike.
            String outcome = fire(server, t, planet, "from orbit");
            // The ball is removed even when fire refused, so one ball strikes at most once.
            t.entity.m_146870_();
            return outcome;
        }
        return null;
    }

    /** The power requirement, recording what was checked either way. */
    private static String powerGate(Tracked t, PlanetErasure.Planet planet, boolean fromOrbit) {
        // Target and requirement are stored before the comparison so /awi lastblast shows them
        // even on failure.
        t.target = planet.displayName();
        t.required = required(planet, fromOrbit);
        // A damage exactly equal to the requirement passes.
        if (t.damage >= t.required) {
            return null;
        }
        return String.format("blocked: damage %.0f is under the %.0f %s needs %s",
                t.damage, t.required, planet.displayName(), fromOrbit ? "from orbit" : "from the surface");
    }

    /**
     * Whether any non-air block lies around the ball. The look-around grows with the ball's last
     * speed, capped at {@link #MAX_CONTACT_REACH}.
     */
    private static boolean touchedBlock(Tracked t) {
        // At speed 3 the reach is min(8, 4.5) = 4.5 blocks around the bounding box.
        double reach = Math.min(MAX_CONTACT_REACH, CONTACT_REACH + t.speed);
        AABB box = t.entity.m_20191_().m_82400_(reach);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = Mth.m_14107_(box.f_82288_); x <= Mth.m_14107_(box.f_82291_); x++) {
            for (int y = Mth.m_14107_(box.f_82289_); y <= Mth.m_14107_(box.f_82292_); y++) {
                for (int z = Mth.m_14107_(box.f_82290_); z <= Mth.m_14107_(box.f_82293_); z++) {
                    if (!t.world.m_8055_(cursor.m_122178_(x, y, z)).m_60795_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * How deep the ball's force carries down the column below it: each solid block's explosion
     * resistance is paid out of the attack's damage, and the first block it cannot pay for stops
     * it. Unbreakable blocks are passed over.
     */
    private static Reach reach(Tracked t) {
        ServerLevel world = t.world;
        Vec3 pos = t.entity.m_20182_();
        int bottom = world.m_141937_();
        int x = Mth.m_14107_(pos.f_82479_);
        int z = Mth.m_14107_(pos.f_82481_);
        // The ball's own altitude is where its force starts counting, not the top of the column.
        int top = Math.min(Mth.m_14107_(pos.f_82480_), world.m_151558_() - 1);
        // Damage is read again from the entity here rather than using the value captured at
        // release.
        double budget = DbrKiAttack.damage(t.entity);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int y = top; y >= bottom; y--) {
            BlockState state = world.m_8055_(cursor.m_122178_(x, y, z));
            if (state.m_60795_()) {
                continue;
            }
            float resistance = state.m_60734_().m_7325_();
            if (resistance >= UNBREAKABLE) {
                continue; // unbreakable blocks neither stop the ball nor cost anything
            }
            // A block whose resistance equals the remaining budget is still paid for; only a
            // higher one stops the force.
            if (resistance > budget) {
                return new Reach(false, y, bottom);
            }
            // For example, damage 10 through stone (6) leaves 4, and the next stone block stops
            // it.
            budget -= resistance;
        }
        // Reaching the bottom means the stop point and the bottom are the same.
        return new Reach(true, bottom, bottom);
    }

    /**
     * The reason the attack has no effect, or null when it is allowed. Checked in order: the
     * master switch, the Cosmic Horizons bridge, then the configured requirements.
     */
    private static String blockReason(Tracked t) {
        if (!SpaceConfig.busterEnabled()) {
            return "blocked: planet_buster is disabled in the config";
        }
        if (!CosmosPlanets.available()) {
            return "blocked: the Cosmic Horizons bridge is unreachable (" + CosmosPlanets.failure() + ")";
        }
        if (SpaceConfig.busterRequireBreakMode() && !t.breakMode) {
            return "blocked: this attack's block-breaking toggle is off (turn it on in DBR's"
                    + " attack menu, or set require_break_mode false)";
        }
        if (t.charge < SpaceConfig.busterMinCharge()) {
            return String.format("blocked: charge %.2f is under min_charge %.2f",
                    t.charge, SpaceConfig.busterMinCharge());
        }
        if (SpaceConfig.busterRequireMobGriefing()
                && !t.world.m_46469_().m_46207_(GameRules.f_46132_)) {
            return "blocked: the mobGriefing gamerule is off";
        }
        // The owner is checked last, after every configuration gate.
        if (!(shooter(t) instanceof ServerPlayer)) {
            return "blocked: no player owns this attack";
        }
        return null;
    }

    /** Starts the planet's collapse through {@link PlanetCollapse}, or returns why it did not. */
    private static String fire(MinecraftServer server, Tracked t, PlanetErasure.Planet planet,
                               String how) {
        if (SpaceConfig.busterProtects(planet.key())) {
            return "blocked: " + planet.displayName() + " is in the protected list";
        }
        if (PlanetErasure.isErased(server, planet.key())) {
            return planet.displayName() + " is already erased";
        }
        if (PlanetCollapse.collapsing(planet.key())) {
            return planet.displayName() + " is already breaking apart";
        }
        // Checked again because fire is also reached from onFlight, and the owner can change or go
        // away.
        ServerPlayer player = shooter(t) instanceof ServerPlayer p ? p : null;
        if (player == null) {
            return "blocked: no player owns this attack";
        }
        if (!PlanetCollapse.start(server, planet, t.damage, player.m_36316_().getName(), how)) {
            return "blocked: the collapse could not start — see the log";
        }
        // Logged with the numbers that caused it, for calibration.
        Addedwhatif.LOGGER.info("[planets] '{}' struck by {} {} — attack damage {}, needed {}, charge {}",
                planet.key(), player.m_36316_().getName(), how, t.damage, t.required, t.charge);
        return "struck " + planet.displayName() + " " + how + " — it is breaking apart";
    }

    private static Entity shooter(Tracked t) {
        // Anything that is not a Projectile, or has no owner, gives null and is treated as
        // ownerless.
        return t.entity instanceof Projectile projectile ? projectile.m_19749_() : null;
    }
}
