/*
 * Registers the four Potara items through one helper and lists them in a creative tab.
 * PotaraEarringItem builds its split stacks from POTARA_LEFT and POTARA_RIGHT, so register() must
 * have filled those fields before any earring is used.
 */
package weldebex.addedwhatif.item;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.platform.ModRegistry;
import weldebex.addedwhatif.platform.event.ItemGroupEvents;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

/**
 * Potara earrings — the fusion mechanic's source items.
 *
 *   potara_earring         use once to split into left+right pieces
 *   potara_earring_left
 *   potara_earring_right
 *   zeni
 */
public final class PotaraItems {

    public static Item POTARA_EARRING;
    public static Item POTARA_LEFT;
    public static Item POTARA_RIGHT;
    public static Item ZENI;

    private PotaraItems() {
    }

    public static void register() {
        reg("potara_earring", () -> new PotaraEarringItem(new Item.Properties().m_41487_(16)),
                i -> POTARA_EARRING = i);
        // Stack size 1 keeps each piece in its own stack, carrying the pair tag that
        // PotaraEarringItem writes when an earring splits.
        reg("potara_earring_left", () -> new Item(new Item.Properties().m_41487_(1)),
                i -> POTARA_LEFT = i);
        reg("potara_earring_right", () -> new Item(new Item.Properties().m_41487_(1)),
                i -> POTARA_RIGHT = i);
        reg("zeni", () -> new Item(new Item.Properties().m_41487_(64).m_41497_(Rarity.RARE)),
                i -> ZENI = i);

        // The lambda reads the static fields when the tab is populated, not at this call, so they
        // only need to be set by then.
        ItemGroupEvents.modifyEntriesEvent(CreativeModeTabs.f_256797_)
                .register(entries -> {
                    entries.add(POTARA_EARRING);
                    entries.add(POTARA_LEFT);
                    entries.add(POTARA_RIGHT);
                    entries.add(ZENI);
                });
    }

    /**
     * Gives every item the same registry and namespace, and the sink stores each built item in its
     * field.
     */
    private static void reg(String path, Supplier<Item> factory,
                            Consumer<Item> sink) {
        ModRegistry.register(BuiltInRegistries.f_257033_, Addedwhatif.id(path), factory, sink);
    }
}
