// Stand-in for net.minecraft.world.item.CreativeModeTabs (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> f_256797_ = key("combat");

    /** The tabs whose contents are built, in order. */
    public static List<ResourceKey<CreativeModeTab>> tabs() {
        return List.of(f_256797_);
    }

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab")), new ResourceLocation(path));
    }
}
