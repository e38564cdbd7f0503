package weldebex.addedwhatif.compat;

import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.Trinket;
import dev.emi.trinkets.api.TrinketComponent;
import dev.emi.trinkets.api.TrinketsApi;

import weldebex.addedwhatif.item.PotaraItems;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_3545;

/**
 * Trinkets integration for the Potara earrings.
 */
public final class TrinketsCompat {
    private TrinketsCompat() {}

    /**
     * Registers both Potara items as trinkets with default behaviour.
     */
    public static void register() {
        // An empty anonymous Trinket keeps every default method, so equip and unequip rules come
        // from Trinkets itself.
        Trinket earring = new Trinket() {
        };
        // The same instance serves both earrings, so any state added to it would be shared between
        // left and right.
        TrinketsApi.registerTrinket(PotaraItems.POTARA_LEFT, earring);
        TrinketsApi.registerTrinket(PotaraItems.POTARA_RIGHT, earring);
    }

    /**
     * Returns the "pair" NBT value of the first equipped trinket of the given
     * item that carries one, or null if there is none or the player has no
     * trinket component.
     */
    public static String wornPair(class_3222 player, class_1792 role) {
        Optional<TrinketComponent> component = TrinketsApi.getTrinketComponent(player);
        if (component.isEmpty()) {
            return null;
        }
        // Entries come in slot order, so with several matching items the first one carrying a
        // "pair" tag wins.
        List<class_3545<SlotReference, class_1799>> equipped = component.get().getEquipped(role);
        for (class_3545<SlotReference, class_1799> entry : equipped) {
            class_2487 nbt = entry.method_15441().method_7969();
            // Checking the key first means an untagged item is skipped rather than read as a blank
            // pair.
            if (nbt != null && nbt.method_10545("pair")) {
                return nbt.method_10558("pair");
            }
        }
        return null;
    }
}
