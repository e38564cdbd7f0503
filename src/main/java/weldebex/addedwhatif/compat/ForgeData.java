package weldebex.addedwhatif.compat;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/**
 * Reads an entity's Forge persistent data bag ({@code getPersistentData()}). Resolved reflectively, per
 * entity class, so no Forge or NeoForge class is referenced at compile time.
 *
 * <p>A null return means the bag could not be read, and the caller must treat that as "unknown"
 * rather than substituting an empty tag.
 */
public final class ForgeData {
    private ForgeData() {}

    /**
     * Worked out once when the class loads; it only reports whether the loader is present, and
     * of() does not depend on it.
     */
    private static final boolean AVAILABLE = inbtSerializablePresent();

    private record Handle(Method method) {}

    private static final Handle ABSENT = new Handle(null);

    private static final Map<Class<?>, Handle> METHODS = new ConcurrentHashMap<>();

    /** The entity's persistent data bag, or null when there is none or it cannot be read. */
    public static CompoundTag of(Entity entity) {
        if (entity == null) return null;
        Class<?> cls = entity.getClass();
        // Caches per runtime class, including the ABSENT result, so the failed getMethod lookup is
        // never repeated.
        Handle h = METHODS.get(cls);
        if (h == null) {
            h = resolve(cls);
            // Two threads may both resolve the same class, but they store the same answer, so the
            // race is harmless.
            METHODS.put(cls, h);
        }
        // Compared by reference: only the sentinel means "no method", since any other Handle holds
        // a found Method.
        if (h == ABSENT) return null;
        try {
            // A method returning something other than a CompoundTag throws ClassCastException here
            // and comes back as null.
            return (CompoundTag) h.method().invoke(entity);
        } catch (Throwable t) {
            return null;
        }
    }

    private static Handle resolve(Class<?> cls) {
        try {
            return new Handle(cls.getMethod("getPersistentData"));
        } catch (Throwable notDataCarrier) {
            return ABSENT;
        }
    }

    /** Whether Forge's or NeoForge's {@code INBTSerializable} class is present. */
    public static boolean available() {
        return AVAILABLE;
    }

    private static boolean inbtSerializablePresent() {
        try {
            Class.forName("net.minecraftforge.common.util.INBTSerializable");
            return true;
        } catch (Throwable forgeMissing) {
            try {
                Class.forName("net.neoforged.neoforge.common.util.INBTSerializable");
                return true;
            } catch (Throwable neoMissing) {
                return false;
            }
        }
    }
}
