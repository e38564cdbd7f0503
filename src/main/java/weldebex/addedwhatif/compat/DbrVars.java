package weldebex.addedwhatif.compat;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

/**
 * Reflective bridge to the DragonBlockRebirth {@code Var}s.
 * <p>
 * Each Var is a public static field of {@code medrado.dbrebirth.data.Vars}; its value is read
 * through the holder's {@code get(Player)} method, called reflectively. The returned value is
 * boxed, so callers coerce via {@link #floatOrZero} or an {@code instanceof}.
 * <p>
 * <b>Defensive by design</b>: failure degrades cleanly — {@link #read} returns {@code null}
 * instead of throwing. Resolution is lazy per Var and memoized, including the "absent" sentinel,
 * so a missing name is probed once.
 */
public final class DbrVars {
    private static final String VARS_CLASS = "medrado.dbrebirth.data.Vars";

    private DbrVars() {}

    /** A resolved accessor plus its Var holder instance, or {@link #ABSENT}. */
    private record Handle(Object holder, Method get) {}

    private static final Handle ABSENT = new Handle(null, null);

    private static final Map<String, Handle> HANDLES = new ConcurrentHashMap<>();

    /**
     * The current value of DBR's {@code Vars.<name>} for {@code player}, or {@code null} when the
     * Var can't be resolved or read. The value is boxed; coerce with {@link #floatOrZero} or an
     * {@code instanceof}. Never throws.
     */
    public static Object read(String name, Player player) {
        // get and put are not atomic, so two threads may both resolve the same name; both store
        // equal results.
        Handle h = HANDLES.get(name);
        if (h == null) {
            h = resolve(name, player);
            HANDLES.put(name, h);
        }
        // ABSENT is compared by identity; a resolved Handle never has a null method.
        if (h == ABSENT) return null;
        try {
            return h.get().invoke(h.holder(), player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static final Map<String, Handle> INTERPOLATORS = new ConcurrentHashMap<>();

    /** DBR's body ceiling per point of VITALITY: {@code (vitality + 1) * 20}. */
    private static final double MAX_BODY_PER_VITALITY = 20.0;

    /** Base stamina cost of a swing. */
    public static final double SWING_STAMINA_BASE = 0.05;

    /**
     * A Var's interpolated value via {@code Var.interpolate(player)}. When no interpolate method is
     * found, falls back to {@link #read}; null when the call fails. Never throws.
     */
    public static Object interpolate(String name, Player player) {
        Handle h = INTERPOLATORS.get(name);
        if (h == null) {
            h = resolveMethod(name, "interpolate", player);
            INTERPOLATORS.put(name, h);
        }
        // No interpolate method means the plain current value is used instead.
        if (h == ABSENT) return read(name, player);
        try {
            return h.get().invoke(h.holder(), player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A {@link #read} result as a float — 0 for {@code null} or anything non-numeric.
     */
    public static float floatOrZero(Object value) {
        return value instanceof Number n ? n.floatValue() : 0f;
    }

    // ---- body / ki / stamina meter values ----

    /** Whether the player runs the Ki path (the IS_KI_USER Var). Null = unreadable. */
    public static Boolean isKiUser(Player player) {
        Object v = player == null ? null : read("IS_KI_USER", player);
        return v instanceof Boolean b ? b : null;
    }

    /**
     * BODY as a fraction (0..1) of the ceiling {@code (vitality + 1) * 20}. Null = unreadable.
     */
    public static Double bodyFraction(Player player) {
        if (player == null) return null;
        Object body = read("BODY", player);
        Object vitality = read("VITALITY", player);
        if (body instanceof Number b && vitality instanceof Number v) {
            // VITALITY 4 gives a ceiling of (4 + 1) * 20 = 100; BODY 150 then clamps to 1.0.
            double max = (v.doubleValue() + 1) * MAX_BODY_PER_VITALITY;
            // A VITALITY of -1 or below makes the ceiling zero or negative, so the fraction is
            // unknown.
            if (max <= 0) return null;
            return Math.min(1.0, Math.max(0.0, b.doubleValue() / max));
        }
        return null;
    }

    /** Raw BODY value (no clamp). Null = unreadable. */
    public static Double body(Player player) {
        Object body = player == null ? null : read("BODY", player);
        return body instanceof Number b ? b.doubleValue() : null;
    }

    /** dbR's body ceiling at the player's current VITALITY — {@code (vitality + 1) * 20}. Null = unreadable. */
    public static Double maxBody(Player player) {
        Object vitality = player == null ? null : read("VITALITY", player);
        return vitality instanceof Number v
                ? (v.doubleValue() + 1) * MAX_BODY_PER_VITALITY
                : null;
    }

    /**
     * The stamina unit cost: POWER over CONSTITUTION (the latter at least 1), truncated to two
     * decimals. Null when either Var is missing. Never throws.
     */
    public static Double staminaConsume(Player player) {
        if (player == null) return null;
        Object power = read("POWER", player);
        Object constitution = read("CONSTITUTION", player);
        if (power instanceof Number p && constitution instanceof Number c) {
            // CONSTITUTION below 1, including 0, is taken as 1 so the division cannot blow up.
            double con = Math.max(1.0, c.doubleValue());
            // Truncate to two decimals.
            double ratio = p.doubleValue() / con;
            // POWER 7, CONSTITUTION 3 gives 2.3333, times 100 is 233, kept as 2.33; the long cast
            // truncates toward zero.
            return (long) (ratio * 100) / 100.0;
        }
        return null;
    }

    /** Resolves the Var's {@code get(Player)} accessor, or {@link #ABSENT}. */
    private static Handle resolve(String name, Player player) {
        return resolveMethod(name, "get", player);
    }

    private static Handle resolveMethod(String name, String method, Player player) {
        try {
            // A missing field, null holder or missing class all throw here and end in ABSENT.
            Object holder = Class.forName(VARS_CLASS).getField(name).get(null);
            for (Method m : holder.getClass().getMethods()) {
                if (m.getName().equals(method)
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(player)) {
                    return new Handle(holder, m);
                }
            }
        } catch (Throwable ignored) {
            // Fall through to the absent sentinel — neutral value, never a crash.
        }
        return ABSENT;
    }

    // ---- write ----

    /**
     * A writable Var: its {@code set(Player, value)} method and, when present, its
     * {@code sync(Player)} method.
     */
    private record Writer(Object holder, Method set, Method sync) {}

    private static final Writer NO_WRITER = new Writer(null, null, null);
    private static final Map<String, Writer> WRITERS = new ConcurrentHashMap<>();

    /**
     * Writes {@code value} to {@code Vars.<name>} and syncs it to {@code player}. Returns false on
     * any reflective failure (unresolved Var, no writable overload, call threw). Never throws.
     */
    public static boolean write(String name, Player player, Object value) {
        // A null value is refused before any lookup, so it never reaches set.
        if (player == null || value == null) return false;
        Writer w = WRITERS.get(name);
        if (w == null) {
            w = resolveWriter(name, player);
            WRITERS.put(name, w);
        }
        if (w == NO_WRITER) return false;
        try {
            w.set().invoke(w.holder(), player, value);
            // Sync is optional; without one the write still succeeds and returns true.
            if (w.sync() != null) w.sync().invoke(w.holder(), player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Writer resolveWriter(String name, Player player) {
        try {
            Object holder = Class.forName(VARS_CLASS).getField(name).get(null);
            Method set = null;
            Method sync = null;
            for (Method m : holder.getClass().getMethods()) {
                // The first matching set overload wins; its second parameter type is not checked,
                // so a mismatched value makes invoke throw and write returns false.
                if (set == null
                        && m.getName().equals("set")
                        && m.getParameterCount() == 2
                        && m.getParameterTypes()[0].isInstance(player)) {
                    set = m;
                }
                if (sync == null
                        && m.getName().equals("sync")
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(player)) {
                    sync = m;
                }
            }
            if (set != null) return new Writer(holder, set, sync);
        } catch (Throwable ignored) {
            return NO_WRITER;
        }
        return NO_WRITER;
    }

    /**
     * The display name of DBR's lightning mode: 0 = Aura, 1 = Always, 2 = Off. Null when the Var
     * is unreadable.
     */
    public static String lightningMode(Player player) {
        Object v = read("LIGHTNING_MODE", player);
        if (v instanceof Number n) {
            return switch (n.intValue()) {
                case 0 -> "Aura (only while your aura is up)";
                case 1 -> "Always";
                case 2 -> "Off";
                default -> "unknown(" + n.intValue() + ")";
            };
        }
        return null;
    }

    /**
     * Is lightning allowed right now? Off means never; Always means always; Aura means only while
     * {@code AURA_TIMER} is positive. Null when the mode is unreadable.
     */
    public static Boolean lightningAllowedNow(Player player) {
        Object mode = read("LIGHTNING_MODE", player);
        if (!(mode instanceof Number n)) return null;
        int m = n.intValue();
        if (m == 2) return false; // Off
        // Any mode other than 0 or 2 permits lightning.
        if (m != 0) return true; // Always (or unknown → permissive)
        // Aura: permitted only while the aura timer runs.
        Object timer = read("AURA_TIMER", player);
        // A missing or unreadable timer counts as no aura, so Aura mode refuses.
        return timer instanceof Number t && t.floatValue() > 0f;
    }
}
