package weldebex.addedwhatif.client;

import weldebex.addedwhatif.compat.DbrBars;
import weldebex.addedwhatif.compat.DbrKeys;
import weldebex.addedwhatif.compat.DbrLockOn;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbzCombatConfig;
import weldebex.addedwhatif.network.DbzPackets;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Dragon Dash - the client half.
 *
 * <p>Reads the target from {@link DbrLockOn} and chases it, telling the
 * server when a dash starts and stops.
 *
 * <h3>The two-part gate</h3>
 *
 * A dash starts only on a double tap of forward while the DBR ki charge key
 * is held, so that tapping forward twice on its own is still just walking.
 */
public final class DbzDashClient {

    private DbzDashClient() {}

    /**
     * These fields are plain statics, read and written only from drive(), which runs on the client
     * tick.
     */
    private static boolean forwardWasDown;
    private static long lastTapTick;
    /**
     * This is a private tick counter that advances only while dashing is enabled, so the
     * double-tap window is measured in enabled ticks.
     */
    private static long tick;

    /** A dash is running and the server has been told. */
    private static boolean active;

    /** Counters for {@code /awifdbz status}. */
    private static volatile long triggers;
    private static volatile long driveCalls;
    private static volatile String lastRefusal = "nothing refused yet";
    private static volatile String lastStop = "never stopped";

    public static boolean active() { return active; }
    public static long triggers() { return triggers; }
    public static long driveCalls() { return driveCalls; }
    public static String lastRefusal() { return lastRefusal; }
    public static String lastStop() { return lastStop; }

    /** Resets the client-side dash state. */
    public static void clear() {
        // active is cleared without sending a stop packet, so any server-side dash has to be reset
        // on its own.
        active = false;
        forwardWasDown = false;
        lastTapTick = 0;
    }

    /**
     * Per client tick: watches for the dash trigger and, while a dash is
     * active, steers the player toward their target. Returns true when the
     * velocity was set this tick.
     */
    public static boolean drive(LocalPlayer self) {
        Minecraft client = Minecraft.m_91087_();
        // This ignores any player that is not the local one, and also the early ticks before
        // options exist.
        if (client.f_91074_ != self || client.f_91066_ == null) return false;
        if (!DbzCombatConfig.enabled() || !DbzCombatConfig.dashEnabled()) {
            return false;
        }
        tick++;

        Options options = client.f_91066_;
        boolean forward = options.f_92085_.m_90857_();

        // The trigger check runs before the active test, so the forward edge state and the tap
        // time stay current on every tick.
        detectTrigger(self, forward);
        if (!active) return false;

        // Releasing the forward key ends the dash.
        if (!forward) {
            stop("forward released");
            return false;
        }

        LivingEntity target = DbrLockOn.target(self, DbzCombatConfig.dashMaxRange());
        if (target == null) {
            // Stop rather than keep flying on the last velocity.
            stop("no target");
            return false;
        }

        Vec3 from = self.m_146892_();
        Vec3 to = DbrLockOn.centreOf(target);
        Vec3 delta = to.m_82546_(from);
        double distance = delta.m_82553_();

        // The arrival check comes before the ki check, so reaching the target is recorded as
        // "arrived" rather than "out of ki".
        if (distance <= DbzCombatConfig.dashArriveDistance()) {
            stop("arrived");
            return false;
        }

        // Out of ki is a stop, not a slowdown.
        if (!hasKi(self)) {
            stop("out of ki");
            return false;
        }

        Vec3 direction = delta.m_82541_();

        // Set, not add, so the player tracks the target. The approach is
        // clamped so a full-speed step cannot carry the player past the
        // arrival distance.
        double speed = Math.min(DbzCombatConfig.dashSpeed(),
                distance - DbzCombatConfig.dashArriveDistance());
        // The 0.05 floor keeps the step from reaching zero when the distance is just above the
        // arrival distance. For example, with speed 2.0 and 0.5 left, the step is 0.5.
        Vec3 velocity = direction.m_82490_(Math.max(0.05, speed));
        self.m_20256_(velocity);
        // Marking the velocity as changed makes the game send it on, and resetting fall distance
        // stops a long dash from building fall damage.
        self.f_19812_ = true;
        self.f_19789_ = 0.0F;

        if (DbzCombatConfig.dashTurnPlayer()) {
            face(self, direction);
        }
        driveCalls++;
        return true;
    }

    /**
     * Second rising edge on forward within the double-tap window, with the
     * ki charge held, a target in range and ki to spend => start a dash.
     */
    private static void detectTrigger(LocalPlayer self, boolean forward) {
        boolean rising = forward && !forwardWasDown;
        forwardWasDown = forward;

        if (rising) {
            // The time between taps is measured from the previous rising edge, so a single tap
            // right after startup counts from tick 0.
            long since = tick - lastTapTick;
            // The tap time is updated before any refusal, so a tap that is refused still starts
            // the next double-tap window.
            lastTapTick = tick;
            if (active) return;
            if (since > DbzCombatConfig.dashDoubleTapTicks()) return;

            // Without the charge key held a double tap is just walking.
            if (!DbrKeys.chargeHeld()) {
                lastRefusal = "double tap seen but the ki charge key was not held";
                return;
            }
            if (DbrLockOn.target(self, DbzCombatConfig.dashMaxRange()) == null) {
                lastRefusal = "double tap with charge held but no target in range";
                return;
            }
            if (!hasKi(self)) {
                lastRefusal = "not enough ki to dash";
                return;
            }

            active = true;
            triggers++;
            lastRefusal = "none";
            // The server is told only after every check on the client has passed. stop() sends the
            // matching false packet.
            ClientPlayNetworking.send(DbzPackets.DASH, DbzPackets.writeDash(true));
        }
    }

    /** Whether the client thinks there is ki to spend on another dash tick. */
    private static boolean hasKi(LocalPlayer self) {
        // Creative mode, non-ki users and values that cannot be read all count as having ki, so
        // the dash is never blocked by data that is missing.
        if (self.m_7500_()) return true;
        Boolean kiUser = DbrVars.isKiUser(self);
        if (kiUser == null || !kiUser) return true;
        // While sparking, the dash is not limited by ki.
        if (DbzSparkingClient.sparking()) return true;
        Object ki = DbrVars.read("KI", self);
        if (!(ki instanceof Number n)) return true;
        // The current ki has to be greater than one tick's cost. For example, with max ki 1000 and
        // a rate of 0.01, the player needs more than 10 ki.
        return n.doubleValue() > DbzCombatConfig.dashKiPercentPerTick()
                * DbrBars.max("KI", self);
    }

    /** Yaw/pitch from a direction vector, in Minecraft's own convention. */
    private static void face(LocalPlayer self, Vec3 direction) {
        double horizontal = Math.sqrt(direction.f_82479_ * direction.f_82479_ + direction.f_82481_ * direction.f_82481_);
        // atan2(z, x) minus 90 degrees gives Minecraft's yaw, where 0 faces +Z.
        float yaw = (float) (Math.atan2(direction.f_82481_, direction.f_82479_) * 180.0 / Math.PI) - 90.0F;
        // The pitch is negated because in Minecraft a positive pitch looks down.
        float pitch = (float) -(Math.atan2(direction.f_82480_, horizontal) * 180.0 / Math.PI);
        self.m_146922_(yaw);
        self.m_146926_(pitch);
    }

    private static void stop(String why) {
        // The early return means a stop packet is sent once per dash, however many stop conditions
        // fire.
        if (!active) return;
        active = false;
        lastStop = why;
        ClientPlayNetworking.send(DbzPackets.DASH, DbzPackets.writeDash(false));
    }
}
