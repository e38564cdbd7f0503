package weldebex.addedwhatif.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.EpicFightConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.player.Player;

/**
 * DBR's body rotation — KO, flight lean, the flight-boost dive — applied to the
 * Epic Fight body as well.
 *
 * <p>DBR's rotation method is obfuscated, so it is bound by its shape: the single
 * static void {@code (Player, PoseStack, float, float, float)} method of DBR's model
 * engine. Two matches bind nothing.
 */
public final class DbrPose {

    private static final String POSE_ENGINE = "medrado.dbrebirth.model.IIIIIIl";
    private static final String PLAYER = "net.minecraft.world.entity.player.Player";
    private static final String POSE_STACK = "com.mojang.blaze3d.vertex.PoseStack";

    /** Epic Fight's render scale for a player; halved for a baby. */
    public static final float EF_PLAYER_SCALE = 0.9375F;

    private DbrPose() {
    }

    /** Degrees added to the dive pitch when raising the head. */
    private static final float DIVE_HEAD_OFFSET = 60.0f;

    /**
     * The motion posed in place of a self-pitching flight motion while the flight
     * boost is running.
     */
    private static final String DIVE_MOTION = "CREATIVE_IDLE";

    private static final AtomicLong DIVE_SWAPS = new AtomicLong();

    /** Flight motions swapped for {@link #DIVE_MOTION} during a boost. */
    private static final Set<String> SELF_PITCHING_MOTIONS =
            Set.of("CREATIVE_FLY", "FLY");

    /** The Epic Fight bone the dive offset is applied to. */
    private static final String HEAD = "Head";

    /** Per-tick displacement below which the player counts as not moving. */
    private static final double STILL = 0.001;

    private static final AtomicLong HEAD_RAISES = new AtomicLong();
    private static volatile boolean headBroken;

    public static void applyOnEpicFightBody(Player player, PoseStack stack, float partialTicks) {
        // Recorded so the status line can tell "never called" from "called and refused".
        hookFired = true;
        if (player == null || stack == null || broken) {
            return;
        }
        if (!EpicFightConfig.dbrPoseEnabled()) {
            return;
        }

        final Method m = resolve();
        if (m == null) {
            return;
        }

        // Baby players render at half the Epic Fight scale, 0.46875.
        final float scale = player.m_6162_() ? EF_PLAYER_SCALE * 0.5F : EF_PLAYER_SCALE;
        final float inverse = 1.0F / scale;

        // Undo Epic Fight's scale while DBR's rotation runs, and put it back afterwards.
        stack.m_85841_(inverse, inverse, inverse);
        try {
            // The first two floats are passed as zero; only partialTicks is forwarded.
            m.invoke(null, player, stack, 0.0F, 0.0F, partialTicks);
            APPLIED.incrementAndGet();
        } catch (Throwable t) {
            // Latch after one failure rather than throwing every frame.
            broken = true;
            failure = "DBR's rotation threw: " + t;
            Addedwhatif.LOGGER.warn("[epicfight] DBR body rotation disabled — "
                    + "DBR's setupRotations code threw on the Epic Fight body", t);
        } finally {
            // Restored in finally so the stack keeps its scale even when DBR throws.
            stack.m_85841_(scale, scale, scale);
        }
    }

    /**
     * The motion to pose: a self-pitching flight motion becomes
     * {@link #DIVE_MOTION} while the flight boost is above zero and DBR's rotation
     * is bound; otherwise the motion passed in.
     */
    public static String flightMotionDuringDive(Player player, String motion) {
        if (player == null || motion == null || broken) {
            return motion;
        }
        if (!EpicFightConfig.dbrPoseEnabled()) {
            return motion;
        }
        // Upper-cased so the set lookup ignores case; the original motion string is returned when
        // nothing is swapped.
        if (!SELF_PITCHING_MOTIONS.contains(motion.toUpperCase(Locale.ROOT))) {
            return motion;
        }
        // A missing or unreadable boost reads as zero, so no swap happens.
        if (DbrVars.floatOrZero(DbrVars.read("FLY_BOOST", player)) <= 0.0F) {
            return motion;
        }
        if (resolve() == null) {
            return motion;
        }
        DIVE_SWAPS.incrementAndGet();
        return DIVE_MOTION;
    }

    /**
     * Raises the Epic Fight head joint during a boosted dive, by the dive pitch plus
     * {@link #DIVE_HEAD_OFFSET}, scaled by the square of the interpolated boost
     * times {@code ANI}. Only applies when the pose has a head transform and the
     * animation's head follows the look.
     */
    public static void raiseHeadDuringDive(Object patch, Object animation, Object pose, float partialTick) {
        if (patch == null || pose == null || broken || headBroken) {
            return;
        }
        if (!EpicFightConfig.dbrPoseEnabled()) {
            return;
        }

        final Player player = EpicFightFlight.playerOf(patch);
        if (player == null) {
            return;
        }

        // Both factors are interpolated values; if either is zero or unreadable the head is not
        // raised.
        final float boost = DbrVars.floatOrZero(DbrVars.interpolate("FLY_BOOST", player))
                * DbrVars.floatOrZero(DbrVars.interpolate("ANI", player));
        if (boost <= 0.0F) {
            return;
        }

        // Checked after the cheaper boost test, so the reflective binding is not touched while the
        // player is not boosting.
        if (resolve() == null || !EpicFightJoints.available()) {
            return;
        }

        try {
            if (!EpicFightJoints.hasTransform(pose, HEAD) || !EpicFightJoints.headFollowsLook(animation)) {
                return;
            }
            final Object armature = EpicFightJoints.armatureOf(patch);
            final Object head = armature == null ? null : EpicFightJoints.joint(armature, HEAD);
            if (head == null) {
                return;
            }
            // Squared so a weak boost barely moves the head.
            final float raise = boost * boost * (divePitchDegrees(player) + DIVE_HEAD_OFFSET);
            // Raises below a hundredth of a degree are skipped, as they would not show.
            if (Math.abs(raise) < 0.01F) {
                return;
            }
            EpicFightJoints.rotateAboutModelAxis(armature, pose, head, HEAD,
                    1.0F, 0.0F, 0.0F, raise);
            HEAD_RAISES.incrementAndGet();
        } catch (Throwable t) {
            // This latch covers only the head raise; body rotation stays on.
            headBroken = true;
            Addedwhatif.LOGGER.warn("[epicfight] DBR dive head raise disabled", t);
        }
    }

    /**
     * The pitch of the player's movement since the last tick, in degrees; positive
     * when descending, zero when the player is not moving.
     */
    private static float divePitchDegrees(Player player) {
        final double dx = player.m_20185_() - player.f_19854_;
        final double dy = player.m_20186_() - player.f_19855_;
        final double dz = player.m_20189_() - player.f_19856_;
        final double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal <= STILL && Math.abs(dy) <= STILL) {
            return 0.0F;
        }
        // atan2 of a falling dy is negative, so the sign is flipped to make descent positive, e.g.
        // dy -1 over horizontal 1 gives 45.
        return (float) -Math.toDegrees(Math.atan2(dy, horizontal));
    }

    // --- by-shape binding to the obfuscated name -----------------------------------

    private static boolean resolved;

    /** DBR's rotation method, or null when it could not be bound. */
    private static volatile Method rotations;
    private static volatile String failure = "not resolved yet";
    private static volatile boolean broken;
    private static volatile boolean hookFired;
    private static final AtomicLong APPLIED = new AtomicLong();

    /** A diagnostic line: whether the feature is on, the binding, and the counters. */
    public static String status() {
        return (EpicFightConfig.dbrPoseEnabled() ? "§aON" : "§cOFF")
                + " §8(hook fired: " + (hookFired ? "yes" : "no")
                + "; " + (broken ? "broken — " : "") + failure
                + "; applied " + APPLIED.get() + " time(s)"
                + "; dive ticks posed " + DIVE_MOTION + ": " + DIVE_SWAPS.get()
                + "; dive head raises: " + (headBroken ? "broken" : HEAD_RAISES.get()) + ")";
    }

    /**
     * Binds DBR's rotation method by its shape, because the name is obfuscated: the
     * single static void {@code (Player, PoseStack, float, float, float)} method of
     * the model engine. If two methods match, nothing is bound.
     */
    private static synchronized Method resolve() {
        // Returns the cached result, null included, so a failed binding is not searched again on
        // every frame.
        if (resolved) {
            return rotations;
        }
        resolved = true;

        try {
            final Class<?> engine = Class.forName(POSE_ENGINE);
            final Class<?> player = Class.forName(PLAYER);
            final Class<?> stack = Class.forName(POSE_STACK);

            Method found = null;
            // Only methods declared on the engine class are searched; inherited ones are not.
            for (Method m : engine.getDeclaredMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) || m.getReturnType() != void.class) {
                    continue;
                }
                final Class<?>[] p = m.getParameterTypes();
                // Exact class identity is needed, so a subtype such as a server player class does
                // not count as Player.
                if (p.length == 5
                        && p[0] == player
                        && p[1] == stack
                        && p[2] == float.class && p[3] == float.class && p[4] == float.class) {
                    if (found != null) {
                        failure = "two methods in " + POSE_ENGINE + " have the setupRotations shape ("
                                + found.getName() + ", " + m.getName() + ")";
                        Addedwhatif.LOGGER.warn("[epicfight] DBR body rotation disabled — {}", failure);
                        // Returns at the first duplicate, leaving rotations null, so the binding
                        // stays empty for the session.
                        return null;
                    }
                    found = m;
                }
            }

            if (found == null) {
                failure = "no (Player, PoseStack, float, float, float) method in " + POSE_ENGINE;
                Addedwhatif.LOGGER.warn("[epicfight] DBR body rotation disabled — {}", failure);
                return null;
            }
            found.setAccessible(true);
            rotations = found;
            failure = "resolved " + POSE_ENGINE + "." + found.getName();
            Addedwhatif.LOGGER.info(
                    "[epicfight] DBR body rotation bound to {}.{} — KO, flight lean and "
                            + "the flight-boost dive now reach the Epic Fight body",
                    POSE_ENGINE, found.getName());
            return found;
        } catch (ClassNotFoundException absent) {
            // A missing class is taken to mean the mod is absent and is not logged as a warning.
            failure = "Dragon Block Rebirth is not installed";
            return null;
        } catch (Throwable t) {
            failure = String.valueOf(t);
            Addedwhatif.LOGGER.warn("[epicfight] DBR body rotation disabled — could not resolve {}",
                    POSE_ENGINE, t);
            return null;
        }
    }
}
