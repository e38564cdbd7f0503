// Stand-in for net.minecraft.world.item.trading.MerchantOffers (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

/** A villager's offers, in order. */
public class MerchantOffers extends ArrayList<MerchantOffer> {
}
