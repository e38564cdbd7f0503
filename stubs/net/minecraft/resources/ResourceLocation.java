// Stand-in for net.minecraft.resources.ResourceLocation (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.resources;

/**
 * An id "namespace:path". The namespace defaults to "minecraft"; it may hold a-z 0-9 _ - . and the
 * path may also hold /. Any other character is refused with an exception.
 */
public class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    public ResourceLocation(String namespace, String path) {
        // The game throws ResourceLocationException here, not IllegalArgumentException.
        if (!valid(namespace, false)) throw new IllegalArgumentException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        if (!valid(path, true)) throw new IllegalArgumentException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    /** "ns:path", or "path" (and ":path") for the minecraft namespace. */
    public ResourceLocation(String id) {
        this(namespaceOf(id), id.substring(id.indexOf(':') + 1));
    }

    private static String namespaceOf(String id) {
        int colon = id.indexOf(':');
        return colon <= 0 ? "minecraft" : id.substring(0, colon);
    }

    private static boolean valid(String s, boolean slash) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.' || slash && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    /** getNamespace */
    public String m_135827_() {
        return namespace;
    }

    /** getPath */
    public String m_135815_() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation r && r.namespace.equals(namespace) && r.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(ResourceLocation o) {
        // The game orders by path first, then by namespace.
        int c = namespace.compareTo(o.namespace);
        return c != 0 ? c : path.compareTo(o.path);
    }
}
