/*
 * Keeps a list of villager trade registrations, each made of a profession supplier, a level and a
 * callback that fills a list of item listings. When fire receives a VillagerTradesEvent, each
 * entry whose profession matches the event's type runs its callback against a fresh list. Those
 * results are then appended to the event's listing list for that level.
 */
package weldebex.addedwhatif.platform.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraftforge.event.village.VillagerTradesEvent;

/**
 * Forge equivalent of Fabric's {@code TradeOfferHelper.registerVillagerOffers}.
 *
 * <p>Registers trade factories that the master {@link #fire} hook (driven
 * by Forge's {@link VillagerTradesEvent}) injects into the matching
 * villager profession + level offer lists.
 */
public final class TradeOfferHelper {
    private TradeOfferHelper() {}

    private record Entry(
        Supplier<VillagerProfession> profession,
        int level,
        Consumer<List<VillagerTrades.ItemListing>> factories) {}

    private static final List<Entry> ENTRIES = new ArrayList<>();

    public static synchronized void registerVillagerOffers(
            Supplier<VillagerProfession> profession,
            int level,
            Consumer<List<VillagerTrades.ItemListing>> factories) {
        ENTRIES.add(new Entry(profession, level, factories));
    }

    public static synchronized void fire(VillagerTradesEvent event) {
        for (Entry e : ENTRIES) {
            // The supplier is only called here, in fire, never at registration. The profession
            // therefore need not exist when registerVillagerOffers runs.
            if (event.getType() != e.profession().get()) {
                continue;
            }
            List<VillagerTrades.ItemListing> target = event.getTrades().get(e.level());
            // If the event's trade map has no list for this level, the entry is skipped and no
            // list is created for it.
            if (target == null) {
                continue;
            }
            List<VillagerTrades.ItemListing> collected = new ArrayList<>();
            e.factories().accept(collected);
            target.addAll(collected);
        }
    }
}
