package weldebex.addedwhatif.compat;

import com.mojang.blaze3d.vertex.PoseStack;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Epic Fight integration. <b>Zero compile-time dependency</b>: every EF class is referenced by name
 * via reflection and gated behind {@link #AVAILABLE}, so the mod loads identically with or without
 * Epic Fight. Cosmetics anchor to Epic Fight joints through this reflective bridge. Every
 * reflective call is guarded; failure falls back cleanly and never crashes.
 */
public final class EpicFight {

    private EpicFight() {
    }

    /** True only when Epic Fight is actually loaded. All reflection is gated behind this. */
    private static final boolean AVAILABLE = Platform.isModLoaded("epicfight");

    /** Epic Fight's head joint id. */
    public static final int HEAD_JOINT_ID = 9;

    /** Joint ids looked up by {@link #jointIdByField}, keyed by field name. */
    private static final Map<String, Integer> JOINT_ID_CACHE = new HashMap<>();

    public static boolean available() {
        return AVAILABLE;
    }

    /** Drop every per-field joint id, so the next read re-probes. */
    public static synchronized void clearJointCache() {
        JOINT_ID_CACHE.clear();
    }

    private static boolean resolved;
    private static boolean ok;
    private static Method getArmature, getClientAnimator, getPose, searchJointById, getBoundTransformFor;
    private static Constructor<?> openMat4fCtor, vec3fCtor;
    private static Method scaleMethod, mulFrontMethod, mulStackMethod;

    private static synchronized void resolve() {
        if (resolved) {
            return;
        }
        // A single attempt; if it fails, ok stays false and joint anchoring stays off.
        resolved = true;
        try {
            Class<?> lep = Class.forName("yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch");
            Class<?> armatureC = Class.forName("yesman.epicfight.api.model.Armature");
            Class<?> clientAnimatorC = Class.forName("yesman.epicfight.api.client.animation.ClientAnimator");
            Class<?> poseC = Class.forName("yesman.epicfight.api.animation.Pose");
            Class<?> jointC = Class.forName("yesman.epicfight.api.animation.Joint");
            getArmature = lep.getMethod("getArmature");
            getClientAnimator = lep.getMethod("getClientAnimator");
            getPose = clientAnimatorC.getMethod("getPose", float.class);
            searchJointById = armatureC.getMethod("searchJointById", int.class);
            getBoundTransformFor = armatureC.getMethod("getBoundTransformFor", poseC, jointC);

            Class<?> openMat = Class.forName("yesman.epicfight.api.utils.math.OpenMatrix4f");
            Class<?> vec3f = Class.forName("yesman.epicfight.api.utils.math.Vec3f");
            Class<?> mathUtils = Class.forName("yesman.epicfight.api.utils.math.MathUtils");
            openMat4fCtor = openMat.getConstructor();
            vec3fCtor = vec3f.getConstructor(float.class, float.class, float.class);
            scaleMethod = openMat.getMethod("scale", vec3f);
            mulFrontMethod = openMat.getMethod("mulFront", openMat);
            // Take the first 2-arg MathUtils.mulStack.
            // Search once and cache, rather than scanning methods per call.
            for (Method m : mathUtils.getMethods()) {
                if (m.getName().equals("mulStack") && m.getParameterCount() == 2) {
                    mulStackMethod = m;
                    break;
                }
            }
            // Every other lookup above throws if missing, so mulStack is the only one needing an
            // explicit check.
            ok = (mulStackMethod != null);
            if (!ok) {
                Addedwhatif.LOGGER.warn("[epicfight] MathUtils.mulStack(2-arg) not found; cosmetics won't anchor");
            }
        } catch (Throwable t) {
            ok = false;
            Addedwhatif.LOGGER.warn("[epicfight] API reflection failed to resolve; cosmetics won't anchor", t);
        }
    }

    /**
     * Applies the joint's current bound transform to {@code poseStack}, Y+Z flipped
     * ({@code scale(-1,-1,1)}). Returns true only when every step succeeded.
     */
    public static boolean applyJointTransform(PoseStack poseStack, Object patch, int jointId, float partialTick) {
        if (!AVAILABLE || patch == null) {
            return false;
        }
        resolve();
        if (!ok) {
            return false;
        }
        try {
            Object armature = getArmature.invoke(patch);
            Object animator = getClientAnimator.invoke(patch);
            if (armature == null || animator == null) {
                return false;
            }
            Object pose = getPose.invoke(animator, partialTick);
            Object joint = searchJointById.invoke(armature, jointId);
            if (pose == null || joint == null) {
                return false;
            }
            Object headMatrix = getBoundTransformFor.invoke(armature, pose, joint);
            // mulStack(stack, new OpenMatrix4f().scale(-1,-1,1).mulFront(headMatrix))
            Object model = openMat4fCtor.newInstance();
            // Scaling by (-1, -1, 1) flips Y and Z before the joint transform is applied.
            Object vec = vec3fCtor.newInstance(-1.0F, -1.0F, 1.0F);
            Object scaled = scaleMethod.invoke(model, vec);
            Object combined = mulFrontMethod.invoke(scaled, headMatrix);
            // Static call, so the target is null; it changes poseStack in place.
            mulStackMethod.invoke(null, poseStack, combined);
            return true;
        } catch (Throwable t) {
            // A failure part way through may already have changed nothing or something; the caller
            // sees only false.
            return false;
        }
    }

    // ---------------------------------------------------------------------
    // Skinned-mesh draw
    // ---------------------------------------------------------------------

    private static boolean meshResolved;
    private static boolean meshOk;
    private static Method skinnedMeshDraw;

    private static synchronized boolean resolveMesh() {
        if (meshResolved) {
            return meshOk;
        }
        meshResolved = true;
        try {
            Class<?> meshC = Class.forName("yesman.epicfight.api.client.model.SkinnedMesh");
            Class<?> ps = Class.forName("com.mojang.blaze3d.vertex.PoseStack");
            Class<?> buf = Class.forName("net.minecraft.client.renderer.MultiBufferSource");
            Class<?> rt = Class.forName("net.minecraft.client.renderer.RenderType");
            Class<?> arm = Class.forName("yesman.epicfight.api.model.Armature");
            Class<?> mat = Class.forName("yesman.epicfight.api.utils.math.OpenMatrix4f");
            // A zero-length array instance is the simplest way to get the OpenMatrix4f[] class for
            // the signature lookup.
            Class<?> matArr = Array.newInstance(mat, 0).getClass();
            skinnedMeshDraw = meshC.getMethod("draw", ps, buf, rt, int.class, float.class, float.class, float.class,
                    float.class, int.class, arm, matArr);
            meshOk = true;
        } catch (Throwable t) {
            meshOk = false;
            Addedwhatif.LOGGER.warn("[epicfight] SkinnedMesh.draw not found; fur overlay disabled", t);
        }
        return meshOk;
    }

    /**
     * Draws a {@code SkinnedMesh} posed by {@code poses} (an {@code OpenMatrix4f[]}). No-ops when the
     * mesh is null or the draw method is unresolved.
     */
    public static void drawSkinnedMesh(Object mesh, Object poseStack, Object buffer, Object renderType, int light,
            float r, float g, float b, float a, int overlay, Object armature, Object poses) {
        if (!AVAILABLE || mesh == null) {
            return;
        }
        if (!resolveMesh()) {
            return;
        }
        try {
            // draw(stack, buffer, renderType, light, r, g, b, a, overlay, Armature, OpenMatrix4f[])
            skinnedMeshDraw.invoke(mesh, poseStack, buffer, renderType, light, r, g, b, a, overlay, armature, poses);
        } catch (Throwable ignored) {
            // Leave the frame intact; a failed draw degrades to no fur.
        }
    }

    /**
     * Reflective lookup of an Epic Fight joint id through the named field on the patch's armature,
     * cached by field name. -1 means unknown.
     */
    public static int jointIdByField(Object patch, String fieldName) {
        if (!AVAILABLE || patch == null) {
            return -1;
        }
        resolve();
        if (!ok) {
            return -1;
        }
        // Results are cached per field name across all patches, on the assumption that each
        // armature exposes the same id for that field.
        Integer cached = JOINT_ID_CACHE.get(fieldName);
        if (cached != null) {
            return cached;
        }
        try {
            Object armature = getArmature.invoke(patch);
            Field f = armature.getClass().getField(fieldName);
            Object joint = f.get(armature);
            int id = (int) joint.getClass().getMethod("getId").invoke(joint);
            JOINT_ID_CACHE.put(fieldName, id);
            return id;
        } catch (Throwable t) {
            // Failures are cached as -1 too, so a bad name is probed only once until
            // clearJointCache.
            JOINT_ID_CACHE.put(fieldName, -1);
            return -1;
        }
    }
}
