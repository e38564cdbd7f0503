package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * Plays Epic Fight's step animations for a dodge through
 * {@code ServerPlayerPatch.playAnimationSynchronized}.
 *
 * <p><b>This class must never import Epic Fight at class level</b>: everything is
 * reached by exact class name and resolved once, so the class still loads when
 * Epic Fight is absent.
 *
 * <p>{@link #playStep} returns {@code true} only when the clip actually started
 * playing. {@code false} means the caller must keep vanilla dodging: no Epic Fight
 * patch on the player, the API did not bind, or the clip does not exist yet.
 */
public final class EpicFightDodge {

    public static final String STEP_FORWARD = "BIPED_STEP_FORWARD";
    public static final String STEP_BACKWARD = "BIPED_STEP_BACKWARD";
    public static final String STEP_LEFT = "BIPED_STEP_LEFT";
    public static final String STEP_RIGHT = "BIPED_STEP_RIGHT";

    private static final String CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String SERVER_PLAYER_PATCH = "yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch";
    private static final String ASSET_ACCESSOR = "yesman.epicfight.api.asset.AssetAccessor";
    private static final String ANIMATIONS = "yesman.epicfight.gameasset.Animations";

    private static boolean resolved;
    private static boolean usable;
    // Which animation the last dodge played, or why vanilla played instead.
    private static volatile String lastOutcome = "no dodge yet";

    /** {@code EpicFightCapabilities.getEntityPatch(Entity, Class)}. */
    private static Method getEntityPatch;
    private static Class<?> patchType;
    /** {@code ServerPlayerPatch.playAnimationSynchronized(AssetAccessor, float)}. */
    private static Method playSynchronized;
    private static Class<?> animationsType;
    private static boolean loggedFailure;

    private EpicFightDodge() {
    }

    public static String lastOutcome() {
        return lastOutcome;
    }

    /**
     * Runs once per class load: later calls return the cached result even if the first attempt
     * failed, so a missing Epic Fight is probed and logged only once. Synchronized so two threads
     * cannot both resolve.
     */
    private static synchronized boolean resolve() {
        if (resolved) {
            return usable;
        }
        // Set before the lookups so a failure part-way still counts as resolved and is not
        // retried.
        resolved = true;
        try {
            Class<?> caps = Class.forName(CAPABILITIES);
            patchType = Class.forName(SERVER_PLAYER_PATCH);
            Class<?> accessor = Class.forName(ASSET_ACCESSOR);
            animationsType = Class.forName(ANIMATIONS);
            getEntityPatch = caps.getMethod("getEntityPatch",
                    Class.forName("net.minecraft.world.entity.Entity"), Class.class);
            playSynchronized = patchType.getMethod("playAnimationSynchronized", accessor, float.class);
            usable = true;
        } catch (Throwable t) {
            usable = false;
            Addedwhatif.LOGGER.info(
                    "[dodge] Epic Fight's dodge animations are unavailable ({}); vanilla-combat dodging is used for everyone",
                    t.toString());
        }
        return usable;
    }

    public static boolean available() {
        return resolve();
    }

    /**
     * Whether the clip actually started, so the caller can fall back to vanilla
     * impulses when it did not or when the player has no Epic Fight patch. Never throws.
     */
    public static boolean playStep(Player player, String animationField) {
        if (!resolve()) {
            lastOutcome = "Epic Fight API unresolved — vanilla step used";
            return false;
        }
        Object patch = patchOf(player);
        if (patch == null) {
            lastOutcome = "no Epic Fight patch on this player — vanilla step used";
            return false;
        }
        try {
            // The name is read as a static field of Animations, so an unknown name throws
            // NoSuchFieldException and lands in the catch below.
            Object animation = animationsType.getField(animationField).get(null);
            // Null until Epic Fight has built the clip.
            if (animation == null) {
                lastOutcome = animationField + " is not built yet — vanilla step used";
                return false;
            }
            // The float argument is passed as 0.0F.
            playSynchronized.invoke(patch, animation, 0.0F);
            lastOutcome = "played " + animationField;
            return true;
        } catch (Throwable t) {
            // Any failure here still returns false, so the caller falls back to the vanilla step.
            lastOutcome = animationField + " threw: " + t;
            warnOnce("could not play " + animationField, t);
            return false;
        }
    }

    /** The clip matching the dominant direction of the dodge impulse. */
    public static String animationFor(double forward, double right) {
        // Ties go to forward/backward: forward=1, right=1 gives STEP_FORWARD; forward=0, right=0
        // also gives STEP_FORWARD.
        if (Math.abs(forward) >= Math.abs(right)) {
            return forward >= 0 ? STEP_FORWARD : STEP_BACKWARD;
        }
        return right >= 0 ? STEP_RIGHT : STEP_LEFT;
    }

    private static Object patchOf(Player player) {
        if (player == null || !resolve()) {
            return null;
        }
        try {
            // Static call, so the receiver is null; any failure reads as "no patch".
            return getEntityPatch.invoke(null, player, patchType);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Not synchronized: under a race the warning may log twice, which is harmless.
     */
    private static void warnOnce(String what, Throwable t) {
        if (loggedFailure) {
            return;
        }
        loggedFailure = true;
        Addedwhatif.LOGGER.warn(
                "[dodge] Epic Fight {}; dodges will still cancel the hit but play no animation. See docs/epicfight-integration-api.md",
                what,
                t);
    }
}
