package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.joml.Quaternionf;

/**
 * Soft-link to Epic Fight's skeleton API, for placing Dragon Block Rebirth's limbs on a player wearing
 * Epic Fight's custom body. Bound by reflection so neither mod is a compile dependency.
 *
 * <p>Rotations about a model-space axis are expressed in the joint's own frame after the joint's world
 * matrix has had its scale and translation removed. The handedness of {@code createRotatorDeg} is probed
 * once by {@link #calibrateSign}, which rotates +X a quarter turn about +Z, and binding fails if the result
 * is neither +Y nor -Y.
 * Anything that throws while binding leaves the API unavailable instead of crashing.
 */
public final class EpicFightJoints {
    private EpicFightJoints() {}

    private static final String POSE = "yesman.epicfight.api.animation.Pose";
    private static final String JOINT_TRANSFORM = "yesman.epicfight.api.animation.JointTransform";
    private static final String JOINT = "yesman.epicfight.api.animation.Joint";
    private static final String ARMATURE = "yesman.epicfight.api.model.Armature";
    private static final String MATRIX = "yesman.epicfight.api.utils.math.OpenMatrix4f";
    private static final String VEC3F = "yesman.epicfight.api.utils.math.Vec3f";
    private static final String MATRIX_OPERATION = "yesman.epicfight.api.utils.math.MatrixOperation";
    private static final String LIVING_PATCH = "yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch";
    private static final String DYNAMIC_ANIMATION = "yesman.epicfight.api.animation.types.DynamicAnimation";

    private static final Quaternionf IDENTITY = new Quaternionf();

    /**
     * Only read and written inside the synchronized resolve, so it needs no volatile; the fields
     * resolve publishes are volatile so unsynchronized getters see them.
     */
    private static boolean resolved;
    private static volatile boolean usable;
    private static volatile String failure = "not resolved yet";
    private static volatile float rightHandedSign = 1f;

    /**
     * Bound once by resolve and never reassigned; the public helpers assume available() returned
     * true, and before that they fail with a NullPointerException.
     */
    private static Method orElseEmpty, hasTransform, rotation, frontResult, fromMatrix;
    private static Method searchJoint, boundFor, removeScale, removeTranslation, invert;
    private static Method transform3v, createRotatorDeg, getArmature;
    /** Null when the loaded Epic Fight does not have the method. */
    private static Method headFollowsLook;

    private static Field m30, m31, m32, vecX, vecY, vecZ;
    private static Constructor<?> vecCtor;
    private static Object mulOperation;

    /** Whether the limb-pose API resolved and the handedness test passed. */
    public static boolean available() { return resolve(); }

    public static String failure() { return failure; }

    /** {@code +1} when {@code createRotatorDeg} turned out right-handed, {@code -1} when left-handed. */
    public static float rightHandedSign() { return rightHandedSign; }

    /** The living patch's armature. */
    public static Object armatureOf(Object livingPatch) throws Throwable {
        // Throws rather than degrading, unlike the stamina and weapon helpers; callers are
        // expected to catch and skip the pose.
        return getArmature.invoke(livingPatch);
    }

    /** The named joint of the armature. */
    public static Object joint(Object armature, String name) throws Throwable {
        return searchJoint.invoke(armature, name);
    }

    public static boolean hasTransform(Object pose, String jointName) throws Throwable {
        return Boolean.TRUE.equals(hasTransform.invoke(pose, jointName));
    }

    /**
     * Whether the animation wants the model's head to follow the entity's head rotation. False when the
     * animation is null, the loaded Epic Fight lacks the query, or the call fails.
     */
    public static boolean headFollowsLook(Object animation) {
        if (animation == null || headFollowsLook == null) return false;
        try {
            return Boolean.TRUE.equals(headFollowsLook.invoke(animation));
        } catch (Throwable t) {
            return false;
        }
    }

    /** Model-space joint position, read from the translation of its bound transform. */
    public static float[] position(Object armature, Object pose, Object joint) throws Throwable {
        Object bound = boundFor.invoke(armature, pose, joint);
        // The translation sits in the m30..m32 row, so the matrix keeps its translation in the
        // bottom row rather than the last column.
        return new float[] { m30.getFloat(bound), m31.getFloat(bound), m32.getFloat(bound) };
    }

    /**
     * Blends the joint's rotation toward identity in place: blend 0 leaves it unchanged, 1 fully
     * straightens it, and 0.5 goes halfway along the slerp.
     */
    public static void straighten(Object pose, String jointName, float blend) throws Throwable {
        // orElseEmpty hands back a transform even for a joint the pose lacks, so the slerp still
        // runs on something and does not throw.
        Object transform = orElseEmpty.invoke(pose, jointName);
        Quaternionf rot = (Quaternionf) rotation.invoke(transform);
        // Quaternionf.slerp writes into rot, so this only takes effect if rotation() returns the
        // transform's own quaternion.
        rot.slerp(IDENTITY, blend);
    }

    /**
     * Folds a rotation about a model-space axis into the joint, in the joint's own frame. The axis is
     * brought back through the inverse of the joint's bound transform with scale and translation removed.
     */
    public static void rotateAboutModelAxis(Object armature, Object pose, Object joint,
                                            String jointName, float ax, float ay, float az,
                                            float degrees) throws Throwable {
        Object bound = boundFor.invoke(armature, pose, joint);
        // Scale and translation are stripped before inverting so that only the joint's orientation
        // maps the axis; a scaled matrix would stretch the axis and a translation would shift it.
        Object toOriginal = invert.invoke(removeTranslation.invoke(removeScale.invoke(bound)));
        // The null destination asks transform3v for a fresh vector, the same way calibrateSign
        // uses it.
        Object axisLocal = transform3v.invoke(null, toOriginal, vecCtor.newInstance(ax, ay, az), null);
        Object rotator = createRotatorDeg.invoke(null, degrees, axisLocal);
        Object rotationQuat = fromMatrix.invoke(null, rotator);
        Object transform = orElseEmpty.invoke(pose, jointName);
        // Composes the rotation in front of the joint's existing transform through the mul proxy,
        // so the order of the matrix product is the one Epic Fight's mul defines.
        frontResult.invoke(transform, rotationQuat, mulOperation);
    }

    private static synchronized boolean resolve() {
        // Runs at most once; a failed bind is never retried, so usable stays false for the whole
        // session.
        if (resolved) return usable;
        // Set before the attempt, so an exception part-way still counts as resolved and later
        // calls return false straight away.
        resolved = true;

        try {
            Class<?> poseC = Class.forName(POSE);
            Class<?> jtC = Class.forName(JOINT_TRANSFORM);
            Class<?> jointC = Class.forName(JOINT);
            Class<?> armatureC = Class.forName(ARMATURE);
            Class<?> matrixC = Class.forName(MATRIX);
            Class<?> vecC = Class.forName(VEC3F);
            Class<?> opC = Class.forName(MATRIX_OPERATION);

            orElseEmpty = poseC.getMethod("orElseEmpty", String.class);
            hasTransform = poseC.getMethod("hasTransform", String.class);
            rotation = jtC.getMethod("rotation");
            frontResult = jtC.getMethod("frontResult", jtC, opC);
            fromMatrix = jtC.getMethod("fromMatrix", matrixC);
            searchJoint = armatureC.getMethod("searchJointByName", String.class);
            boundFor = armatureC.getMethod("getBoundTransformFor", poseC, jointC);
            removeScale = matrixC.getMethod("removeScale");
            removeTranslation = matrixC.getMethod("removeTranslation");
            invert = matrixC.getMethod("invert");
            transform3v = matrixC.getMethod("transform3v", matrixC, vecC, vecC);
            createRotatorDeg = matrixC.getMethod("createRotatorDeg", float.class, vecC);
            getArmature = Class.forName(LIVING_PATCH).getMethod("getArmature");

            // Matched by parameter types (OpenMatrix4f x3), so an overload with a different
            // signature fails the bind.
            Method mul = matrixC.getMethod("mul", matrixC, matrixC, matrixC);
            m30 = matrixC.getField("m30");
            m31 = matrixC.getField("m31");
            m32 = matrixC.getField("m32");
            vecCtor = vecC.getConstructor(float.class, float.class, float.class);
            vecX = vecC.getField("x");
            vecY = vecC.getField("y");
            vecZ = vecC.getField("z");

            // A MatrixOperation that forwards to OpenMatrix4f.mul.
            mulOperation = Proxy.newProxyInstance(opC.getClassLoader(), new Class<?>[] { opC }, (p, m, args) -> {
                // Every other interface method, default ones included, falls through to null, so
                // the proxy only serves operations that go through mul.
                if (m.getName().equals("mul") && args != null && args.length == 3) {
                    return mul.invoke(null, args);
                }
                return switch (m.getName()) {
                    // The identity-based hashCode and equals keep the proxy usable as a map key
                    // without recursing into the handler.
                    case "hashCode" -> System.identityHashCode(p);
                    case "equals" -> args != null && p == args[0];
                    case "toString" -> "addedwhatif OpenMatrix4f::mul";
                    default -> null;
                };
            });

            // Optional: without the query, headFollowsLook always answers false.
            try {
                headFollowsLook = Class.forName(DYNAMIC_ANIMATION).getMethod("doesHeadRotFollowEntityHead");
            } catch (Throwable ignored) {
                headFollowsLook = null;
            }

            // A throw here drops to the catch below, so a rotator of unclear handedness leaves the
            // whole API disabled.
            rightHandedSign = calibrateSign();

            usable = true;
            failure = "resolved (createRotatorDeg is " + (rightHandedSign > 0 ? "right" : "left") + "-handed)";
            Addedwhatif.LOGGER.info("[epicfight] Epic Fight joint API bound — {}", failure);
        } catch (Throwable t) {
            usable = false;
            failure = t.toString();
            Addedwhatif.LOGGER.warn("[epicfight] Epic Fight joint API did not resolve; DBR limb poses "
                    + "on the Epic Fight body are disabled", t);
        }
        return usable;
    }

    /**
     * Rotates +X a quarter turn about +Z: landing on +Y means right-handed, on -Y left-handed, and anything
     * else fails the binding.
     */
    private static float calibrateSign() throws Throwable {
        Object rotator = createRotatorDeg.invoke(null, 90f, vecCtor.newInstance(0f, 0f, 1f));
        Object turned = transform3v.invoke(null, rotator, vecCtor.newInstance(1f, 0f, 0f), null);
        float x = vecX.getFloat(turned);
        float y = vecY.getFloat(turned);
        float z = vecZ.getFloat(turned);
        // The 0.5 threshold allows float error on a quarter turn; for example (0, 0.9999, 0) still
        // reads as +Y, while (0.7, 0.7, 0) fails.
        if (Math.abs(y) < 0.5f) {
            throw new IllegalStateException("createRotatorDeg(90, Z) moved X to (" + x + ", " + y + ", " + z + ")");
        }
        return y > 0 ? 1f : -1f;
    }
}
