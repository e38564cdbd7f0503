package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Talks to DBR's form registry through reflection, so that forms we add are
 * created, configured and registered like the forms that ship with the mod.
 *
 * <p>Every class, method and field is looked up before it is used. If the
 * registry itself cannot be resolved, we warn once, switch the whole thing off,
 * and leave everything else untouched rather than crash the game.
 *
 * <p>What it does:
 * <ul>
 *   <li>list the forms already there (see what is registered),</li>
 *   <li>create a form (given its name),</li>
 *   <li>configure it through its setters,</li>
 *   <li>register it in the registry.</li>
 * </ul>
 *
 * <p>See {@code docs/dbrebirth-stats-api.md} for the names used here, and
 * {@link DbrApi.Version} for the per-version names.
 */
public final class DbrFormRegistry {

    private DbrFormRegistry() {
    }

    // These are DBR's names, not ours.

    /** The registry: where every form is stored, and where registering goes. */
    private static final String REGISTRY_CLASS =
            "medrado.dbrebirth.data.IIIIIII.IIIIIll";

    /** The aura settings type. */
    private static final String AURA_CLASS =
            "medrado.dbrebirth.data.IIIIIII.IIIIIIl";

    /** The abstract form base class. */
    private static final String ABSTRACT_FORM_CLASS =
            "medrado.dbrebirth.data.IIIIIII.IIIIIII";

    /** The Human form builder. */
    private static final String HUMAN_FORM_CLASS =
            "medrado.dbrebirth.data.IIIIIII.IIIlIlI";

    private static boolean unavailable;
    private static boolean loggedFailure;

    private static Class<?> registryType;
    private static Class<?> formType;

    /** The registry's static maps: race to forms. */
    private static List<Field> maps;
    private static Method registerMethod;
    private static Method factory;

    /**
     * The Human builder's factory. Resolved lazily because it is only needed for
     * forms that name the Human race.
     */
    private static boolean humanResolved;
    private static Method humanFactory;

    /** The form's name getter; used to look a form up by name. */
    private static Method nameMethod;

    /**
     * The registry's static resolver for the form a player's next ascend goes
     * into. Resolved lazily.
     */
    private static boolean targetResolved;
    private static Method targetResolver;

    /**
     * Whether the registry API could be resolved. Resolves it on first call; a
     * failure switches the registry off for good.
     */
    public static synchronized boolean available() {
        // A failed resolution is permanent, so this check comes first and nothing is retried until
        // the game restarts.
        if (unavailable) {
            return false;
        }
        // registryType is written last when resolving succeeds, so a non-null value means every
        // other resolved field is set too.
        if (registryType != null) {
            return true;
        }
        try {
            // Loads DBR's classes by name, so resolution must wait until DBR is on the classpath;
            // calling this earlier switches the registry off for good.
            Class<?> registry = Class.forName(REGISTRY_CLASS);
            Class<?> form = saiyanFormType();

            List<Field> found = new ArrayList<>();
            // Every static Map field is kept, but only the first one is read later as the
            // race-to-forms map.
            for (Field f : registry.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && Map.class.isAssignableFrom(f.getType())) {
                    // These fields need not be public; without this, the later get(null) calls
                    // would throw and turn the registry off.
                    f.setAccessible(true);
                    found.add(f);
                }
            }
            if (found.isEmpty()) {
                throw new NoSuchFieldException(
                        "no static Map fields on " + REGISTRY_CLASS
                                + " — this is not the form registry");
            }

            // register(AbstractForm): a static void method taking a form.
            Method register = null;
            // getMethods() only sees public methods, including inherited ones. The first static
            // void method whose single parameter accepts the form type is taken as register.
            for (Method m : registry.getMethods()) {
                if (Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() == void.class
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isAssignableFrom(form)) {
                    register = m;
                    break;
                }
            }
            if (register == null) {
                throw new NoSuchMethodException(
                        "no static void register(AbstractForm) on " + REGISTRY_CLASS);
            }

            // Form create(String) on the builder.
            Method make = null;
            // The factory is found by its shape, a static String-to-form method, so renamed
            // methods still match. The first match wins.
            for (Method m : form.getMethods()) {
                if (Modifier.isStatic(m.getModifiers())
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == String.class
                        && m.getReturnType() == form) {
                    make = m;
                    break;
                }
            }
            if (make == null) {
                throw new NoSuchMethodException(
                        "no static Form create(String) on " + form.getName());
            }

            // getName is looked up on the Saiyan form class, and findIn and contents call it on
            // every registered form, including other subclasses.
            Method name = form.getMethod("getName");

            // Only published once every lookup above has succeeded.
            registryType = registry;
            formType = form;
            maps = found;
            registerMethod = register;
            factory = make;
            nameMethod = name;
            return true;
        } catch (Throwable t) {
            return fail("form registry API not found", t);
        }
    }

    /**
     * The Saiyan form class: the first known candidate that exists and is a
     * proper subclass of the abstract form class.
     */
    private static Class<?> saiyanFormType() throws ClassNotFoundException {
        Class<?> base = Class.forName(ABSTRACT_FORM_CLASS);
        DbrApi.Version expected = DbrApi.version();
        List<String> tried = new ArrayList<>();
        // The expected version's class appears twice in the candidate list, first and again among
        // all versions. This skip stops it being tried twice.
        for (String name : candidateFormClasses(expected)) {
            if (tried.contains(name)) {
                continue;
            }
            tried.add(name);
            Class<?> found;
            try {
                // A missing candidate is normal for other DBR generations, so it is skipped
                // quietly.
                found = Class.forName(name);
            } catch (Throwable ignored) {
                continue;
            }
            // The base is assignable to itself, so exclude it explicitly.
            if (base.isAssignableFrom(found) && found != base) {
                // A match that is not the expected class still wins. The warning points at version
                // detection, not at this lookup.
                if (!name.equals(expected.saiyanFormClass)) {
                    Addedwhatif.LOGGER.warn(
                            "[forms] DBR looks like {} but its Saiyan form class is {}, not {}."
                                    + " Using the class that is actually there; if forms then"
                                    + " register with the wrong colours or multipliers, the"
                                    + " detected generation is wrong rather than this lookup."
                                    + " See docs/dbrebirth-stats-api.md §10",
                            expected.label, name, expected.saiyanFormClass);
                }
                return found;
            }
        }
        // The message lists every class name tried, to help find which generation is installed.
        throw new ClassNotFoundException("no subclass of " + ABSTRACT_FORM_CLASS
                + " among " + tried);
    }

    /** The version's own class first, then every known version's class. */
    private static List<String> candidateFormClasses(DbrApi.Version expected) {
        List<String> names = new ArrayList<>();
        // The expected version's class goes first, so it wins whenever it exists, even if another
        // candidate also subclasses the base.
        names.add(expected.saiyanFormClass);
        for (DbrApi.Version v : DbrApi.Version.values()) {
            names.add(v.saiyanFormClass);
        }
        return names;
    }

    /**
     * Every failure marks the registry unavailable, including failures in builder, register and
     * the searches, not only in resolution. Only the first failure is logged.
     */
    private static boolean fail(String what, Throwable t) {
        unavailable = true;
        if (!loggedFailure) {
            loggedFailure = true;
            Addedwhatif.LOGGER.warn("[form] DBR {} ({} / {});"
                            + " custom transformations are disabled. See docs/dbrebirth-stats-api.md §9",
                    what, REGISTRY_CLASS, DbrApi.version().saiyanFormClass, t);
        }
        return false;
    }

    /**
     * The Human builder's static {@code create(String)}, or {@code null} if it
     * could not be resolved (reported once).
     */
    private static synchronized Method humanFactory() {
        // humanResolved is set before the lookup, so a failure is warned about once and then gives
        // null on every later call.
        if (humanResolved) {
            return humanFactory;
        }
        humanResolved = true;
        try {
            Class<?> human = Class.forName(HUMAN_FORM_CLASS);
            for (Method m : human.getMethods()) {
                if (Modifier.isStatic(m.getModifiers())
                        && m.getParameterCount() == 1
                        && m.getParameterTypes()[0] == String.class
                        && m.getReturnType() == human) {
                    humanFactory = m;
                    break;
                }
            }
            if (humanFactory == null) {
                throw new NoSuchMethodException("no static SimpleForm create(String)");
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[forms] DBR's Human form class is unusable ({});"
                            + " forms declaring the human race will be skipped."
                            + " See docs/dbrebirth-stats-api.md §9",
                    HUMAN_FORM_CLASS, t);
        }
        return humanFactory;
    }

    /**
     * A fresh, unregistered builder for {@code name} under {@code race}. The
     * human race uses the Human builder; anything else uses the Saiyan one.
     * Null if the builder cannot be made.
     */
    public static Object builder(String name, String race) {
        // The race check ignores case, so "Human" and "HUMAN" also use the Human builder. A null
        // race goes to the Saiyan builder.
        if (!"human".equalsIgnoreCase(race)) {
            return builder(name);
        }
        // Resolves the registry first, so a broken registry stops Human builds even though the
        // Human builder is resolved separately.
        if (!available()) {
            return null;
        }
        Method f = humanFactory();
        if (f == null) {
            return null;
        }
        try {
            return f.invoke(null, name);
        } catch (Throwable t) {
            // A rejected name disables the whole registry, not just this one form.
            return failNull("Human form builder rejected the name '" + name + "'", t);
        }
    }

    /** Does this builder have a public method {@code name}(sig...)? */
    public static boolean has(Object form, String name, Class<?>... sig) {
        if (form == null) {
            return false;
        }
        try {
            // Only public methods with exactly these parameter types count. A method taking a
            // supertype does not match.
            form.getClass().getMethod(name, sig);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /** A fresh, unregistered builder for {@code name}, or null if it cannot be made. */
    public static Object builder(String name) {
        if (!available()) {
            return null;
        }
        try {
            // A null factory result is passed on to the caller as null, the same as a failure.
            return factory.invoke(null, name);
        } catch (Throwable t) {
            return failNull("form builder rejected the name '" + name + "'", t);
        }
    }

    private static Object failNull(String what, Throwable t) {
        fail(what, t);
        return null;
    }

    /** Register a configured builder into the form registry. */
    public static boolean register(Object form) {
        if (!available() || form == null) {
            return false;
        }
        try {
            // A failed register call turns the registry off, so forms registered later in the same
            // load are skipped too.
            registerMethod.invoke(null, form);
            return true;
        } catch (Throwable t) {
            fail("register call failed", t);
            return false;
        }
    }

    /**
     * Calls a setter on the builder and returns its result, or the builder itself
     * if the setter returned nothing, so calls can be chained.
     */
    public static Object set(Object form, String name, Class<?>[] sig, Object... args)
            throws ReflectiveOperationException {
        // Unlike the other helpers, this throws instead of returning null, and a null form throws
        // NullPointerException.
        Object result = form.getClass().getMethod(name, sig).invoke(form, args);
        // A setter that returns a different non-null object, such as a new builder, replaces the
        // chain target. Callers must keep using the returned value.
        return result != null ? result : form;
    }

    /** The registered form with the given name, in any race, or null. */
    public static Object find(String name) {
        return find(name, null);
    }

    /**
     * The registered form with the given name, or null. {@code near}, when given,
     * says which race to prefer: the race whose forms contain it is searched first,
     * since the same name can exist in more than one race.
     */
    public static Object find(String name, Object near) {
        if (!available() || name == null) {
            return null;
        }
        try {
            // Reads the live static map on every call, so forms registered since the last call are
            // seen.
            Object value = maps.get(0).get(null);
            if (!(value instanceof Map<?, ?> byRace)) {
                return null;
            }
            // Find the race map that holds the reference form.
            Map<?, ?> preferred = null;
            if (near != null) {
                for (Object forms : byRace.values()) {
                    // containsValue uses the map's equals, so the race is picked by the exact form
                    // held, not by its name.
                    if (forms instanceof Map<?, ?> m && m.containsValue(near)) {
                        preferred = m;
                        break;
                    }
                }
            }
            // If the name is not in the preferred race, the search falls through to every race,
            // the preferred one included.
            if (preferred != null) {
                Object hit = findIn(preferred, name);
                if (hit != null) {
                    return hit;
                }
            }
            // Races are searched in the map's own iteration order. With duplicate names, the first
            // race met wins.
            for (Object forms : byRace.values()) {
                if (forms instanceof Map<?, ?> m) {
                    Object hit = findIn(m, name);
                    if (hit != null) {
                        return hit;
                    }
                }
            }
            return null;
        } catch (Throwable t) {
            fail("registry maps could not be searched", t);
            return null;
        }
    }

    /**
     * The ascend-target resolver (on the registry), or null if it could not be
     * resolved - reported once. A failure does not disable the registry.
     */
    private static synchronized Method targetResolver() {
        if (targetResolved) {
            return targetResolver;
        }
        // Marked resolved before trying, so a failed lookup is warned about once. Unlike fail, it
        // does not disable the registry.
        targetResolved = true;
        String name = DbrApi.version().formRegistryTarget;
        try {
            Class<?> registry = Class.forName(REGISTRY_CLASS);
            // The player class is loaded by name, so this class can be loaded without Minecraft's
            // classes being linked in first.
            Method m = registry.getMethod(name, Class.forName("net.minecraft.world.entity.player.Player"));
            // The method must be static and return some form type, because it is later invoked
            // with a null receiver.
            if (!Modifier.isStatic(m.getModifiers())
                    || !Class.forName(ABSTRACT_FORM_CLASS).isAssignableFrom(m.getReturnType())) {
                throw new NoSuchMethodException(name + " is not a static Form(Player) on " + REGISTRY_CLASS);
            }
            targetResolver = m;
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[forms] DBR's ascend-target resolver {}(Player) is missing on {};"
                            + " anything that has to know which form an ascend is heading into falls back to"
                            + " doing nothing. See docs/dbrebirth-stats-api.md §9",
                    name, DbrApi.version().label, t);
        }
        return targetResolver;
    }

    /** The enum of a form's colour slots. */
    private static final String SLOT_ENUM_CLASS =
            "medrado.dbrebirth.data.IIIIIII.IIIIIll$IIIIIIl";

    /** The form's colour getter, taking a slot and a player. */
    private static final String COLOUR_GETTER = "IIIIIII";

    private static boolean slotResolved;
    private static Class<?> slotType;
    private static Object tailSlot;

    /** DBR's {@code TAIL_COLOR} colour slot, or null (reported once). */
    private static synchronized Object tailSlot() {
        if (slotResolved) {
            return tailSlot;
        }
        // Resolved once; if the slot is missing it stays null for the session.
        slotResolved = true;
        try {
            slotType = Class.forName(SLOT_ENUM_CLASS);
            for (Object constant : slotType.getEnumConstants()) {
                // The constant is matched by its enum name, so it does not depend on its position
                // in the enum.
                if (constant instanceof Enum<?> e && "TAIL_COLOR".equals(e.name())) {
                    tailSlot = constant;
                    break;
                }
            }
            if (tailSlot == null) {
                throw new NoSuchFieldException("no TAIL_COLOR constant");
            }
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[forms] DBR's TAIL_COLOR colour slot could not be resolved on {};"
                            + " forms that borrow the Base form's tail keep their own configured tail_color."
                            + " See docs/dbrebirth-stats-api.md §6",
                    SLOT_ENUM_CLASS, t);
        }
        return tailSlot;
    }

    /**
     * The Base form's tail colour for this player, read from DBR.
     *
     * <p>{@code null} when there is nothing to borrow: the slot could not be
     * resolved, there is no Base form, or Base is the form asking - reading a
     * form's own slot from inside its computation would recurse.
     */
    public static float[] baseTailColor(Object nearForm, Object player) {
        Object slot = tailSlot();
        if (slot == null || player == null || !available()) {
            return null;
        }
        Object base = find("Base", nearForm);
        // Compares by identity. If Base is the form asking, reading its slot here would recurse
        // back into its own colour computation.
        if (base == null || base == nearForm) {
            return null;
        }
        try {
            // The getter is looked up on each call because base's runtime class can be any form
            // subclass.
            Class<?> playerType = Class.forName("net.minecraft.world.entity.player.Player");
            Object value = base.getClass()
                    .getMethod(COLOUR_GETTER, slotType, playerType)
                    .invoke(base, slot, player);
            // Anything that is not an array of at least three floats gives null. The caller then
            // keeps its own tail colour.
            if (!(value instanceof float[] rgb) || rgb.length < 3) {
                return null;
            }
            // Copies only the RGB components. Extra elements such as alpha are dropped, and the
            // caller's array never aliases DBR's.
            return new float[]{rgb[0], rgb[1], rgb[2]};
        } catch (Throwable t) {
            warnBaseTail(t);
            return null;
        }
    }

    /**
     * Separate from loggedHairFailure, so a tail failure does not silence hair warnings.
     */
    private static boolean loggedBaseTail;

    private static void warnBaseTail(Throwable t) {
        if (loggedBaseTail) {
            return;
        }
        loggedBaseTail = true;
        Addedwhatif.LOGGER.warn("[forms] the Base form's TAIL_COLOR could not be read; forms that"
                + " borrow it keep their own configured tail_color instead", t);
    }

    /**
     * A numeric getter on a form by name.
     * Null when it cannot be had: absent, returning something else, or broken.
     */
    public static Double doubleOf(Object form, String getter) {
        // Never calls fail, so a missing or broken getter does not disable the registry.
        if (form == null || getter == null || getter.isBlank()) {
            return null;
        }
        try {
            Object v = form.getClass().getMethod(getter).invoke(form);
            // Any Number type is widened. A non-numeric result gives null, not an exception.
            return v instanceof Number n ? n.doubleValue() : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The name of the form DBR resolves as {@code player}'s ascend target, or
     * null if it cannot be read.
     */
    public static String targetName(Object player) {
        Method m = targetResolver();
        if (m == null || player == null) {
            return null;
        }
        try {
            // Any exception from the resolver, or a null target, gives null without disabling the
            // registry.
            return nameOf(m.invoke(null, player));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** The form's registered name, or null if it cannot be read right now. */
    public static String nameOf(Object form) {
        if (!available() || form == null) {
            return null;
        }
        try {
            Object name = nameMethod.invoke(form);
            // A non-String name is reported as unreadable.
            return name instanceof String s ? s : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean auraResolved;
    private static Class<?> auraType;

    /**
     * The aura settings type, or null if it could not be found (reported once);
     * without it forms get DBR's default aura shape.
     */
    public static synchronized Class<?> auraSettingsType() {
        if (auraResolved) {
            return auraType;
        }
        // Set before the lookup, so a missing aura type is warned about once and stays null.
        auraResolved = true;
        try {
            auraType = Class.forName(AURA_CLASS);
        } catch (Throwable t) {
            Addedwhatif.LOGGER.warn("[forms] DBR's aura settings type is missing ({});"
                            + " forms will use DBR's default aura shape. See docs/dbrebirth-stats-api.md §9",
                    AURA_CLASS, t);
        }
        return auraType;
    }

    /**
     * Fresh aura settings from this DBR version's factory, or {@code null} when
     * the type is missing or the factory cannot be called.
     */
    public static Object newAuraSettings() {
        Class<?> type = auraSettingsType();
        if (type == null) {
            return null;
        }
        String factory = DbrApi.version().auraFactory;
        try {
            // Invoked with a null receiver, so the factory must be static and take no arguments.
            return type.getMethod(factory).invoke(null);
        } catch (Throwable t) {
            // Failing to build aura settings disables the whole registry, not just auras.
            return failNull("aura settings factory " + factory + " could not be called", t);
        }
    }

    /** The form of this name for this race, or null. */
    public static Object findForRace(String name, String race) {
        if (!available() || name == null || race == null) {
            return null;
        }
        try {
            // Raw race keys are compared by their String.valueOf text, ignoring case, so enum
            // constants like HUMAN match "human".
            Object value = maps.get(0).get(null);
            if (!(value instanceof Map<?, ?> byRace)) {
                return null;
            }
            for (Map.Entry<?, ?> e : byRace.entrySet()) {
                if (!race.equalsIgnoreCase(String.valueOf(e.getKey()))
                        || !(e.getValue() instanceof Map<?, ?> forms)) {
                    continue;
                }
                // Returns as soon as the first matching race is searched, even if it does not hold
                // the name. Later races with the same text are not tried.
                return findIn(forms, name);
            }
            return null;
        } catch (Throwable t) {
            fail("registry maps could not be searched by race", t);
            return null;
        }
    }

    /** Every form of this name, across every race. */
    public static List<Object> findAll(String name) {
        // Never null. An unavailable registry or a read failure gives an empty or partial list.
        List<Object> out = new ArrayList<>();
        if (!available() || name == null) {
            return out;
        }
        try {
            Object value = maps.get(0).get(null);
            if (!(value instanceof Map<?, ?> byRace)) {
                return out;
            }
            // At most one form per race is collected, the first with that name in each race's map.
            for (Object forms : byRace.values()) {
                if (forms instanceof Map<?, ?> m) {
                    Object hit = findIn(m, name);
                    if (hit != null) {
                        out.add(hit);
                    }
                }
            }
        } catch (Throwable t) {
            fail("registry maps could not be searched", t);
        }
        return out;
    }

    private static Object findIn(Map<?, ?> forms, String name) throws ReflectiveOperationException {
        // Match on each form's own name rather than on the map's keys.
        for (Object form : forms.values()) {
            // Compared with name.equals, so a form whose name getter returns null never matches.
            // The map keys are never trusted.
            if (name.equals(nameMethod.invoke(form))) {
                return form;
            }
        }
        return null;
    }

    /** The hair warning is logged once per session. */
    private static boolean loggedHairFailure;

    /** The form's own hair style, or null if it could not be read (or there is none). */
    public static Object hairStyleOf(Object form) {
        if (form == null) {
            return null;
        }
        // The getter is searched on the form's own runtime class. A getter declared only on a
        // superclass is not found.
        Method m = hairStyleGetter(form.getClass());
        if (m == null) {
            return null;
        }
        try {
            return m.invoke(form);
        } catch (Throwable t) {
            warnOnce("hair style could not be read from a form; it will use the default silhouette", t);
            return null;
        }
    }

    /**
     * Sets the form's hair style, through its setter if it has one, otherwise by
     * writing the field directly. Returns whether the value was set.
     */
    public static boolean setHairStyle(Object form, Object hair) {
        // The type comes from the Saiyan form class, so it is null whenever the registry is
        // unavailable.
        Class<?> type = hairStyleType();
        if (form == null || hair == null || type == null) {
            return false;
        }
        if (has(form, "IIIIIII", type)) {
            try {
                set(form, "IIIIIII", new Class[]{type}, hair);
                return true;
            } catch (ReflectiveOperationException ignored) {
                // Fall back to writing the field.
            }
        }
        return writeHairField(form, hair, type);
    }

    /**
     * Writes the hair style into the only instance field of the hair-style type,
     * searching up the class hierarchy. Declines if a class has more than one.
     */
    private static boolean writeHairField(Object form, Object hair, Class<?> type) {
        // Walks from the runtime class up to, but not including, Object, and stops at the first
        // class that declares a field of this type.
        for (Class<?> c = form.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Field only = null;
            for (Field f : c.getDeclaredFields()) {
                // The field type must equal the enum exactly. Subclass-typed fields are not
                // considered.
                if (Modifier.isStatic(f.getModifiers()) || f.getType() != type) {
                    continue;
                }
                if (only != null) {
                    // Two fields of this type: no way to tell which one is the hair style.
                    return false;
                }
                only = f;
            }
            if (only == null) {
                continue;
            }
            try {
                // Only works if module access allows it. A failure is reported through the shared
                // hair warning.
                only.setAccessible(true);
                only.set(form, hair);
                return true;
            } catch (Throwable t) {
                warnOnce("a form's hair-style field could not be written; it keeps the default silhouette", t);
                return false;
            }
        }
        return false;
    }

    /**
     * One flag covers both read and write hair failures, so only the first of either is logged per
     * session.
     */
    private static void warnOnce(String what, Throwable t) {
        if (loggedHairFailure) {
            return;
        }
        loggedHairFailure = true;
        Addedwhatif.LOGGER.warn("[form] {}", what, t);
    }

    /** The hair-style enum type - it is the getter's own return type, so read from there. */
    public static Class<?> hairStyleType() {
        if (!available()) {
            return null;
        }
        // Read off the Saiyan form class's own getter. Forms of other classes are assumed to use
        // the same enum.
        Method m = hairStyleGetter(formType);
        return m == null ? null : m.getReturnType();
    }

    /**
     * The hair-style getter on this class, found by shape rather than by name:
     * a declared no-arg method returning an enum other than the race enum. Made
     * accessible, since it need not be public.
     */
    private static Method hairStyleGetter(Class<?> formClass) {
        if (!available() || formClass == null) {
            return null;
        }
        // If no race key can be read, race is null and any enum-returning method qualifies.
        Class<?> race = raceType();
        // getDeclaredMethods includes private methods but not inherited ones. The first method of
        // the right shape is taken.
        for (Method m : formClass.getDeclaredMethods()) {
            if (m.getParameterCount() != 0
                    || !m.getReturnType().isEnum()
                    || m.getReturnType() == race) {
                continue;
            }
            // Makes the method callable for hairStyleOf even when it is private. The accessible
            // flag stays on the cached Method object.
            m.setAccessible(true);
            return m;
        }
        return null;
    }

    /** The race enum type, read off the registry's map keys. */
    private static Class<?> raceType() {
        try {
            Object value = maps.get(0).get(null);
            if (value instanceof Map<?, ?> byRace) {
                // Skips null keys. An empty map yields null, which widens the hair getter search.
                Iterator<?> iterator = byRace.keySet().iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    if (key != null) {
                        // getClass of an enum constant with a body is its anonymous subclass, not
                        // the enum type itself.
                        return key.getClass();
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * Read-only dump of the whole registry: race - list of registered form names.
     * Empty map if it could not be read right now.
     */
    public static Map<String, List<String>> contents() {
        // LinkedHashMap keeps the registry's own race order in dumps.
        Map<String, List<String>> out = new LinkedHashMap<>();
        if (!available()) {
            return out;
        }
        try {
            Object value = maps.get(0).get(null);
            if (!(value instanceof Map<?, ?> byRace)) {
                return out;
            }
            for (Map.Entry<?, ?> race : byRace.entrySet()) {
                List<String> names = new ArrayList<>();
                if (race.getValue() instanceof Map<?, ?> forms) {
                    for (Object form : forms.values()) {
                        // A null name is recorded as the text "null" rather than skipped.
                        names.add(String.valueOf(nameMethod.invoke(form)));
                    }
                }
                out.put(String.valueOf(race.getKey()), names);
            }
        } catch (Throwable t) {
            // On a mid-read failure, the races read so far are still returned, and the registry is
            // disabled.
            fail("registry maps could not be read", t);
        }
        return out;
    }

    /** Is a form with this name registered, in any race? */
    public static boolean isRegistered(String name) {
        // Rebuilds the full dump on each call, so it costs one name-getter call per registered
        // form.
        for (List<String> names : contents().values()) {
            if (names.contains(name)) {
                return true;
            }
        }
        return false;
    }

    /** Log the registry contents. */
    public static void dump(String side) {
        if (!available()) {
            Addedwhatif.LOGGER.warn("[form] {}: DBR form registry unavailable — nothing to dump", side);
            return;
        }
        // An empty result here can mean an empty registry or a read that failed and disabled it.
        Map<String, List<String>> byRace = contents();
        if (byRace.isEmpty()) {
            Addedwhatif.LOGGER.warn("[form] {}: DBR form registry read back empty", side);
            return;
        }
        byRace.forEach((race, names) -> Addedwhatif.LOGGER.info(
                "[form] {}: race {} has {} forms {}", side, race, names.size(), names));
    }
}
