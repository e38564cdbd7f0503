package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.world.entity.player.Player;

/**
 * Reflective reads of DBREBIRTH's skin parts: which parts hold the skin colour var, and the
 * per-player colour of the {@code Body} part. Every read degrades to "not resolved" on failure.
 */
public final class DbrSkinParts {

    private DbrSkinParts() {
    }

    /** DBR's Vars holder class. */
    private static final String HOLDER = "medrado.dbrebirth.data.Vars";
    /** The Vars field holding the skin colour. */
    private static final String SKIN_TINT = "SKIN_C";

    /** Cached skin-part answers, keyed by part identity. */
    private static final Map<Object, Boolean> KNOWN = new IdentityHashMap<>();

    /** The player the current draw belongs to, set and cleared around it. */
    private static final ThreadLocal<Player> SUBJECT = new ThreadLocal<>();

    public static void openSubject(Player player) {
        // Callers must pair this with closeSubject on the same thread; remove() there keeps the
        // player from lingering on pooled threads.
        SUBJECT.set(player);
    }

    public static Player closeSubject() {
        Player player = SUBJECT.get();
        SUBJECT.remove();
        return player;
    }

    /**
     * Whether {@code part} holds DBR's {@code Vars.SKIN_C} colour var in one of its own instance
     * fields. Cached per part; {@code false} when the var cannot be read or on any reflection failure.
     */
    public static synchronized boolean isSkinPart(Object part) {
        if (part == null) {
            return false;
        }
        Boolean known = KNOWN.get(part);
        if (known != null) {
            return known;
        }
        // A negative answer is cached too, including one caused by SKIN_C being unreadable, so
        // parts checked then stay false.
        boolean result = holdsSkinColor(part);
        KNOWN.put(part, result);
        return result;
    }

    private static boolean holdsSkinColor(Object part) {
        Object skinColor = skinColorVar();
        if (skinColor == null) {
            return false;
        }
        // Only fields declared on the part's own class are scanned; inherited fields are not.
        for (Field field : part.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                // Compared by reference: the part must hold the very SKIN_C object, not an equal
                // one.
                if (field.get(part) == skinColor) {
                    return true;
                }
            } catch (Throwable ignored) {
                // not a holder we can read
            }
        }
        return false;
    }

    /**
     * The colour DBR gives {@code player}'s {@code Body} part, or {@code null} when there is no
     * player or DBR cannot say.
     */
    public static synchronized Integer bodyColor(Player player) {
        if (player == null) {
            return null;
        }
        resolveBody();
        if (bodyPart == null || bodyColor == null) {
            return null;
        }
        try {
            Object out = bodyColor.invoke(bodyPart, player);
            return out instanceof Integer rgb ? rgb : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** The live {@code IIIIIIl} entry named {@code Body}. */
    private static Object bodyPart;
    /** The Body part's per-player colour accessor; two names are tried, the newer one first. */
    private static Method bodyColor;
    private static boolean bodyResolved;
    private static final String PARTS = "medrado.dbrebirth.data.IIIIIIl";
    private static final String BODY = "Body";

    /**
     * Not synchronized itself; callers hold the class lock. Runs once even when Body is absent, so
     * a missing part stays null.
     */
    private static void resolveBody() {
        if (bodyResolved) {
            return;
        }
        bodyResolved = true;
        try {
            Class<?> parts = Class.forName(PARTS);
            Object[] entries = parts.getEnumConstants();
            if (entries == null) {
                return;
            }
            for (Object entry : entries) {
                if (namedBody(entry)) {
                    bodyPart = entry;
                    bodyColor = colorAccessor(entry);
                    return;
                }
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn(
                    "[brows] could not resolve DBR's {} part; brows fall back to Vars.SKIN_C and will"
                            + " not follow a Kaioken-style skin tint", BODY, t);
        }
    }

    private static boolean namedBody(Object entry) {
        // The label is found by matching any instance String field equal to "Body", not by a
        // display-name method.
        for (Field field : entry.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()
                    || field.getType() != String.class) {
                continue;
            }
            try {
                field.setAccessible(true);
                if (BODY.equals(field.get(entry))) {
                    return true;
                }
            } catch (Throwable ignored) {
                // a field we cannot read is not the label
            }
        }
        return false;
    }

    /** The colour accessor, under whichever name this build uses, the newer name first. */
    private static Method colorAccessor(Object entry) {
        Method modern = accessor(entry, "IIlIIll");
        // Falls back to the older name only when the newer one is absent; both missing leaves
        // bodyColor null and bodyColor() returns null.
        return modern != null ? modern : accessor(entry, "IIlIIlI");
    }

    private static Method accessor(Object entry, String name) {
        for (Method method : entry.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != 1
                    || method.getReturnType() != int.class) {
                continue;
            }
            // match the parameter type by name
            if (!method.getParameterTypes()[0].getName().endsWith("player.Player")) {
                continue;
            }
            method.setAccessible(true);
            return method;
        }
        return null;
    }

    private static Object skinColorVar;
    private static boolean resolved;
    private static boolean warned;

    private static Object skinColorVar() {
        if (resolved) {
            return skinColorVar;
        }
        resolved = true;
        try {
            Class<?> holder = Class.forName(HOLDER);
            skinColorVar = holder.getField(SKIN_TINT).get(null);
        } catch (Throwable t) {
            // The warned flag is redundant while resolved already stops a second attempt, but it
            // keeps the log to one line either way.
            if (!warned) {
                warned = true;
                Addedwhatif.LOGGER.warn(
                        "[forms] Vars.{} is unreadable, so no form can tint the skin. See docs/dbrebirth-stats-api.md",
                        SKIN_TINT, t);
            }
        }
        return skinColorVar;
    }
}
