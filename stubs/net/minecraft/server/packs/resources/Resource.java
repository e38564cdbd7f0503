// Stand-in for net.minecraft.server.packs.resources.Resource (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.server.packs.resources;

import java.net.URL;

/** One file of a resource pack. */
public class Resource {
    private final URL url;

    public Resource(URL url) {
        this.url = url;
    }
}
