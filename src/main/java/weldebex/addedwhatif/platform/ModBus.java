package weldebex.addedwhatif.platform;

import weldebex.addedwhatif.platform.event.ItemGroupEvents;

import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forwards Forge mod-bus events to platform-neutral event surfaces.
 *
 * <p>{@link RegisterEvent} flushes the queued {@link ModRegistry}
 * entries. {@link BuildCreativeModeTabContentsEvent} dispatches into
 * {@link ItemGroupEvents}.
 */
public final class ModBus {
    @SubscribeEvent
    public void onRegister(RegisterEvent event) {
        // Entries queued through ModRegistry are not in any registry until this registry event
        // flushes them.
        ModRegistry.flush(event);
    }

    @SubscribeEvent
    public void onBuildTabs(BuildCreativeModeTabContentsEvent event) {
        // Only tabs that have a listener registered through modifyEntriesEvent get any entries
        // added.
        ItemGroupEvents.fire(event);
    }
}
