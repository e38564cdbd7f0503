package weldebex.addedwhatif.platform;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Queues {@code (Registry, ResourceLocation, factory)} tuples until
 * Forge's {@link RegisterEvent} fires, at which point every queued entry
 * is flushed via {@link RegisterEvent#register}.
 *
 * <p>Returns the constructed instance through an out-parameter
 * {@code Consumer<T>} so callers that hold a typed reference can
 * capture it without re-registering.
 */
public final class ModRegistry {
    private ModRegistry() {}

    /**
     * The sink receives the built value, so callers can hold a typed reference once registration
     * has run.
     */
    private record Pending<T>(Registry<T> registry,
                              ResourceLocation id,
                              Supplier<T> factory,
                              Consumer<T> sink) {}

    /**
     * The queue is never cleared, so a later flush registers every entry again. Access is
     * synchronized on the class.
     */
    private static final List<Pending<?>> QUEUE = new ArrayList<>();

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T> void register(Registry<T> registry,
                                                  ResourceLocation id,
                                                  Supplier<T> factory,
                                                  Consumer<T> sink) {
        QUEUE.add(new Pending(registry, id, factory, sink));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized <T> void register(Registry<T> registry,
                                                  ResourceLocation id,
                                                  Supplier<T> factory) {
        // A no-op sink lets the three-argument form share the same flush path as the one that
        // takes a sink.
        QUEUE.add(new Pending(registry, id, factory, (Consumer<T>) t -> {}));
    }

    @SuppressWarnings("unchecked")
    static synchronized void flush(RegisterEvent event) {
        for (Pending<?> pending : QUEUE) {
            Pending<Object> p = (Pending<Object>) pending;
            // RegisterEvent fires once for each registry and the helper only runs for the matching
            // registry key, so each entry is built only during its own registry's pass.
            event.register(p.registry().m_123023_(),
                    helper -> {
                        // The factory is called inside the callback, so the object is built during
                        // registration and not at queue time.
                        Object value = p.factory().get();
                        // The sink is fed before helper.register, so it sees the value even if
                        // registration then fails.
                        p.sink().accept(value);
                        helper.register(p.id(), value);
                    });
        }
    }
}
