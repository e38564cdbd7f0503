package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.FlightConfig;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Look-vector ki flight: the steering half of DBR's flight.
 *
 * <p>DBR keeps the toggle, the ki drain, the animation, no-gravity and "touching the ground ends
 * flight". While DBR's {@code FLIGHT} var is on, {@link #drive} sets the player's motion each
 * client tick: forward goes where the player looks (pitch scaled by {@code pitch_strength}),
 * strafe is horizontal, jump and sneak add straight up and down, and the speed closes in on the
 * cruise or boost speed by {@code accel} per tick and coasts down by {@code decay} once every key
 * is released.
 *
 * <p>The counters and last values are read by {@code /awifflight status} on the command thread,
 * so they are atomic or volatile. Players are taken as {@link Player} so this class loads on a
 * dedicated server, where DBR's steering hook also calls {@link #dbrSteered}.
 */
public final class DbrFlightControl {

    /**
     * Every member is static, so there is one shared flight state for the one local player.
     */
    private DbrFlightControl() {}

    private static final String NO_REFUSAL = "nothing refused yet";
    private static final String NO_KEYS = "-------";

    /** Height of the idle hover bob, in blocks per tick of vertical motion. */
    private static final double BOB_AMPLITUDE = 0.02D;
    /** Ticks for one full rise and fall of the hover bob. */
    private static final double BOB_PERIOD_TICKS = 40.0D;
    /** How far the view may turn away from the direction of travel while boosting. */
    private static final float MAX_YAW_OFF_TRAVEL = 85.0F;

    /**
     * Only reset() puts these back to zero, so the status counts run on across flights.
     */
    private static final AtomicLong tickCalls = new AtomicLong();
    private static final AtomicLong driveCalls = new AtomicLong();
    private static final AtomicLong dbrSteerCalls = new AtomicLong();

    private static volatile String lastRefusal = NO_REFUSAL;
    /**
     * Momentum kept from one drive tick to the next. Every refusal zeroes it.
     */
    private static volatile Vec3 flightVector = Vec3.f_82478_;
    private static volatile Vec3 lastLook = Vec3.f_82478_;
    private static volatile boolean engaged;
    private static volatile double lastTarget;
    private static volatile String lastKeys = NO_KEYS;
    /**
     * Each logged line, driven or refused, uses up one.
     */
    private static volatile int traceRemaining;

    public static long tickCalls() { return tickCalls.get(); }
    public static long driveCalls() { return driveCalls.get(); }
    public static long dbrSteerCalls() { return dbrSteerCalls.get(); }
    public static String lastRefusal() { return lastRefusal; }
    public static Vec3 flightVector() { return flightVector; }
    public static Vec3 lastLook() { return lastLook; }
    public static boolean engaged() { return engaged; }
    public static double lastTarget() { return lastTarget; }
    public static String lastKeys() { return lastKeys; }
    public static int traceRemaining() { return traceRemaining; }

    /** Counts a run of the local player's tick hook. */
    public static void tickCalled() {
        tickCalls.incrementAndGet();
    }

    /** Counts a run of DBR's own flight steering. */
    public static void dbrSteered() {
        dbrSteerCalls.incrementAndGet();
    }

    /** Logs the next {@code ticks} flight ticks as {@code [flight]} lines. */
    public static void trace(int ticks) {
        // A negative count turns tracing off, the same as zero.
        traceRemaining = Math.max(0, ticks);
    }

    /** Forgets the counters, the momentum and the last values, e.g. after a config reload. */
    public static void reset() {
        tickCalls.set(0);
        driveCalls.set(0);
        dbrSteerCalls.set(0);
        lastRefusal = NO_REFUSAL;
        flightVector = Vec3.f_82478_;
        lastLook = Vec3.f_82478_;
        engaged = false;
        lastTarget = 0.0D;
        lastKeys = NO_KEYS;
        traceRemaining = 0;
    }

    /**
     * One client tick of flight for the local player. Returns true when it set the player's
     * motion, false when it refused (the reason is in {@link #lastRefusal()}).
     */
    public static boolean drive(Player self) {
        Minecraft client = Minecraft.m_91087_();
        // The same guard as the dash: only the local player, and only once options exist.
        if (client == null || client.f_91074_ != self || client.f_91066_ == null) {
            return refuse(self, "not the local player");
        }
        Object flight = DbrVars.read("FLIGHT", self);
        if (flight == null) {
            return refuse(self, "DBR FLIGHT unreadable (Vars.FLIGHT not resolved)");
        }
        // Any value that is not Boolean TRUE counts as off, and the refusal text shows that value.
        if (!Boolean.TRUE.equals(flight)) {
            return refuse(self, "DBR flight is off (FLIGHT=" + flight + ")");
        }
        if (self.m_150110_().f_35935_) {
            return refuse(self, "vanilla flight (abilities.flying) is on");
        }
        if (self.m_20159_()) {
            return refuse(self, "riding something");
        }
        // Landing refuses, so the next take-off starts from rest and not from the old speed.
        if (self.m_20096_()) {
            return refuse(self, "on the ground");
        }

        // The tick hook runs before the input is updated, so the keys are read straight from
        // the options.
        Options options = client.f_91066_;
        boolean forward = options.f_92085_.m_90857_();
        boolean back = options.f_92087_.m_90857_();
        boolean left = options.f_92086_.m_90857_();
        boolean right = options.f_92088_.m_90857_();
        boolean up = options.f_92089_.m_90857_();
        boolean down = options.f_92090_.m_90857_();
        boolean sprint = options.f_92091_.m_90857_();
        // Seven characters in the order W S A D up down sprint, the same width as NO_KEYS.
        lastKeys = "" + (forward ? 'W' : '-') + (back ? 'S' : '-') + (left ? 'A' : '-') + (right ? 'D' : '-')
                + (up ? '^' : '-') + (down ? 'v' : '-') + (sprint ? '!' : '-');

        // Minecraft's convention: yaw 0 faces +Z, positive pitch looks down.
        double yaw = Math.toRadians(self.m_146908_());
        double pitch = Math.toRadians(self.m_146909_() * FlightConfig.pitchStrength());
        // At yaw 0 and pitch 0 this gives (0, 0, 1). At pitch 90 it gives (0, -1, 0), so looking
        // straight down flies down. With pitch_strength 0.5, a pitch of 60 steers as if it were
        // 30.
        Vec3 look = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
        // Always horizontal and at a right angle to the look. At yaw 0 it gives (-1, 0, 0).
        Vec3 rightward = new Vec3(-Math.cos(yaw), 0.0D, -Math.sin(yaw));
        lastLook = look;

        int along = (forward ? 1 : 0) - (back ? 1 : 0);
        int side = (right ? 1 : 0) - (left ? 1 : 0);
        int vertical = (up ? 1 : 0) - (down ? 1 : 0);
        Vec3 wish = look.m_82490_(along).m_82549_(rightward.m_82490_(side)).m_82520_(0.0D, vertical, 0.0D);
        // Keys that cancel out, such as W with S, leave the wish at zero and count as not moving.
        // The threshold also keeps a zero vector from being normalised.
        boolean moving = wish.m_82556_() > 1.0E-6D;

        Vec3 vector = flightVector;
        double target = 0.0D;
        if (moving) {
            target = sprint ? FlightConfig.boostSpeed() : FlightConfig.cruiseSpeed();
            // Closes the given fraction of the gap to the wished velocity each tick.
            Vec3 goal = wish.m_82541_().m_82490_(target);
            // With accel 0.25 from rest toward a speed of 1.0, the speed is 0.25 after one tick
            // and 0.4375 after two.
            vector = vector.m_82549_(goal.m_82546_(vector).m_82490_(FlightConfig.accel()));
        } else {
            // With decay 0.9, a speed of 1.0 falls to 0.9 and then 0.81. It nears zero but never
            // reaches it.
            vector = vector.m_82490_(FlightConfig.decay());
        }
        lastTarget = target;
        flightVector = vector;

        Vec3 motion = vector;
        if (!moving && FlightConfig.hoverBob()) {
            // One full sine cycle every 40 ticks of the player's tick count. The bob goes into
            // this tick's motion only and is never stored in flightVector, so it does not build
            // up.
            double phase = self.f_19797_ * (2.0D * Math.PI / BOB_PERIOD_TICKS);
            motion = motion.m_82520_(0.0D, BOB_AMPLITUDE * Math.sin(phase), 0.0D);
        }
        if (moving && sprint && FlightConfig.clampYaw()) {
            // The view is turned toward the stored vector, not toward the wish, so it lags a sharp
            // turn.
            clampYawToTravel(self, vector);
        }

        // Set, not add: vanilla travel applies its drag after this hook, so the flight vector is
        // kept here rather than read back from the player.
        self.m_20256_(motion);
        // Set only on ticks that drive. Refused ticks leave both fields alone.
        self.f_19789_ = 0.0F;
        self.f_19812_ = true;
        engaged = true;
        driveCalls.incrementAndGet();
        trace(self, "drive");
        return true;
    }

    /** Turns the view so it is at most 85 degrees off the horizontal direction of travel. */
    private static void clampYawToTravel(Player self, Vec3 vector) {
        if (vector.f_82479_ * vector.f_82479_ + vector.f_82481_ * vector.f_82481_ < 1.0E-6D) return;
        // The inverse of the look formula. (0, 0, 1) gives 0 degrees and (-1, 0, 0) gives 90.
        float travelYaw = (float) Math.toDegrees(Math.atan2(-vector.f_82479_, vector.f_82481_));
        float off = wrapDegrees(self.m_146908_() - travelYaw);
        if (Math.abs(off) > MAX_YAW_OFF_TRAVEL) {
            // With travel at 0 degrees, a view at 120 is pulled back to 85 and a view at -100 to
            // -85.
            self.m_146922_(travelYaw + Math.copySign(MAX_YAW_OFF_TRAVEL, off));
        }
    }

    private static float wrapDegrees(float degrees) {
        // Java's % keeps the sign, so 370 gives 10 and -190 gives 170 once wrapped. The result is
        // in [-180, 180), so 180 becomes -180.
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) wrapped -= 360.0F;
        if (wrapped < -180.0F) wrapped += 360.0F;
        return wrapped;
    }

    private static boolean refuse(Player self, String why) {
        // lastKeys and lastLook keep the values from the last drive, so status shows what was held
        // before the refusal.
        lastRefusal = why;
        engaged = false;
        // The momentum is dropped, so the next engaged tick starts from rest.
        flightVector = Vec3.f_82478_;
        lastTarget = 0.0D;
        trace(self, "refused");
        return false;
    }

    private static void trace(Player self, String what) {
        if (traceRemaining <= 0) return;
        traceRemaining--;
        // A refusal can come before any player check, so a null player is logged with zero
        // velocity.
        Vec3 velocity = self == null ? Vec3.f_82478_ : self.m_20184_();
        Addedwhatif.LOGGER.info("[flight] {} keys={} look={} target={} vector={} velocity={} refusal={}",
                what, lastKeys, lastLook, String.format("%.3f", lastTarget), flightVector, velocity, lastRefusal);
    }
}
