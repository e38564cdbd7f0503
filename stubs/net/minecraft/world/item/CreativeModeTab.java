// Stand-in for net.minecraft.world.item.CreativeModeTab (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item;

/** A tab of the creative inventory; its contents come from Forge's build event. */
public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS, PARENT_TAB_ONLY, SEARCH_TAB_ONLY }
}
