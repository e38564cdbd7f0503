// Stand-in for net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;

/** The loading context of the mod being constructed: it hands the mod its own mod-event bus. */
public class FMLJavaModLoadingContext {
    private static final ThreadLocal<FMLJavaModLoadingContext> CURRENT = new ThreadLocal<>();

    private final IEventBus modEventBus = new EventBus();

    public static FMLJavaModLoadingContext get() {
        FMLJavaModLoadingContext context = CURRENT.get();
        if (context == null) {
            throw new IllegalStateException("no mod is being constructed on this thread");
        }
        return context;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }

    /**
     * Constructs a {@link Mod} class inside a fresh context, as the loader does, and returns that
     * context so the caller can post the mod-bus events.
     */
    public static FMLJavaModLoadingContext construct(Class<?> modClass) {
        if (!modClass.isAnnotationPresent(Mod.class)) {
            throw new IllegalArgumentException(modClass + " is not a @Mod class");
        }
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext();
        CURRENT.set(context);
        try {
            modClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not construct " + modClass.getName(), e.getCause() != null ? e.getCause() : e);
        } finally {
            CURRENT.remove();
        }
        return context;
    }
}
