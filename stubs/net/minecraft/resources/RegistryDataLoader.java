// Stand-in for net.minecraft.resources.RegistryDataLoader (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.resources;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraftforge.fml.ModList;

/**
 * Finds the data files of one kind on the class path, as the game reads them from every data
 * pack: {@code data/<namespace>/<folder>/<path>.json} becomes the entry {@code namespace:path}.
 * A namespace that is neither the game's nor a loaded mod's is a data pack of a mod that is not
 * there, and is skipped.
 */
public final class RegistryDataLoader {
    private RegistryDataLoader() {}

    public static Map<ResourceLocation, JsonObject> find(String folder) {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>();
        try {
            Enumeration<URL> roots = RegistryDataLoader.class.getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                URL root = roots.nextElement();
                if ("jar".equals(root.getProtocol())) {
                    readJar(root, folder, found);
                } else {
                    readFolder(Paths.get(root.toURI()), folder, found);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static void readFolder(Path data, String folder, Map<ResourceLocation, JsonObject> found) throws IOException {
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : (Iterable<Path>) namespaces::iterator) {
                Path dir = namespace.resolve(folder);
                if (!Files.isDirectory(dir)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String rel = dir.relativize(file).toString().replace('\\', '/');
                        if (rel.endsWith(".json")) {
                            try (InputStream in = Files.newInputStream(file)) {
                                add(found, namespace.getFileName().toString(), rel, in);
                            }
                        }
                    }
                }
            }
        }
    }

    private static void readJar(URL root, String folder, Map<ResourceLocation, JsonObject> found) throws IOException {
        JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
        for (JarEntry entry : (Iterable<JarEntry>) jar.stream()::iterator) {
            String[] parts = entry.getName().split("/", 4);
            if (parts.length == 4 && parts[0].equals("data") && parts[2].equals(folder) && parts[3].endsWith(".json")) {
                try (InputStream in = jar.getInputStream(entry)) {
                    add(found, parts[1], parts[3], in);
                }
            }
        }
    }

    private static void add(Map<ResourceLocation, JsonObject> found, String namespace, String file, InputStream in) {
        if (!namespace.equals("minecraft") && !ModList.get().isLoaded(namespace)) {
            return;
        }
        String path = file.substring(0, file.length() - ".json".length());
        // A later file with the same id replaces the earlier one, so the class-path order of the
        // data roots decides which file wins; the game instead takes the file from the highest
        // data pack in its pack order.
        found.put(new ResourceLocation(namespace, path),
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
    }
}
