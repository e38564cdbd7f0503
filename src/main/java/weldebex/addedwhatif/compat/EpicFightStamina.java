/*
 * Binds Epic Fight's capability lookup, player-patch stamina accessors and two event accessors by
 * reflection, once, on the first call to any public method. Every wrapper calls resolve first and
 * falls back to a neutral answer (zero, false, null or doing nothing) when binding failed, the
 * argument is null or the call throws. Callers get a patch from serverPatch and pass it to get,
 * max, set, resetAction or logicalClient. Event objects go through eventDamage and eventPlayer,
 * and eventPlayer hands off to playerOf.
 */
package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * Soft-link to Epic Fight's stamina, for linking Dragon Block Rebirth's stamina to it. The capability is
 * reached through {@code EpicFightCapabilities} by reflection.
 *
 * <p>A failure to resolve leaves {@link #available} false and the player simply keeps Epic Fight's own bar.
 */
public final class EpicFightStamina {
    private EpicFightStamina() {}

    private static final String CAPABILITIES = "yesman.epicfight.world.capabilities.EpicFightCapabilities";
    private static final String ENTITY_PATCH = "yesman.epicfight.world.capabilities.entitypatch.EntityPatch";
    private static final String PLAYER_PATCH = "yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch";
    private static final String SERVER_PLAYER_PATCH =
            "yesman.epicfight.world.capabilities.entitypatch.player.ServerPlayerPatch";
    private static final String ENTITY = "net.minecraft.world.entity.Entity";
    private static final String TAKE_DAMAGE_EVENT =
            "yesman.epicfight.world.entity.eventlistener.TakeDamageEvent";
    private static final String PLAYER_EVENT = "yesman.epicfight.world.entity.eventlistener.AbstractPlayerEvent";

    /**
     * These two flags are read and written only inside the synchronized resolve, so they need no
     * volatile; failure is volatile because failure() reads it outside the lock.
     */
    private static boolean resolved;
    private static boolean usable;
    private static volatile String failure = "not resolved yet";

    private static Method getEntityPatch;
    private static Class<?> serverPatchType;
    private static Method getStamina, setStamina, getMaxStamina, resetActionTick, isLogicalClient;
    private static Method getOriginal, getEventDamage, getEventPatch;

    /**
     * resolved is set before the attempt, so a failed binding is never retried and every later
     * call gets the same usable answer.
     */
    private static synchronized boolean resolve() {
        if (resolved) return usable;
        resolved = true;
        try {
            Class<?> caps = Class.forName(CAPABILITIES);
            Class<?> entityPatch = Class.forName(ENTITY_PATCH);
            Class<?> playerPatch = Class.forName(PLAYER_PATCH);

            // Kept as a Class object, not a Method, because serverPatch passes it to
            // getEntityPatch as the patch type to look up.
            serverPatchType = Class.forName(SERVER_PLAYER_PATCH);
            getEntityPatch = caps.getMethod("getEntityPatch", Class.forName(ENTITY), Class.class);
            getStamina = playerPatch.getMethod("getStamina");
            setStamina = playerPatch.getMethod("setStamina", float.class);
            getMaxStamina = playerPatch.getMethod("getMaxStamina");
            resetActionTick = playerPatch.getMethod("resetActionTick");
            isLogicalClient = entityPatch.getMethod("isLogicalClient");
            getOriginal = entityPatch.getMethod("getOriginal");

            // The event accessors bind in the same try, so a missing event class turns the whole
            // link off even when every stamina method bound.
            getEventDamage = Class.forName(TAKE_DAMAGE_EVENT).getMethod("getDamage");
            getEventPatch = Class.forName(PLAYER_EVENT).getMethod("getPlayerPatch");

            usable = true;
            failure = "resolved";
        } catch (Throwable t) {
            usable = false;
            failure = t.toString();
            Addedwhatif.LOGGER.info("[stamina] Epic Fight's stamina API is unavailable ({}); the "
                    + "Dragon Block Rebirth stamina link is off and Epic Fight keeps its own bar", t.toString());
        }
        return usable;
    }

    public static boolean available() {
        return resolve();
    }

    public static String failure() {
        // Resolving first means the text reports the real outcome rather than the initial "not
        // resolved yet".
        resolve();
        return failure;
    }

    /** The player's server-side Epic Fight patch, or null when there is none or Epic Fight is absent. */
    public static Object serverPatch(Player player) {
        if (player == null || !resolve()) return null;
        try {
            // getEntityPatch is static, so the receiver is null; the arguments are the player and
            // the patch type to fetch.
            return getEntityPatch.invoke(null, player, serverPatchType);
        } catch (Throwable t) {
            return null;
        }
    }

    public static float get(Object serverPatch) {
        // Zero does double duty: a null patch, an unbound API or a failed call all read as 0, the
        // same as an empty bar.
        if (serverPatch == null || !resolve()) return 0f;
        try {
            // The cast unboxes the reflective result, so a null or non-Float return throws and is
            // caught as 0.
            return (float) getStamina.invoke(serverPatch);
        } catch (Throwable t) {
            return 0f;
        }
    }

    public static float max(Object serverPatch) {
        if (serverPatch == null || !resolve()) return 0f;
        try {
            return (float) getMaxStamina.invoke(serverPatch);
        } catch (Throwable t) {
            return 0f;
        }
    }

    public static void set(Object serverPatch, float value) {
        if (serverPatch == null || !resolve()) return;
        try {
            // Failures are swallowed, so a write that did not happen cannot be told apart from one
            // that did.
            setStamina.invoke(serverPatch, value);
        } catch (Throwable ignored) {}
    }

    /** Resets the patch's action tick. */
    public static void resetAction(Object serverPatch) {
        if (serverPatch == null || !resolve()) return;
        try {
            resetActionTick.invoke(serverPatch);
        } catch (Throwable ignored) {}
    }

    public static boolean logicalClient(Object serverPatch) {
        if (serverPatch == null || !resolve()) return false;
        try {
            return (boolean) isLogicalClient.invoke(serverPatch);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns a boxed Float so that null can mean "unreadable", unlike get and max, which fall
     * back to 0.
     */
    public static Float eventDamage(Object takeDamageEvent) {
        if (takeDamageEvent == null || !resolve()) return null;
        try {
            return (float) getEventDamage.invoke(takeDamageEvent);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The player behind an Epic Fight event, or null when it is not a player. */
    public static Player eventPlayer(Object epicFightEvent) {
        if (epicFightEvent == null || !resolve()) return null;
        try {
            // The event's patch goes through playerOf, so a patch whose entity is not a player
            // gives null here as well.
            return playerOf(getEventPatch.invoke(epicFightEvent));
        } catch (Throwable t) {
            return null;
        }
    }

    /** The player behind a patch, or null when the patch's entity is not a player. */
    public static Player playerOf(Object entityPatch) {
        if (entityPatch == null || !resolve()) return null;
        try {
            Object original = getOriginal.invoke(entityPatch);
            // The pattern match maps both a null original and any non-player entity to null.
            return original instanceof Player player ? player : null;
        } catch (Throwable t) {
            return null;
        }
    }
}
