package weldebex.addedwhatif.compat;

import java.lang.reflect.Method;

import net.minecraft.world.entity.player.Player;

/**
 * Form selection, by writing DBR's own state fields on {@code Vars} directly.
 *
 * <p>Pure string ids into DBR entity data, found by name at runtime, so a missing or
 * renamed field only makes the calls report failure. All writes are best-effort.
 */
public final class DbrForms {
    private static final String VARS_CLASS = "medrado.dbrebirth.data.Vars";

    /** The state every form is rooted at. */
    public static final String BASE = "Base";

    private DbrForms() {}

    /** The form a player is currently wearing. Null when DBR or the player is unknown. */
    public static String state(Player player) {
        Handles h = handles("STATE", player);
        if (h == null || h.get == null) return null;
        try {
            // The getter is static-style on the holder, taking the player as its argument.
            Object v = h.get.invoke(h.holder, player);
            // An empty string is reported as null, the same as no state.
            return v instanceof String s && !s.isEmpty() ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** The form the player is changing to, or null when none is set. */
    public static String nextState(Player player) {
        Object v = DbrVars.read("NEXT_STATE", player);
        return v instanceof String s && !s.isEmpty() ? s : null;
    }

    /** True while the player wears anything but the base form. False when unknown. */
    public static boolean isTransformed(Player player) {
        String s = state(player);
        return s != null && !BASE.equals(s);
    }

    /**
     * Sets the player's form directly.
     *
     * <p>Clears the {@code ASCENDING} and {@code DESCENDING} flags and the state
     * transition first, then writes both {@code STATE} and {@code NEXT_STATE}. Returns
     * true when {@code STATE} was written.
     */
    public static boolean setState(Player player, String form) {
        // The flags and the transition are cleared before STATE is written; their failures are
        // ignored and do not affect the return value.
        writeVar("ASCENDING", player, (byte) 0, "set");
        writeVar("DESCENDING", player, (byte) 0, "set");
        // setNoInterp is tried before set so the transition snaps to zero where DBR offers it;
        // only the first matching setter runs.
        writeVar("STATE_TRANSITION", player, 0f, "setNoInterp", "set");
        boolean ok = write("STATE", player, form);
        // NEXT_STATE is written too so DBR does not move the player on to a different pending
        // form; its result is not part of the return value.
        write("NEXT_STATE", player, form);
        return ok;
    }

    // Reflective value setter for a Vars field, trying the named setters in order and
    // re-sending the field with sync(...) after the first one that takes.
    private static void writeVar(String field, Player player, Object value, String... setters) {
        try {
            Object holder = Class.forName(VARS_CLASS).getField(field).get(null);
            for (String setter : setters) {
                for (Method m : holder.getClass().getMethods()) {
                    // Matched by name, two parameters and a player-compatible first parameter,
                    // since the value's type differs per field.
                    if (m.getName().equals(setter) && m.getParameterCount() == 2
                            && m.getParameterTypes()[0].isInstance(player)) {
                        m.invoke(holder, player, value);
                        for (Method s : holder.getClass().getMethods()) { // re-send, as write() does
                            if (s.getName().equals("sync") && s.getParameterCount() == 1
                                    && s.getParameterTypes()[0].isInstance(player)) {
                                s.invoke(holder, player); return;
                            }
                        }
                        return;
                    }
                }
            }
        } catch (Throwable ignored) {
            // best-effort
        }
    }

    private static boolean write(String field, Player player, Object value) {
        Handles h = handles(field, player);
        if (h == null || h.set == null) return false;
        try {
            h.set.invoke(h.holder, player, value);
            if (h.sync != null) h.sync.invoke(h.holder, player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Resolved once per field; fields that cannot be resolved are cached as ABSENT.
    // `sync`, when present, is called after a write to re-send the value.
    private record Handles(Object holder, Method get, Method set, Method sync) {}
    private static final java.util.Map<String, Handles> HANDLES = new java.util.concurrent.ConcurrentHashMap<>();
    private static final Handles ABSENT = new Handles(null, null, null, null);

    private static Handles handles(String field, Player player) {
        Handles cached = HANDLES.get(field);
        // ABSENT marks a field already tried and unusable, so it maps back to null without another
        // reflective lookup.
        if (cached != null) return cached == ABSENT ? null : cached;
        Handles resolved = ABSENT;
        try {
            Object holder = Class.forName(VARS_CLASS).getField(field).get(null);
            Method get = null, set = null, sync = null;
            for (Method m : holder.getClass().getMethods()) {
                // Only methods taking the player first are considered, which skips same-named
                // overloads that take other arguments.
                if (m.getParameterCount() == 0 || !m.getParameterTypes()[0].isInstance(player)) continue;
                switch (m.getName()) {
                    case "get"  -> { if (get == null && m.getParameterCount() == 1) get = m; }
                    case "set"  -> { if (set == null && m.getParameterCount() == 2) set = m; }
                    case "sync" -> { if (sync == null && m.getParameterCount() == 1) sync = m; }
                    default -> { }
                }
            }
            // A holder with neither get nor set is cached as ABSENT; sync alone is not enough.
            if (get != null || set != null) {
                resolved = new Handles(holder, get, set, sync);
            }
        } catch (Throwable ignored) { }
        HANDLES.put(field, resolved);
        return resolved == ABSENT ? null : resolved;
    }
}
