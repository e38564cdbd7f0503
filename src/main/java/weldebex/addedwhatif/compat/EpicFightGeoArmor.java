package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Adds GeckoLib armour <b>root-level bone trees</b> that Epic Fight's partition list
 * does not cover (a gi skirt, a Saiyan crown) to the combat-body bake, each as a new
 * {@code GeoModelPartition} under the body-part transformer its name points to.
 *
 * <p>Everything here is reached by exact class name and resolved once; if the API does
 * not bind, {@link #resolve()} fails and {@link #adoptRootBones} returns the list it was
 * given.
 */
public final class EpicFightGeoArmor {

    /**
     * Lower-case bone-name substrings mapped to Epic Fight's transformer field names.
     * The substring found last in the bone name wins.
     */
    private static final Map<String, String> TRANSFORMER_BY_PART_WORD = new LinkedHashMap<>();

    static {
        // Iteration order matters only for ties; a later key wins only at a strictly greater
        // index, so the first-inserted key keeps a tie.
        TRANSFORMER_BY_PART_WORD.put("head", "HEAD");
        TRANSFORMER_BY_PART_WORD.put("body", "CHEST");
        TRANSFORMER_BY_PART_WORD.put("chest", "CHEST");
        TRANSFORMER_BY_PART_WORD.put("torso", "CHEST");
        TRANSFORMER_BY_PART_WORD.put("rightarm", "RIGHT_ARM");
        TRANSFORMER_BY_PART_WORD.put("leftarm", "LEFT_ARM");
        TRANSFORMER_BY_PART_WORD.put("rightleg", "RIGHT_LEG");
        TRANSFORMER_BY_PART_WORD.put("leftleg", "LEFT_LEG");
        // "rightboot" ends after "rightleg" starts in e.g. "rightleg_rightboot", and the later
        // match picks RIGHT_FEET.
        TRANSFORMER_BY_PART_WORD.put("rightboot", "RIGHT_FEET");
        TRANSFORMER_BY_PART_WORD.put("leftboot", "LEFT_FEET");
        TRANSFORMER_BY_PART_WORD.put("rightfoot", "RIGHT_FEET");
        TRANSFORMER_BY_PART_WORD.put("leftfoot", "LEFT_FEET");
    }

    /** Bone pose accessors, saved and restored in this order. */
    private static final String[] POSE_GETTERS = {"getRotX", "getRotY", "getRotZ", "getPosX", "getPosY", "getPosZ"};
    private static final String[] POSE_SETTERS = {"setRotX", "setRotY", "setRotZ", "setPosX", "setPosY", "setPosZ"};

    /**
     * Root-bone poses zeroed during the current bake, restored by {@link #endBake()}.
     * Each entry is {@code [bone, rotX, rotY, rotZ, posX, posY, posZ]}.
     */
    private static final List<Object[]> NEUTRALISED = new ArrayList<>();

    /** Renderers of the open bakes, innermost first; {@link Boolean#FALSE} stands for a bake with no renderer. */
    private static final Deque<Object> RENDERERS = new ArrayDeque<>();

    /** Past this many open bakes the stack is assumed leaked and cleared. */
    private static final int MAX_DEPTH = 8;

    /**
     * Names already logged, plus marker keys for one-off messages; cleared by resetLog().
     */
    private static final Set<String> LOGGED = new HashSet<>();
    /** Every bone name this class has adopted. */
    private static final Set<String> ADOPTED_NAMES = new HashSet<>();
    /**
     * Counts every dropped partition; only the first three are logged.
     */
    private static int droppedNullPartitions;
    /**
     * Whether root bones are adopted at all. Off by default: adoption crashes GeckoLib armour that
     * nests the standard eight bones (see {@code /awifef graft}).
     */
    private static boolean enabled = false;

    private static boolean resolved;
    private static boolean ok;
    /** {@code GeoArmorRenderer.lastModel}, read reflectively. */
    private static Field lastModel;
    /** Fallback route to the baked model for when {@link #lastModel} is null (see {@link #bakedModelOf}). */
    private static Method getGeoModel;
    private static Method getAnimatable;
    private static Method getModelResource;
    private static Method getBakedModel;
    private static boolean warnedNoBaked;
    // GeckoLib
    private static Method topLevelBones;
    private static Method getName;
    private static Method getChildBones;
    private static Method isHidden;
    private static Method getCubes;
    // Epic Fight
    private static Field partitionBone;
    private static Constructor<?> newPartition;
    /** One {@code PartTransformer} per field name, fetched once. */
    private static final Map<String, Object> TRANSFORMERS = new LinkedHashMap<>();
    private static final Method[] POSE_READ = new Method[POSE_GETTERS.length];
    private static final Method[] POSE_WRITE = new Method[POSE_SETTERS.length];

    private EpicFightGeoArmor() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Returns whether the setting changed. */
    public static synchronized boolean setEnabled(boolean on) {
        if (on == enabled) {
            return false;
        }
        enabled = on;
        return true;
    }

    /** A copy of the bone names adopted since startup. */
    public static Set<String> graftedBoneNames() {
        return new HashSet<>(ADOPTED_NAMES);
    }

    public static int droppedNullPartitions() {
        return droppedNullPartitions;
    }

    public static void resetLog() {
        LOGGED.clear();
    }

    private static synchronized boolean resolve() {
        if (resolved) {
            return ok;
        }
        resolved = true;
        try {
            Class<?> rendererC = Class.forName("software.bernie.geckolib.renderer.GeoArmorRenderer");
            Class<?> bakedC = Class.forName("software.bernie.geckolib.cache.object.BakedGeoModel");
            Class<?> boneC = Class.forName("software.bernie.geckolib.cache.object.GeoBone");
            Class<?> transformerC = Class.forName("yesman.epicfight.api.client.model.transformer.GeoModelTransformer");
            Class<?> partitionC = Class.forName("yesman.epicfight.api.client.model.transformer.GeoModelTransformer$GeoModelPartition");
            Class<?> partC = Class.forName("yesman.epicfight.api.client.model.transformer.HumanoidModelTransformer$PartTransformer");

            lastModel = rendererC.getDeclaredField("lastModel");
            lastModel.setAccessible(true);

            // Best-effort: if these do not resolve, bakedModelOf() has no fallback route.
            try {
                Class<?> geoModelC = Class.forName("software.bernie.geckolib.model.GeoModel");
                Class<?> resourceC = Class.forName("net.minecraft.resources.ResourceLocation");
                getGeoModel = rendererC.getMethod("getGeoModel");
                getAnimatable = rendererC.getMethod("getAnimatable");
                getModelResource = geoModelC.getMethod("getModelResource", Object.class);
                getBakedModel = geoModelC.getMethod("getBakedModel", resourceC);
            } catch (Throwable t) {
                // Clearing getGeoModel alone is enough: bakedModelOf checks only it before using
                // the other three.
                getGeoModel = null;
            }

            topLevelBones = bakedC.getMethod("topLevelBones");
            getName = boneC.getMethod("getName");
            getChildBones = boneC.getMethod("getChildBones");
            isHidden = boneC.getMethod("isHidden");
            getCubes = boneC.getMethod("getCubes");

            partitionBone = partitionC.getDeclaredField("geoBone");
            partitionBone.setAccessible(true);
            newPartition = partitionC.getDeclaredConstructor(partC, boneC);
            newPartition.setAccessible(true);

            // Dedupes values, since several words share a transformer, so each field is read once.
            for (String name : new HashSet<>(TRANSFORMER_BY_PART_WORD.values())) {
                Field f = transformerC.getDeclaredField(name);
                f.setAccessible(true);
                TRANSFORMERS.put(name, f.get(null));
            }
            // Rotation and position are saved and restored together, as an exact pose write.
            for (int i = 0; i < POSE_GETTERS.length; i++) {
                POSE_READ[i] = boneC.getMethod(POSE_GETTERS[i]);
                POSE_WRITE[i] = boneC.getMethod(POSE_SETTERS[i], float.class);
            }

            ok = true;
        } catch (Throwable t) {
            ok = false;
            Addedwhatif.LOGGER.warn("[epicfight] GeckoLib/EpicFight bake API not resolved; armour root bones "
                    + "(gi skirt, Saiyan crown) will stay missing on the combat body", t);
        }
        return ok;
    }

    /**
     * Opens a bake for the given renderer.
     *
     * @param geoArmorRenderer the GeckoLib renderer, or {@code null}, which is pushed as a
     *     {@link Boolean#FALSE} placeholder that {@link #adoptRootBones} leaves alone
     */
    public static void beginBake(Object geoArmorRenderer) {
        if (RENDERERS.size() >= MAX_DEPTH) {
            // Assume a leak: drop the stack and restore any zeroed poses.
            RENDERERS.clear();
            endBake();
        }
        // Always push, so the matching endBake() pops this entry.
        RENDERERS.push(geoArmorRenderer != null ? geoArmorRenderer : Boolean.FALSE);
    }

    /**
     * The baked model behind the renderer: {@link #lastModel} if set, otherwise derived via
     * {@code getGeoModel()}, {@code getAnimatable()}, {@code GeoModel.getModelResource(animatable)}
     * and {@code GeoModel.getBakedModel(resource)}. {@code null} when neither works.
     */
    private static Object bakedModelOf(Object renderer) {
        try {
            // A failed read falls through to the GeoModel route.
            Object baked = lastModel.get(renderer);
            if (baked != null) {
                return baked;
            }
        } catch (Throwable ignored) {
        }
        if (getGeoModel == null) {
            return null;
        }
        try {
            Object model = getGeoModel.invoke(renderer);
            Object animatable = getAnimatable.invoke(renderer);
            if (model == null || animatable == null) {
                return null;
            }
            Object resource = getModelResource.invoke(model, animatable);
            return resource == null ? null : getBakedModel.invoke(model, resource);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the given partitions without those that have no bone, plus a partition for
     * each GeckoLib <b>root</b> bone that none of them covers and whose name names a body
     * part. Never throws: if the filtering itself fails, the input is returned unchanged.
     */
    public static List<?> adoptRootBones(List<?> partitions) {
        if (partitions == null || !resolve()) {
            return partitions;
        }
        // Drop partitions with no bone, even when adoption is off: the bake would fail on them.
        List<Object> out = new ArrayList<>(partitions.size() + 2);
        try {
            for (Object p : partitions) {
                if (partitionBone.get(p) != null) {
                    out.add(p);
                    continue;
                }
                // Incremented before the check, so the count keeps growing after logging stops.
                if (++droppedNullPartitions <= 3) {
                    Addedwhatif.LOGGER.info("[epicfight] dropped a partition with no bone — this model is missing one of "
                            + "the eight standard bones; without this the bake would throw and fall back to the vanilla armour shell");
                }
            }
        } catch (Throwable t) {
            // Returns the untouched input, null-bone partitions included.
            return partitions;
        }
        // Peek, not pop: the entry stays for the matching endBake().
        Object renderer = RENDERERS.peek();
        // Adopt only inside a bake opened for a real renderer.
        if (!enabled || renderer == null || renderer == Boolean.FALSE) {
            return out;
        }
        try {
            Object baked = bakedModelOf(renderer);
            if (baked == null) {
                // Warned once only.
                if (!warnedNoBaked) {
                    warnedNoBaked = true;
                    Addedwhatif.LOGGER.warn("[epicfight] no baked GeckoLib model was reachable for this armour, so its "
                            + "root bones (gi skirt, Saiyan crown) stay missing on the combat body. lastModel was null "
                            + "and the GeoModel route is {}", getGeoModel == null ? "unavailable" : "available but returned nothing");
                }
                return out;
            }
            if (!(topLevelBones.invoke(baked) instanceof List<?> roots) || roots.isEmpty()) {
                if (LOGGED.add("__noroots")) {
                    Addedwhatif.LOGGER.info("[epicfight] baked armour model reported no top-level bones; nothing to adopt");
                }
                return out;
            }

            // Identity sets, because bones are compared as objects, not by equals.
            Set<Object> claimed = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Object p : out) {
                collectSubtree(partitionBone.get(p), claimed);
            }
            for (Object root : roots) {
                // A root that itself opens a partition is already baked by Epic Fight.
                if (root == null || claimed.contains(root)) {
                    continue;
                }
                String name = String.valueOf(getName.invoke(root));
                // Adopting a root above a standard bone would bake that bone a second time.
                if (reachesClaimed(root, claimed)) {
                    if (LOGGED.add(name)) {
                        Addedwhatif.LOGGER.info("[epicfight] armour root bone '{}' already contains a standard bone; "
                                + "leaving it to Epic Fight to avoid baking it twice", name);
                    }
                    continue;
                }
                // Null when no part word appears in the name, e.g. a bone called "aura".
                Object transformer = TRANSFORMERS.get(transformerFor(name));
                if (transformer == null) {
                    if (LOGGED.add(name)) {
                        Addedwhatif.LOGGER.info("[epicfight] armour root bone '{}' matches no body part; leaving it out "
                                + "of the combat-body bake", name);
                    }
                    continue;
                }
                // An all-hidden root would add an empty partition, so it is skipped without a log.
                if (subtreeAllHidden(root)) {
                    continue;
                }
                // Zero the root's pose for the bake; endBake() restores the saved values.
                Object[] saved = new Object[1 + POSE_READ.length];
                saved[0] = root;
                for (int i = 0; i < POSE_READ.length; i++) {
                    saved[1 + i] = POSE_READ[i].invoke(root);
                    POSE_WRITE[i].invoke(root, 0f);
                }
                NEUTRALISED.add(saved);
                out.add(newPartition.newInstance(transformer, root));
                ADOPTED_NAMES.add(name);
                if (LOGGED.add(name)) {
                    Addedwhatif.LOGGER.info("[epicfight] armour root bone '{}' adopted by {} — cubes={} hidden={}",
                            name, transformerFor(name), cubeCount(root), isHidden.invoke(root));
                }
            }
        } catch (Throwable t) {
            // Restore any zeroed poses before giving up on the adoption.
            endBake();
            if (LOGGED.add("#adopt-failed")) {
                Addedwhatif.LOGGER.warn("[epicfight] root-bone adoption failed; baking Epic Fight's own partitions unchanged", t);
            }
        }
        return out;
    }

    /** Closes the innermost bake and restores every pose zeroed since the last restore. */
    public static void endBake() {
        // poll, not pop, so an unmatched endBake() on an empty stack does nothing.
        RENDERERS.poll();
        if (NEUTRALISED.isEmpty()) {
            return;
        }
        for (Object[] saved : NEUTRALISED) {
            try {
                for (int i = 0; i < POSE_WRITE.length; i++) {
                    // Restores in POSE_SETTERS order, matching how the values were saved.
                    POSE_WRITE[i].invoke(saved[0], saved[1 + i]);
                }
            } catch (Throwable ignored) {
                // One unreadable bone should not strand the rest.
            }
        }
        NEUTRALISED.clear();
    }

    private static void collectSubtree(Object bone, Set<Object> into) throws Exception {
        // The add check stops on a bone already seen, so a shared or cyclic child is walked once.
        if (bone == null || !into.add(bone)) {
            return;
        }
        if (getChildBones.invoke(bone) instanceof List<?> children) {
            for (Object child : children) {
                collectSubtree(child, into);
            }
        }
    }

    /** Whether the root's subtree contains a bone already covered by a partition. */
    private static boolean reachesClaimed(Object root, Set<Object> claimed) throws Exception {
        Set<Object> subtree = Collections.newSetFromMap(new IdentityHashMap<>());
        collectSubtree(root, subtree);
        for (Object bone : subtree) {
            // The root itself is excluded; the caller already checked it.
            if (bone != root && claimed.contains(bone)) {
                return true;
            }
        }
        return false;
    }

    private static boolean subtreeAllHidden(Object root) throws Exception {
        Set<Object> subtree = Collections.newSetFromMap(new IdentityHashMap<>());
        collectSubtree(root, subtree);
        for (Object bone : subtree) {
            // A non-Boolean answer counts as visible.
            if (!Boolean.TRUE.equals(isHidden.invoke(bone))) {
                return false;
            }
        }
        return true;
    }

    private static String transformerFor(String boneName) {
        String lower = boneName.toLowerCase(Locale.ROOT);
        String best = null;
        int bestAt = -1;
        for (Map.Entry<String, String> e : TRANSFORMER_BY_PART_WORD.entrySet()) {
            // lastIndexOf so a later part word in the name wins: "head_body_trim" gives CHEST, as
            // "body" starts at 5 versus 0.
            int at = lower.lastIndexOf(e.getKey());
            if (at > bestAt) {
                bestAt = at;
                best = e.getValue();
            }
        }
        return best;
    }

    private static int cubeCount(Object bone) {
        try {
            Set<Object> subtree = Collections.newSetFromMap(new IdentityHashMap<>());
            collectSubtree(bone, subtree);
            int n = 0;
            for (Object b : subtree) {
                n += ((List<?>) getCubes.invoke(b)).size();
            }
            return n;
        } catch (Throwable t) {
            // -1 only feeds the log line; it marks a count that could not be read.
            return -1;
        }
    }
}
