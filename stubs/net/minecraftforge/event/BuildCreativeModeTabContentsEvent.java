// Stand-in for net.minecraftforge.event.BuildCreativeModeTabContentsEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.event;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once per creative tab while its contents are built. */
public class BuildCreativeModeTabContentsEvent extends Event {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final Map<ItemStack, CreativeModeTab.TabVisibility> entries = new LinkedHashMap<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public Map<ItemStack, CreativeModeTab.TabVisibility> getEntries() {
        return entries;
    }

    public void accept(Supplier<? extends ItemLike> item) {
        entries.put(new ItemStack(item.get()), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
