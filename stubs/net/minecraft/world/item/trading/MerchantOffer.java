// Stand-in for net.minecraft.world.item.trading.MerchantOffer (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

/** A trade a villager offers: what it asks for, what it gives, and how often. */
public class MerchantOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;
    private final int maxUses;
    private final int xp;
    private final float priceMultiplier;

    public MerchantOffer(ItemStack costA, ItemStack costB, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.maxUses = maxUses;
        this.xp = xp;
        this.priceMultiplier = priceMultiplier;
    }

    /** For example "64 addedwhatif:zeni + 64 addedwhatif:zeni -> 1 addedwhatif:potara_earring (uses 1, xp 30, x0.05)". */
    @Override
    public String toString() {
        return costA + (costB.m_41619_() ? "" : " + " + costB) + " -> " + result
                + " (uses " + maxUses + ", xp " + xp + ", x" + priceMultiplier + ")";
    }
}
