package weldebex.addedwhatif.compat;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.Platform;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;

/**
 * Compatibility bridge: reads and writes Cosmic Horizons's planet-definition list
 * ({@code CosmosModVariables.WorldVariables.datapack}), syncs it, and asks that mod to
 * rebuild its registry through its own procedures. Everything is bound by name at
 * runtime, so a missing or changed piece disables the bridge with a one-time warning
 * instead of a crash.
 *
 * <h3>Generation gate</h3>
 * <ul>
 *   <li>{@code net.lointain.cosmos} WorldVariables present → {@link Generation#LOINTAIN} → bind normally.</li>
 *   <li>absent, but {@code net.distant.cosmos.util.CosmosGravity} present → {@link Generation#DISTANT}
 *       → bridge inert, logged once at info.</li>
 *   <li>both absent → {@link Generation#UNKNOWN} → bridge inert, logged once at info.</li>
 * </ul>
 *
 * <p>Thread-safe, idempotent, log-once-on-failure.
 */
public final class CosmosPlanets {
    private static final String MOD_ID = "cosmos";

    private static final String WORLD_VARS_CLASS =
            "net.lointain.cosmos.network.CosmosModVariables$WorldVariables";
    private static final String MAIN_REGISTRY_CLASS =
            "net.lointain.cosmos.procedures.InitialiseMainRegistryProcedure";
    private static final String REGISTRY_CLASS =
            "net.lointain.cosmos.procedures.InitialiseregistryProcedure";
    // Present in the net.distant generation, which lacks the classes above.
    private static final String NEXT_GEN_MARKER = "net.distant.cosmos.util.CosmosGravity";

    /** Which Cosmic Horizons layout is on the classpath. Only {@link #LOINTAIN}
     *  is supported. */
    public enum Generation { ABSENT, LOINTAIN, DISTANT, UNKNOWN }

    private CosmosPlanets() {}

    private static volatile boolean resolved = false;
    private static volatile boolean broken = false;
    private static volatile Generation generation = Generation.ABSENT;
    private static volatile String failure = null; // human-readable reason the bridge is inert

    private static volatile Method worldVarsGet;               // static  get(<accepts ServerLevel>)
    private static volatile Method syncData;                   // instance syncData(<accepts ServerLevel>)
    private static volatile Field datapackField;               // public instance ListTag datapack
    private static volatile Method mainRegistryExecute;        // static  execute(<accepts ServerLevel>)
    private static volatile Method registryExecute;            // static  execute(<accepts ServerLevel>)

    // Observed types, shown by describe().
    private static volatile String getParamType = "?";
    private static volatile String datapackType = "?";

    /** Whether the mod is present at all, even if gated off or bridge unresolved. */
    public static boolean installed() {
        return Platform.isModLoaded(MOD_ID);
    }

    /** The detected Cosmic Horizons generation. */
    public static Generation generation() {
        resolve();
        return generation;
    }

    /** Whether the whole bridge is wired. Inert (false) when Cosmic Horizons is absent
     *  or its layout doesn't match. */
    public static boolean available() {
        resolve();
        return !broken;
    }

    /** Why the bridge is inert (generation or first failure), or null. */
    public static String failure() {
        resolve();
        return failure;
    }

    /** The planet-definition list, or null if unavailable. */
    public static ListTag datapack(ServerLevel level) {
        resolve();
        if (broken || level == null) return null;
        try {
            Object data = worldVarsGet.invoke(null, level);
            Object value = datapackField.get(data);
            return value instanceof ListTag list ? list : null;
        } catch (Throwable t) {
            fail("could not read WorldVariables.datapack", t);
            return null;
        }
    }

    /** Replaces Cosmic Horizons's planet-definition list. Returns true on success. */
    public static boolean setDatapack(ServerLevel level, ListTag list) {
        resolve();
        if (broken || level == null || list == null) return false;
        try {
            Object data = worldVarsGet.invoke(null, level);
            datapackField.set(data, list);
            return true;
        } catch (Throwable t) {
            fail("could not write WorldVariables.datapack", t);
            return false;
        }
    }

    /** Runs Cosmic Horizons's own {@code InitialiseMainRegistryProcedure.execute}. */
    public static boolean rebuildFromResources(ServerLevel level) {
        resolve();
        if (broken || level == null) return false;
        try {
            mainRegistryExecute.invoke(null, level);
            return true;
        } catch (Throwable t) {
            fail("could not call InitialiseMainRegistryProcedure.execute", t);
            return false;
        }
    }

    /** Runs Cosmic Horizons's own {@code InitialiseregistryProcedure.execute}. */
    public static boolean rederive(ServerLevel level) {
        resolve();
        if (broken || level == null) return false;
        try {
            registryExecute.invoke(null, level);
            return true;
        } catch (Throwable t) {
            fail("could not call InitialiseregistryProcedure.execute", t);
            return false;
        }
    }

    /** Calls {@code WorldVariables.syncData} for the given level. */
    public static boolean sync(ServerLevel level) {
        resolve();
        if (broken || level == null) return false;
        try {
            Object data = worldVarsGet.invoke(null, level);
            syncData.invoke(data, level);
            return true;
        } catch (Throwable t) {
            fail("could not call WorldVariables.syncData", t);
            return false;
        }
    }

    /** Read-only diagnostic dump of the bridge state. */
    public static String describe() {
        resolve();
        StringBuilder sb = new StringBuilder();
        // The § codes are Minecraft chat colour codes, so this text is meant for in-game display.
        sb.append("\n  cosmos loaded: ").append(installed() ? "§ayes§r" : "§cno§r");
        sb.append("\n  generation: ").append(switch (generation) {
            case ABSENT -> "§7absent§r";
            case LOINTAIN -> "§anet.lointain§r §7(0.0.7.3 — supported)§r";
            case DISTANT -> "§cnet.distant§r §7(0.1.0.0+ — not supported by this feature)§r";
            case UNKNOWN -> "§cunknown§r §7(neither package resolved)§r";
        });
        sb.append("\n  bridge reachable: ").append(broken ? "§cno§r" : "§ayes§r");
        if (failure != null) {
            sb.append("\n    reason: §c").append(failure).append("§r");
        }
        if (!broken) {
            sb.append("\n  WorldVariables.get param: §f").append(getParamType).append("§r");
            sb.append("\n  datapack field type: §f").append(datapackType).append("§r");
            sb.append("\n  syncData: ").append(syncData != null ? "§aresolved§r" : "§cmissing§r");
            sb.append("\n  InitialiseMainRegistryProcedure.execute: ").append(mainRegistryExecute != null ? "§aresolved§r" : "§cmissing§r");
            sb.append("\n  InitialiseregistryProcedure.execute: ").append(registryExecute != null ? "§aresolved§r" : "§cmissing§r");
        }
        return sb.toString();
    }

    private static synchronized void resolve() {
        if (resolved) return;
        // Marked resolved first, so a failure part-way through binding is final and describe()
        // reports whichever handles did bind.
        resolved = true;
        if (!installed()) {
            generation = Generation.ABSENT;
            broken = true;
            failure = "Cosmic Horizons is not loaded";
            return;
        }
        // Probe the actual class rather than relying on the mod id; the marker
        // class only tells the newer generation apart from an unknown layout.
        Class<?> probe = tryClass(WORLD_VARS_CLASS);
        if (probe == null) {
            // The marker only changes the message and the reported generation; DISTANT and UNKNOWN
            // are equally inert.
            boolean distant = tryClass(NEXT_GEN_MARKER) != null;
            generation = distant ? Generation.DISTANT : Generation.UNKNOWN;
            broken = true;
            failure = distant
                    ? "Cosmic Horizons 0.1.0.0+ is installed; this bridge targets the 0.0.7.3 (net.lointain) generation"
                    : "could not find " + WORLD_VARS_CLASS;
            // Logged at info rather than warn because an unsupported generation is an expected
            // state, not an error.
            Addedwhatif.LOGGER.info("[planets] Cosmic Horizons planet bridge idle — {}", failure);
            return;
        }
        // Generation stays LOINTAIN even if the binding below fails, so describe() can show a
        // supported layout with an unreachable bridge.
        generation = Generation.LOINTAIN;
        try {
            Class<?> worldVars = probe;

            worldVarsGet = findStatic(worldVars, "get", ServerLevel.class);
            // Recorded only for describe(); findStatic accepts any parameter type that a
            // ServerLevel can be passed as.
            getParamType = worldVarsGet.getParameterTypes()[0].getName();

            syncData = findInstance(worldVars, "syncData", ServerLevel.class);

            // public instance field whose declared type must be a ListTag
            datapackField = worldVars.getField("datapack");
            datapackType = datapackField.getType().getName();
            // The type is checked at bind time so that datapackField.set with a ListTag cannot
            // fail later on type grounds.
            if (!ListTag.class.isAssignableFrom(datapackField.getType())) {
                throw new NoSuchFieldException("datapack is " + datapackType + ", not an NbtList");
            }

            // Both procedures must bind, otherwise the whole bridge stays inert.
            mainRegistryExecute = findStatic(tryRequired(MAIN_REGISTRY_CLASS), "execute", ServerLevel.class);
            registryExecute = findStatic(tryRequired(REGISTRY_CLASS), "execute", ServerLevel.class);
        } catch (Throwable t) {
            fail("could not bind the planet registry", t);
        }
    }

    private static Class<?> tryClass(String name) {
        try { return Class.forName(name); } catch (Throwable t) { return null; }
    }

    private static Class<?> tryRequired(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }

    private static Method findStatic(Class<?> owner, String name, Class<?> firstParam)
            throws NoSuchMethodException {
        // getMethods lists only public methods, including inherited ones; the first match wins if
        // several overloads accept a ServerLevel.
        for (Method m : owner.getMethods()) {
            if (Modifier.isStatic(m.getModifiers())
                    && m.getName().equals(name)
                    && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(firstParam)) {
                return m;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "(<accepting " + firstParam.getName() + ">)");
    }

    private static Method findInstance(Class<?> owner, String name, Class<?> firstParam)
            throws NoSuchMethodException {
        for (Method m : owner.getMethods()) {
            if (!Modifier.isStatic(m.getModifiers())
                    && m.getName().equals(name)
                    && m.getParameterCount() == 1
                    && m.getParameterTypes()[0].isAssignableFrom(firstParam)) {
                return m;
            }
        }
        throw new NoSuchMethodException(owner.getName() + "." + name + "(<accepting " + firstParam.getName() + ">)");
    }

    private static void fail(String what, Throwable t) {
        if (!broken) {
            broken = true;
            // The reason keeps only the exception's simple name and message; the full stack trace
            // goes to the log only.
            failure = what + " (" + t.getClass().getSimpleName() + ": " + t.getMessage() + ")";
            Addedwhatif.LOGGER.warn("[planets] Cosmic Horizons planet bridge disabled — {}", what, t);
        }
    }
}
