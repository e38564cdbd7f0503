package weldebex.addedwhatif.entity;

import com.google.common.collect.ImmutableSet;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.item.PotaraItems;
import weldebex.addedwhatif.platform.ModRegistry;
import weldebex.addedwhatif.platform.event.PointOfInterestHelper;
import weldebex.addedwhatif.platform.event.TradeOfferHelper;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jetbrains.annotations.Nullable;

/**
 * The Strongest villager, registered under the {@code strongest} id together with its workstation POI.
 */
public final class ModVillagers {
    private ModVillagers() {}

    /**
     * Registers the {@code strongest} POI, profession, and trades on the current loader. The profession's
     * workstation is the {@code strongest} POI.
     */
    public static void register() {
        PointOfInterestHelper.register(Addedwhatif.id("strongest"), 1, 1,
                poi -> STRONGEST_POI = poi);
        ModRegistry.register(BuiltInRegistries.f_256735_, Addedwhatif.id("strongest"),
                () -> new VillagerProfession("strongest",
                        e -> e.m_203565_(STRONGEST_POI_KEY), e -> e.m_203565_(STRONGEST_POI_KEY),
                        ImmutableSet.of(), ImmutableSet.of(), SoundEvents.f_12571_),
                prof -> STRONGEST = prof);

        // The profession is looked up lazily, since it may not be registered yet at this point.
        TradeOfferHelper.registerVillagerOffers(() -> STRONGEST, 1, listings ->
                listings.add(new BuyWithZeniFactory(PotaraItems.POTARA_EARRING, 128, 1, 1, 30)));
    }

    /** Registry key of the POI the Strongest villager uses as its workstation. */
    public static final ResourceKey<PoiType> STRONGEST_POI_KEY =
            ResourceKey.m_135785_(Registries.f_256805_,
                    Addedwhatif.id("strongest"));

    /** Set during {@link #register()}. */
    public static PoiType STRONGEST_POI;
    public static VillagerProfession STRONGEST;

    /**
     * Sells {@code count} of {@code sellItem} for {@code price} zeni.
     * <p>The price is split across the two buy slots: up to 64 in the first, the rest in the second.</p>
     */
    private record BuyWithZeniFactory(Item sellItem, int price, int count, int maxUses, int experience)
            implements VillagerTrades.ItemListing {
        @Nullable
        @Override
        public MerchantOffer m_213663_(Entity trader, RandomSource random) {
            // A stack holds at most 64, so a price of 128 becomes 64 in the first slot and 64 in
            // the second.
            int firstSlot = Math.min(price, 64);
            int secondSlot = Math.max(0, price - 64);
            // A price of 64 or less leaves the second slot as the empty stack, so the offer asks
            // for one item only.
            ItemStack buyB = secondSlot > 0 ? new ItemStack(PotaraItems.ZENI, secondSlot) : ItemStack.f_41583_;
            return new MerchantOffer(new ItemStack(PotaraItems.ZENI, firstSlot), buyB, new ItemStack(sellItem, count),
                    maxUses, experience, 0.05F);
        }
    }
}
