// Stand-in for net.minecraft.world.item.Item (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/** A kind of item, and what using it does. */
public class Item implements ItemLike {
    /**
     * The properties are ignored here, while Minecraft keeps the stack size, rarity and fire
     * resistance.
     */
    public Item(Properties properties) {
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    /** Using the item in a hand; a plain item does nothing and passes. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static class Properties {
        private int maxStackSize = 64;
        private Rarity rarity = Rarity.COMMON;
        private boolean fireResistant;

        public Properties m_41487_(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }
    }
}
