package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.config.EpicFightConfig;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/**
 * Points the arms while a DBR ki attack windup runs.
 *
 * <p>DBR's three channels KI_ATTACK_ANI, KI_ATTACK_ANI2 and KI_ATTACK_ANI3 are read
 * per player; each one that is above zero poses the arms:
 *
 * <ul>
 *   <li><b>ANI</b> points the right arm along the player's look direction.
 *   <li><b>ANI2</b> raises the right arm overhead.
 *   <li><b>ANI3</b> raises both arms overhead.
 * </ul>
 *
 * <p>The channel's value is the blend weight, capped at 1. The rotation sign is taken
 * from the engine once and then checked against the first pose; if that pose turned
 * the arm away from its target, the sign is flipped for every pose after it.
 *
 * <p>A config toggle and a chat diagnostic make a failure visible.
 */
public final class DbrKiArms {

    private DbrKiArms() {
    }

    private record Limb(String arm, String elbow, String hand) {
    }

    private static final Limb RIGHT = new Limb("Arm_R", "Elbow_R", "Hand_R");
    private static final Limb LEFT = new Limb("Arm_L", "Elbow_L", "Hand_L");

    /** The overhead raise's tilt off straight up, in radians, toward the arm's side. */
    private static final float OVERHEAD_TILT = 0.3f;

    private static final float SIGN_EPSILON = 1e-3f;

    private static volatile boolean broken;
    private static volatile boolean hookFired;
    /** The rotation sign is read from the engine once, then verified on the first pose. */
    private static volatile boolean signChecked;
    private static volatile boolean signVerified;
    private static volatile float rotationSign = 1.0f;
    private static volatile String signNote = "";
    private static volatile String failure = "not resolved yet";
    private static volatile String lastPose = "none yet";
    private static final AtomicLong APPLIED = new AtomicLong();

    /**
     * Poses the arms for every DBR ki attack window that is currently open.
     *
     * <p>ANI points the right arm at the look direction, ANI2 raises it overhead, and
     * ANI3 raises both arms overhead. See the class comment.
     */
    public static void apply(Object patch, Object armature, Object pose, float partialTicks) {
        // Set before any early return, so the diagnostic shows the hook ran even when nothing was
        // posed.
        hookFired = true;
        if (patch == null || armature == null || pose == null || broken) {
            return;
        }
        if (!EpicFightConfig.dbrKiArmsEnabled()) {
            return;
        }
        Player player = EpicFightFlight.playerOf(patch);
        if (player == null) {
            return;
        }
        float blast = DbrVars.floatOrZero(DbrVars.interpolate("KI_ATTACK_ANI", player));
        float disk = DbrVars.floatOrZero(DbrVars.interpolate("KI_ATTACK_ANI2", player));
        float large = DbrVars.floatOrZero(DbrVars.interpolate("KI_ATTACK_ANI3", player));
        // Each channel's value is its blend weight; all three at or below zero means no windup.
        if (blast <= 0.0f && disk <= 0.0f && large <= 0.0f) {
            return; // no ki attack windup on this player
        }
        if (!EpicFightJoints.available()) {
            failure = EpicFightJoints.failure();
            return;
        }
        // Only the first call reads the engine's sign; verifySign may flip it later, and that flip
        // stays.
        if (!signChecked) {
            signChecked = true;
            // Read the orientation from the engine instead of assuming one.
            rotationSign = EpicFightJoints.rightHandedSign();
        }
        failure = EpicFightJoints.failure();
        try {
            if (blast > 0.0f) {
                // Point the right arm where the player looks.
                aim(pose, armature, RIGHT, lookDirection(patch, player, partialTicks),
                        blast);
            }
            if (disk > 0.0f) {
                // One arm up.
                aim(pose, armature, RIGHT, overhead(1.0f), disk);
            }
            if (large > 0.0f) {
                // Both arms up.
                aim(pose, armature, RIGHT, overhead(1.0f), large);
                // The negative side tilts the left arm outward, mirroring the right.
                aim(pose, armature, LEFT, overhead(-1.0f), large);
            }
            lastPose = String.format("blast %.2f, disk %.2f, large blast %.2f",
                    blast, disk, large);
            APPLIED.incrementAndGet();
        } catch (Throwable t) {
            // Any throw disables posing for the rest of the run, since broken is never reset.
            broken = true;
            failure = "threw while posing the arms: " + t;
            Addedwhatif.LOGGER.warn("[epicfight] DBR ki-attack arm poses disabled", t);
        }
    }

    /** Straight up, tilted by {@link #OVERHEAD_TILT} toward the given side. */
    private static float[] overhead(float side) {
        // With the 0.3 rad tilt this is about (0.296 * side, 0.955, 0): mostly up, leaning toward
        // the arm's side.
        return new float[]{
                side * Mth.m_14031_(OVERHEAD_TILT),
                Mth.m_14089_(OVERHEAD_TILT),
                0.0f};
    }

    /**
     * The player's look direction in model space: head yaw relative to the model's own
     * yaw this frame, and head pitch.
     */
    private static float[] lookDirection(Object patch, Player player, float partialTicks) {
        float modelYaw = modelYaw(patch, player, partialTicks);
        float headYaw = Mth.m_14189_(partialTicks, player.f_20886_, player.f_20885_);
        // Wrapped to -180..180 so crossing the yaw seam does not swing the arm the long way round,
        // then converted to radians.
        float yaw = Mth.m_14177_(headYaw - modelYaw) * 0.017453292F;
        float pitch = player.m_5686_(partialTicks) * 0.017453292F;
        float horizontal = Mth.m_14089_(pitch);
        // Unit vector in model space: yaw 0 and pitch 0 give (0, 0, -1), and positive pitch,
        // looking down, gives a negative Y.
        return new float[]{
                Mth.m_14031_(yaw) * horizontal,
                -Mth.m_14031_(pitch),
                -Mth.m_14089_(yaw) * horizontal};
    }

    /**
     * The model's yaw this frame, in degrees, interpolated from the patch's
     * {@code getYRotO()}/{@code getYRot()}; falls back to the player's body yaw when the
     * patch does not expose them.
     */
    private static float modelYaw(Object patch, Player player, float partialTicks) {
        try {
            var patchClass = patch.getClass();
            float rotY = ((Number) patchClass.getMethod("getYRot").invoke(patch)).floatValue();
            float rotO = ((Number) patchClass.getMethod("getYRotO").invoke(patch)).floatValue();
            return Mth.m_14189_(partialTicks, rotO, rotY);
        } catch (Throwable t) {
            return Mth.m_14189_(partialTicks, player.f_20884_, player.f_20883_);
        }
    }

    /**
     * Straightens the elbow and hand, then turns the upper arm toward {@code target},
     * both by {@code weight} capped at 1.
     */
    private static void aim(Object pose, Object armature, Limb limb, float[] target,
                            float weight) throws Throwable {
        Object armJoint = EpicFightJoints.joint(armature, limb.arm());
        Object elbowJoint = EpicFightJoints.joint(armature, limb.elbow());
        if (armJoint == null || elbowJoint == null) {
            return;
        }
        // Weights above 1 are capped, so a channel above 1 still turns the arm only as far as the
        // target.
        float blend = Math.min(1.0f, weight);
        EpicFightJoints.straighten(pose, limb.elbow(), blend);
        EpicFightJoints.straighten(pose, limb.hand(), blend);

        float[] t = normalized(target[0], target[1], target[2]);
        float[] d = upperArm(pose, armature, armJoint, elbowJoint);
        if (t == null || d == null) {
            return;
        }
        // Clamped because rounding can push the dot product just past ±1, where acos would return
        // NaN.
        float dot = Mth.m_14036_(d[0] * t[0] + d[1] * t[1] + d[2] * t[2], -1.0f, 1.0f);
        // The angle is scaled by the blend, so a weight of 0.5 turns the arm halfway toward the
        // target.
        float angle = (float) Math.acos(dot) * blend;
        if (angle < 1.0e-4f) {
            return;
        }
        float[] axis = normalized(d[1] * t[2] - d[2] * t[1],
                d[2] * t[0] - d[0] * t[2],
                d[0] * t[1] - d[1] * t[0]);
        if (axis == null) {
            // Arm and target are (anti)parallel, so the cross product is empty; use a
            // perpendicular of the arm instead.
            axis = normalized(0.0f, d[2], -d[1]);
        }
        if (axis == null) {
            // The arm lies along X; fall back to the Z axis.
            axis = new float[]{0.0f, 0.0f, 1.0f};
        }

        // The rotation takes degrees.
        EpicFightJoints.rotateAboutModelAxis(armature, pose, armJoint, limb.arm(),
                axis[0], axis[1], axis[2], rotationSign * angle * 57.295776F);
        if (!signVerified) {
            // Checked after the rotation, against the midpoint between the dots that a correct
            // and a reversed turn by this angle would give.
            verifySign(pose, armature, armJoint, elbowJoint, t, dot * (float) Math.cos(angle));
        }
    }

    /** The upper arm as a direction, from the shoulder's origin to the elbow. */
    private static float[] upperArm(Object pose, Object armature, Object armJoint,
                                    Object elbowJoint) throws Throwable {
        float[] arm = EpicFightJoints.position(armature, pose, armJoint);
        float[] elbow = EpicFightJoints.position(armature, pose, elbowJoint);
        return normalized(elbow[0] - arm[0], elbow[1] - arm[1], elbow[2] - arm[2]);
    }

    private static float[] normalized(float x, float y, float z) {
        float len = Mth.m_14116_(x * x + y * y + z * z);
        // Near-zero vectors return null so callers skip the pose instead of dividing by almost
        // nothing.
        return len < 1.0e-5f
                ? null
                : new float[]{x / len, y / len, z / len};
    }

    /**
     * Reads back whether the first pose moved the arm toward the target, and flips
     * the sign for every pose after it if it moved away — with the reason recorded.
     */
    private static void verifySign(Object pose, Object armature, Object armJoint,
                                   Object elbowJoint, float[] t, float before) throws Throwable {
        float[] d = upperArm(pose, armature, armJoint, elbowJoint);
        if (d == null) {
            return;
        }
        float after = d[0] * t[0] + d[1] * t[1] + d[2] * t[2];
        // The epsilon keeps tiny rotations or rounding from deciding the sign either way.
        if (after > before + SIGN_EPSILON) {
            signVerified = true;
            signNote = "; sign verified";
        } else if (after < before - SIGN_EPSILON) {
            rotationSign = -rotationSign;
            signVerified = true;
            signNote = "; sign flipped to " + (rotationSign > 0.0f ? "+" : "-")
                    + " — the first pose turned the arm away from its target";
            Addedwhatif.LOGGER.info("[epicfight] DBR ki-attack arm poses{}", signNote);
        }
        // Within epsilon: undecided, so the check runs again on a later pose.
    }

    /** Status line for the diagnostics command. */
    public static String status() {
        return (EpicFightConfig.dbrKiArmsEnabled() ? "§aON" : "§cOFF")
                + " §8(hook fired: " + (hookFired ? "yes" : "no")
                + "; " + (broken ? "broken — " : "") + failure + signNote
                + "; applied " + APPLIED.get() + " time(s); last: " + lastPose + ")";
    }

}
