// Stand-in for net.minecraft.world.entity.npc.Villager (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.npc;

import java.util.ArrayList;
import java.util.List;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import weldebex.addedwhatif.mixin.VillagerFillRecipesInvoker;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * A villager: its profession and level, experience, trades and age. No Mixin runtime runs here, so
 * this class plays its part for the mod's one invoker mixin on Villager: it implements
 * {@link VillagerFillRecipesInvoker} itself, and the invoker calls its own trade filling.
 */
public class Villager extends LivingEntity implements VillagerFillRecipesInvoker {
    private VillagerData villagerData = new VillagerData(null, 1);
    private final MerchantOffers offers = new MerchantOffers();
    private int villagerXp;
    private boolean persistenceRequired;

    public Villager(EntityType<? extends Villager> type, Level level) {
        super(type, level);
    }

    public VillagerData m_7141_() {
        return villagerData;
    }

    public void m_34375_(VillagerData data) {
        this.villagerData = data;
    }

    public int m_7809_() {
        return villagerXp;
    }

    public void m_35546_(int xp) {
        this.villagerXp = xp;
    }

    public MerchantOffers m_6616_() {
        return offers;
    }

    /** Adds up to two offers from the trades of the villager's profession at its level. */
    protected void m_7604_() {
        Int2ObjectMap<List<VillagerTrades.ItemListing>> byLevel = VillagerTrades.f_35627_.get(villagerData.m_35571_());
        List<VillagerTrades.ItemListing> listings = byLevel == null ? null : byLevel.get(villagerData.m_35576_());
        if (listings == null || listings.isEmpty()) {
            return;
        }
        List<VillagerTrades.ItemListing> pool = new ArrayList<>(listings);
        // A null offer is skipped and another is drawn; the game's draw does not retry, so it can
        // add fewer than two.
        for (int added = 0; added < 2 && !pool.isEmpty(); ) {
            MerchantOffer offer = pool.remove(random().m_188503_(pool.size())).m_213663_(this, random());
            if (offer != null) {
                offers.add(offer);
                added++;
            }
        }
    }

    @Override
    public void addedwhatif$fillRecipes() {
        m_7604_();
    }

    private RandomSource random() {
        return m_9236_().m_213780_();
    }

    public void m_21530_() {
        persistenceRequired = true;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128379_("PersistenceRequired", persistenceRequired);
    }
}
