// Stand-in for net.minecraft.world.entity.npc.VillagerTrades (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.entity.npc;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.trading.MerchantOffer;

/** The trades each profession offers, by villager level; Forge's trades event fills them. */
public class VillagerTrades {
    /**
     * Empty in this stub; Minecraft fills it with the vanilla trades.
     */
    public static final Map<VillagerProfession, Int2ObjectMap<List<ItemListing>>> f_35627_ = new ConcurrentHashMap<>();

    /** One kind of trade; it makes a fresh offer for a villager. */
    public interface ItemListing {
        MerchantOffer m_213663_(Entity trader, RandomSource random);
    }
}
