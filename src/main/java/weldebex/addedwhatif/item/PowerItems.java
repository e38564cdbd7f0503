/*
 * Registers the leaf under the mod's namespace and lists it in a creative tab, using the same
 * register-then-list pattern as CombatItems.
 */
package weldebex.addedwhatif.item;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.ModRegistry;
import weldebex.addedwhatif.platform.event.ItemGroupEvents;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Power items: the Universal Tree leaf (unstackable, epic, fire resistant),
 * listed in a creative tab.
 */
public final class PowerItems {

    public static Item UNIVERSAL_TREE_LEAF;

    private PowerItems() {
    }

    public static void register() {
        ModRegistry.register(BuiltInRegistries.f_257033_, Addedwhatif.id("universal_tree_leaf"),
                () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()),
                i -> UNIVERSAL_TREE_LEAF = i);

        // The listener reads UNIVERSAL_TREE_LEAF only when the tab is built, so the registry sink
        // must have stored the item by then.
        ItemGroupEvents.modifyEntriesEvent(CreativeModeTabs.f_256797_)
                .register(entries -> entries.add(UNIVERSAL_TREE_LEAF));
    }
}
