// Stand-in for net.minecraft.world.item.Items (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    /** The item of an empty stack, and what the item registry gives for an unknown id. */
    public static final Item f_41852_ = Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("air"), new Item(new Item.Properties()));
}
