/*
 * Queues a PoiType under the given id through ModRegistry, so it is built only when Forge's
 * RegisterEvent flushes the queue. The sink then receives the created instance.
 */
package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.ModRegistry;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiType;

/**
 * Platform-neutral {@code PointOfInterestHelper.register} replacement.
 * Defers POI creation to {@link ModRegistry}.
 */
public final class PointOfInterestHelper {
    private PointOfInterestHelper() {}

    public static void register(ResourceLocation id,
                                 int ticketCount,
                                 int searchDistance,
                                 Consumer<PoiType> sink) {
        // Java infers T as PoiType here, so BuiltInRegistries.f_256941_ is a Registry<PoiType>.
        // The PoiType is built with an empty block-state set and the caller's ticket count and
        // search distance.
        ModRegistry.register(BuiltInRegistries.f_256941_,
                id,
                () -> new PoiType(Set.of(), ticketCount, searchDistance),
                sink);
    }
}
