package weldebex.addedwhatif.platform.event;

import weldebex.addedwhatif.platform.Event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;

/**
 * Forge equivalent of Fabric's {@code ItemGroupEvents.modifyEntriesEvent}.
 *
 * <p>Listeners registered per {@link ResourceKey}<{@link CreativeModeTab}>
 * are fired from Forge's {@link BuildCreativeModeTabContentsEvent}.
 *
 * <p>The {@link Entries} wrapper exposes {@code add} overloads taking
 * an {@code ItemLike} or an {@code ItemStack}.
 */
public final class ItemGroupEvents {
    private ItemGroupEvents() {}

    /** Thin wrapper around {@link BuildCreativeModeTabContentsEvent}. */
    public static final class Entries {
        private final BuildCreativeModeTabContentsEvent event;
        Entries(BuildCreativeModeTabContentsEvent event) {
            this.event = event;
        }

        /**
         * The item is wrapped in a supplier and added with the event's default visibility.
         */
        public void add(ItemLike item) {
            event.accept(() -> item);
        }

        public void add(ItemStack stack) {
            // Putting the stack straight into the entries map makes it visible in both the parent
            // tab and the search tab.
            event.getEntries().put(stack, CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        }
    }

    @FunctionalInterface
    public interface ModifyEntries {
        void modifyEntries(Entries entries);
    }

    private static final Map<ResourceKey<CreativeModeTab>, Event<ModifyEntries>> BY_TAB = new HashMap<>();

    public static synchronized Event<ModifyEntries> modifyEntriesEvent(ResourceKey<CreativeModeTab> tabKey) {
        // The same key always yields the same Event, so registering before any tab is built is
        // safe to repeat.
        return BY_TAB.computeIfAbsent(tabKey, k -> new Event<>());
    }

    public static synchronized void fire(BuildCreativeModeTabContentsEvent event) {
        // Tabs without a registered event return early; no Entries wrapper is built for them.
        Event<ModifyEntries> listeners = BY_TAB.get(event.getTabKey());
        if (listeners == null) {
            return;
        }
        Entries entries = new Entries(event);
        for (ModifyEntries listener : listeners.listeners()) {
            listener.modifyEntries(entries);
        }
    }
}
