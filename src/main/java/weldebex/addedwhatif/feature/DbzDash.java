package weldebex.addedwhatif.feature;

import weldebex.addedwhatif.compat.DbrKiCost;
import weldebex.addedwhatif.config.DbzCombatConfig;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The dash key: hold it to dash, draining ki for as long as it is held.
 *
 * <p>The dash is player-driven (the client sends the held state) and the
 * server is authoritative: each tick it pays the upkeep through
 * {@link DbrKiCost#payFraction}, and ends the dash the moment the ki cannot be paid.
 *
 * <p>Each tick while dashing it takes the upkeep, cancels the fall distance, and
 * plays particles every other tick.
 */
public final class DbzDash {

    private DbzDash() {}

    /** Dash starts. */
    private static volatile int starts;
    /** Dash ends, when released or out of ki. */
    private static volatile int stops;
    /** Ticks the upkeep was paid for. */
    private static volatile long drainTicks;
    /** Why the most recent dash ended: "client released" or "server could not pay the ki". */
    private static volatile String lastStop = "never stopped";

    public static int starts() { return starts; }
    public static int stops() { return stops; }
    public static long drainTicks() { return drainTicks; }
    public static String lastStop() { return lastStop; }

    public static boolean dashing(Player player) {
        DbzCombat.State s = DbzCombat.peek(player);
        return s != null && s.dashing;
    }

    /** Record the dash key's held state. Ignored when the feature is off. */
    public static void setDashing(Player player, boolean dashing) {
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.dashEnabled()) return;
        DbzCombat.State s = DbzCombat.state(player);
        // Repeated packets with the same held state are ignored, so starts and stops count real
        // transitions only.
        if (s.dashing == dashing) return;
        s.dashing = dashing;
        if (dashing) {
            starts++;
            // The start sound plays only server-side; the dash itself still starts either way.
            if (player.m_9236_() instanceof ServerLevel world) {
                world.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                        SoundEvents.f_12317_, SoundSource.PLAYERS, 0.7F, 1.6F);
            }
        } else {
            stops++;
            lastStop = "client released";
        }
    }

    /** Advance one dash tick: pay upkeep, cancel the fall, show particles. */
    public static void tick(Player player, DbzCombat.State state) {
        if (!state.dashing) return;
        // Turning the feature off mid-dash ends it here without counting a stop or setting
        // lastStop.
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.dashEnabled()) {
            state.dashing = false;
            return;
        }
        // Upkeep is only charged on a server level, so off-server ticks neither drain ki nor end
        // the dash.
        if (!(player.m_9236_() instanceof ServerLevel world)) return;

        double fraction = DbzCombatConfig.dashKiPercentPerTick();
        // A fraction of zero or less makes the dash free; payFraction is not called at all.
        if (fraction > 0.0D && !DbrKiCost.payFraction(player, fraction)) {
            state.dashing = false; // out of ki, the dash ends
            stops++;
            lastStop = "server could not pay the ki";
            return;
        }
        drainTicks++;

        // Cancel the fall distance while dashing.
        player.f_19789_ = 0.0F;
        // Particles spawn on even tick counts only, halving the particle traffic.
        if (player.f_19797_ % 2 == 0) {
            world.m_8767_(ParticleTypes.f_123796_, player.m_20185_(),
                    player.m_20186_() + player.m_20206_() * 0.5, player.m_20189_(), 2, 0.2, 0.2, 0.2, 0.01);
        }
    }
}
