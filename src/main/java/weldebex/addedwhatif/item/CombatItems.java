/*
 * Registers one item under the mod's namespace and lists it in a creative tab. register() must run
 * during item registration, because the tab listener reads the field only when the tab's entries
 * are built.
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
 * Combat gear: a single custom item, goku_combat (unstackable, rare,
 * fire resistant), listed in a creative tab.
 */
public final class CombatItems {

    /**
     * Stays null until ModRegistry hands the built item to the sink lambda.
     */
    public static Item GOKU_COMBAT;

    private CombatItems() {
    }

    public static void register() {
        ModRegistry.register(BuiltInRegistries.f_257033_, Addedwhatif.id("goku_combat"),
                () -> new Item(new Item.Properties().m_41487_(1).m_41497_(Rarity.RARE).m_41486_()),
                i -> GOKU_COMBAT = i);

        ItemGroupEvents.modifyEntriesEvent(CreativeModeTabs.f_256797_)
                .register(entries -> entries.add(GOKU_COMBAT));
    }
}
