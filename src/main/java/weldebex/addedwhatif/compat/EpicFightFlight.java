package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Epic Fight selects movement animation by a single field:
 * {@code LivingEntityPatch.currentLivingMotion}. This class writes that field directly,
 * e.g. to {@code CREATIVE_FLY}/{@code CREATIVE_IDLE} while flying.
 *
 * <p>Every lookup is lazy: nothing here references an {@code epicfight} class other
 * than by exact name. When Epic Fight is absent, or the API does not resolve,
 * {@link #available()} turns false and the writer stays inert.
 */
public final class EpicFightFlight {

    private static final String LIVING_MOTIONS = "yesman.epicfight.api.animation.LivingMotions";
    private static final String LIVING_PATCH = "yesman.epicfight.world.capabilities.entitypatch.LivingEntityPatch";

    /** Motions that must not be overwritten. */
    private static final String[] PROTECTED_MOTIONS = {
            "INACTION",
            "DEATH",
    };

    /** Lazy caches. Benign races: both resolve to the same values. */
    private static volatile boolean broken = false;
    private static volatile Field motionField;
    private static volatile Class<?> motionsClass;
    private static final Map<String, Object> MOTIONS = new ConcurrentHashMap<>();
    /** {@code getOriginal()}, found once per patch class. */
    private static final Map<Class<?>, Method> ORIGINALS = new ConcurrentHashMap<>();
    /** {@code isMoving()}, searched for among the declared methods up the patch's class hierarchy. */
    private static final Map<Class<?>, Method> MOVING = new ConcurrentHashMap<>();

    /** The one pseudo-motion this file resolves on its own. */
    public static final String CREATIVE_PAIR = "CREATIVE";

    private EpicFightFlight() {
    }

    /** {@link #CREATIVE_PAIR} to the clip this player should be in, or {@code configured} untouched. */
    public static String resolveMotionName(Object patch, String configured) {
        if (configured == null) {
            return null;
        }
        if (!configured.equalsIgnoreCase(CREATIVE_PAIR)) {
            return configured;
        }
        // Only a player known to be holding still gets the idle clip.
        Boolean moving = isMoving(patch);
        // Null (query missing or failed) counts as moving, so the fly clip is the default.
        return moving != null && !moving ? "CREATIVE_IDLE" : "CREATIVE_FLY";
    }

    /** Whether a configured name is {@link #CREATIVE_PAIR} or a known {@code LivingMotions} constant. */
    public static boolean isUsableSetting(String configured) {
        return configured != null
                && (configured.equalsIgnoreCase(CREATIVE_PAIR) || motion(configured) != null);
    }

    /** {@code null} when the patch implementation has no such query, rather than guessing. */
    private static Boolean isMoving(Object patch) {
        if (patch == null || broken) {
            return null;
        }
        try {
            // A class with no isMoving anywhere caches nothing, since computeIfAbsent stores no
            // null result, and is searched again on the next call.
            Method m = MOVING.computeIfAbsent(patch.getClass(), c -> {
                for (Class<?> k = c; k != null; k = k.getSuperclass()) {
                    try {
                        Method found = k.getDeclaredMethod("isMoving");
                        found.setAccessible(true);
                        return found;
                    } catch (NoSuchMethodException ignored) {
                    } catch (Throwable t) {
                        return null;
                    }
                }
                return null;
            });
            // A non-Boolean result is treated like a missing query.
            return m == null ? null : (m.invoke(patch) instanceof Boolean b ? b : null);
        } catch (Throwable t) {
            return null;
        }
    }

    /** The Minecraft player behind an Epic Fight patch, or {@code null} if none can be read. */
    public static Player playerOf(Object patch) {
        if (patch == null || broken) {
            return null;
        }
        try {
            Method m = ORIGINALS.computeIfAbsent(patch.getClass(), c -> {
                try {
                    return c.getMethod("getOriginal");
                } catch (Throwable t) {
                    return null;
                }
            });
            if (m == null) {
                return null;
            }
            return m.invoke(patch) instanceof Player p ? p : null;
        } catch (Throwable t) {
            // A failure while invoking disables the whole flight writer, not just this call.
            fail("could not read the patch's entity", t);
            return null;
        }
    }

    /** Write the motion, skipping identical values and protected states. */
    public static boolean setLivingMotion(Object patch, String motionName) {
        if (patch == null || motionName == null || broken) {
            return false;
        }
        Object target = motion(motionName);
        if (target == null) {
            return false;
        }
        try {
            Field f = field();
            if (f == null) {
                return false;
            }
            Object current = f.get(patch);
            // Identity compare is enough: enum constants are singletons.
            if (current == target) {
                return false;
            }
            for (String protectedName : PROTECTED_MOTIONS) {
                // Never overrides INACTION or DEATH, so flight cannot cut short those states.
                if (current == motion(protectedName)) {
                    return false;
                }
            }
            f.set(patch, target);
            return true;
        } catch (Throwable t) {
            fail("could not write currentLivingMotion", t);
            return false;
        }
    }

    /** The {@code LivingMotions} constant by name, or {@code null} when there is none. */
    public static Object motion(String name) {
        if (name == null || broken) {
            return null;
        }
        // Cached under the raw name, so "fly" and "FLY" get separate entries resolving to the same
        // constant.
        Object cached = MOTIONS.get(name);
        if (cached != null) {
            return cached;
        }
        try {
            if (motionsClass == null) {
                motionsClass = Class.forName(LIVING_MOTIONS);
            }
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object value = Enum.valueOf((Class) motionsClass, name.trim().toUpperCase());
            MOTIONS.put(name, value);
            return value;
        } catch (IllegalArgumentException bad) {
            // A typo in the config is not a broken environment.
            return null;
        } catch (Throwable t) {
            fail("could not resolve LivingMotions." + name, t);
            return null;
        }
    }

    /** Whether the API surface resolved. Cheap after first use. */
    public static boolean available() {
        // Resolves the field on first call; a failure here sets broken for good.
        return !broken && field() != null;
    }

    private static Field field() {
        if (broken) {
            return null;
        }
        Field f = motionField;
        if (f != null) {
            return f;
        }
        try {
            f = Class.forName(LIVING_PATCH).getField("currentLivingMotion");
            motionField = f;
            return f;
        } catch (Throwable t) {
            fail("could not find LivingEntityPatch.currentLivingMotion", t);
            return null;
        }
    }

    /**
     * First failure wins: broken is sticky and the warning logs once.
     */
    private static void fail(String what, Throwable t) {
        if (broken) {
            return;
        }
        broken = true;
        Addedwhatif.LOGGER.warn("[epicfight] flight animation disabled — {}", what, t);
    }
}
