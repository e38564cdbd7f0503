package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * The one class that touches Epic Fight's animation API (AnimationManager.byKey, the
 * AssetAccessor it returns, ServerPlayerPatch.playAnimationSynchronized and pauseAnimator).
 *
 * <p>Everything is resolved once, by reflection through {@link Class#forName}, so the class
 * links without the Epic Fight jar present.</p>
 *
 * <p>Missing classes, methods, a null accessor and any exception all become a recorded reason
 * and a plain {@code false}.</p>
 */
public final class EpicFightAnim {

    private EpicFightAnim() {}

    private static final String CAPABILITIES =
            "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String SERVER_PLAYER_PATCH =
            "yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch";
    private static final String ANIMATION_MANAGER =
            "yesman.epicfight.api.animation.AnimationManager";
    private static final String ASSET_ACCESSOR =
            "yesman.epicfight.api.asset.AssetAccessor";
    private static final String ANIMATOR_ACTION =
            "yesman.epicfight.network.common.AnimatorControlPacket$Action";
    private static final String ENTITY = "net.minecraft.world.entity.Entity";

    /** The two pause flavours of AnimatorControlPacket.Action. */
    public static final String SOFT_PAUSE = "SOFT_PAUSE";
    public static final String HARD_PAUSE = "HARD_PAUSE";

    private static boolean resolved;
    private static boolean usable;
    /**
     * Read without the lock by failure(), hence volatile; it holds either "resolved" or the
     * toString of whatever stopped resolution.
     */
    private static volatile String failure = "not resolved yet";

    /**
     * Overwritten by every play call, so it only ever describes the most recent attempt across all
     * players.
     */
    private static volatile String lastOutcome = "nothing played yet";

    private static Method getEntityPatch;
    private static Class<?> serverPatchType;
    private static Method byKey;
    private static Method isPresent;
    private static Method registryName;
    private static Method playSynchronized;
    private static Method pauseAnimator;
    private static Class<?> actionType;

    private static boolean loggedFailure;

    public static boolean available() {
        return resolve();
    }

    /** Why Epic Fight is unreachable, or "resolved". */
    public static String failure() {
        return failure;
    }

    public static String lastOutcome() {
        return lastOutcome;
    }

    /**
     * Resolution runs at most once per class load: resolved is set before any lookup, so a failure
     * is never retried and every later call returns the cached usable flag without reflection.
     */
    private static synchronized boolean resolve() {
        if (resolved) return usable;
        resolved = true;
        try {
            Class<?> caps = Class.forName(CAPABILITIES);
            Class<?> manager = Class.forName(ANIMATION_MANAGER);
            Class<?> accessor = Class.forName(ASSET_ACCESSOR);
            serverPatchType = Class.forName(SERVER_PLAYER_PATCH);
            actionType = Class.forName(ANIMATOR_ACTION);

            getEntityPatch = caps.getMethod(
                    "getEntityPatch", Class.forName(ENTITY), Class.class);
            byKey = manager.getMethod("byKey", String.class);
            isPresent = accessor.getMethod("isPresent");
            registryName = accessor.getMethod("registryName");
            playSynchronized = serverPatchType.getMethod(
                    "playAnimationSynchronized", accessor, float.class);
            pauseAnimator = serverPatchType.getMethod(
                    "pauseAnimator", actionType, boolean.class);

            usable = true;
            failure = "resolved";
        } catch (Throwable t) {
            usable = false;
            failure = t.toString();
            Addedwhatif.LOGGER.info(
                    "[dbz] Epic Fight's animation API is unavailable ({}); custom combat "
                            + "animations will not play. See docs/epicfight-integration-api.md",
                    t.toString());
        }
        return usable;
    }

    /**
     * The accessor for {@code id} from AnimationManager.byKey, or null when Epic Fight is
     * absent, {@code id} is unset, or the lookup throws.
     */
    public static Object accessor(String id) {
        // A null or empty id short-circuits before reflection, so byKey is never asked for a blank
        // key.
        if (!resolve() || id == null || id.isEmpty()) return null;
        try {
            return byKey.invoke(null, id);
        } catch (Throwable t) {
            return null;
        }
    }

    /** True only when {@code id} is a registered, built animation. */
    public static boolean registered(String id) {
        Object a = accessor(id);
        if (a == null) return false;
        try {
            // isPresent may return a boxed Boolean or null; TRUE.equals treats null and anything
            // non-Boolean as not present.
            return Boolean.TRUE.equals(isPresent.invoke(a));
        } catch (Throwable t) {
            return false;
        }
    }

    /** The key {@code id} resolved to, "absent" when there is none, or "unreadable" on error. */
    public static String registryNameOf(String id) {
        Object a = accessor(id);
        if (a == null) return "absent";
        try {
            Object name = registryName.invoke(a);
            return name == null ? "absent" : name.toString();
        } catch (Throwable t) {
            return "unreadable";
        }
    }

    /**
     * Play {@code id} on {@code player} at {@code transition}; false if any step fails, with
     * the reason kept in {@link #lastOutcome()}.
     */
    public static boolean play(Player player, String id, float transition) {
        if (!resolve()) {
            lastOutcome = "Epic Fight API unresolved";
            return false;
        }
        if (id == null || id.isEmpty()) {
            lastOutcome = "no animation configured";
            return false;
        }
        Object patch = patchOf(player);
        if (patch == null) {
            lastOutcome = "no server Epic Fight patch on " + name(player);
            return false;
        }
        Object a = accessor(id);
        if (a == null) {
            lastOutcome = id + " is not in the animation registry";
            return false;
        }
        try {
            // byKey can hand back an accessor for a key whose animation was never built, so
            // presence is checked separately before playing.
            if (!Boolean.TRUE.equals(isPresent.invoke(a))) {
                lastOutcome = id + " registered but was never built";
                return false;
            }
            // The float transition autoboxes to Float and is unboxed by invoke to match the float
            // parameter resolved above.
            playSynchronized.invoke(patch, a, transition);
            lastOutcome = "played " + id;
            return true;
        } catch (Throwable t) {
            lastOutcome = id + " threw: " + t;
            // Only the first play failure is logged; later ones are recorded in lastOutcome alone.
            warnOnce("could not play " + id, t);
            return false;
        }
    }

    /**
     * Freeze or resume {@code player}'s animator through pauseAnimator with the named
     * AnimatorControlPacket.Action. False when there is no patch or the call throws.
     */
    public static boolean hitstop(Player player, String action, boolean pause) {
        if (!resolve()) return false;
        Object patch = patchOf(player);
        if (patch == null) return false;
        try {
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object enumValue = Enum.valueOf(
                    actionType.asSubclass(Enum.class), action);
            pauseAnimator.invoke(patch, enumValue, pause);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The player's server patch, or null. */
    public static Object serverPatchOf(Player player) {
        return patchOf(player);
    }

    private static Object patchOf(Player player) {
        if (player == null || !resolve()) return null;
        try {
            // A player with no server patch, such as a client-side player, yields null rather than
            // an exception.
            return getEntityPatch.invoke(null, player, serverPatchType);
        } catch (Throwable t) {
            return null;
        }
    }

    private static String name(Player player) {
        return player == null ? "null" : player.m_36316_().getName();
    }

    private static void warnOnce(String what, Throwable t) {
        // Unsynchronised flag, so concurrent first failures may each log once; it never resets.
        if (loggedFailure) return;
        loggedFailure = true;
        Addedwhatif.LOGGER.warn(
                "[dbz] Epic Fight {}; the move still resolves but plays no animation", what, t);
    }
}
