// Stand-in for net.minecraft.server.packs.resources.ResourceManager (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

/** The client's assets: {@code assets/<namespace>/<path>} on the class path. */
public class ResourceManager {
    public Optional<Resource> m_213713_(ResourceLocation location) {
        // Reads the class path only, no packs.
        URL url = ResourceManager.class.getClassLoader()
                .getResource("assets/" + location.m_135827_() + "/" + location.m_135815_());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }
}
