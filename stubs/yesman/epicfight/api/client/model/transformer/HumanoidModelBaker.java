// Stand-in for yesman.epicfight.api.client.model.transformer.HumanoidModelBaker (Epic Fight), written from this mod's calls.
package yesman.epicfight.api.client.model.transformer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.resources.ResourceLocation;

/** The armour meshes baked for the combat body, by item id, and the items whose bake failed. */
public final class HumanoidModelBaker {
    public static final Map<ResourceLocation, Object> BAKED_MODELS = new LinkedHashMap<>();
    public static final Set<ResourceLocation> EXCEPTIONAL_MODELS = new HashSet<>();

    private HumanoidModelBaker() {}

    /** Writes each baked mesh, as {@code <namespace>/<path>.json}, into {@code epicfight_custom_armors.zip} there. */
    public static void exportModels(File directory) throws IOException {
        try (OutputStream file = Files.newOutputStream(directory.toPath().resolve("epicfight_custom_armors.zip"));
                ZipOutputStream zip = new ZipOutputStream(file)) {
            for (Map.Entry<ResourceLocation, Object> baked : BAKED_MODELS.entrySet()) {
                zip.putNextEntry(new ZipEntry(baked.getKey().m_135827_() + "/" + baked.getKey().m_135815_() + ".json"));
                // Writes each value's toString, not Epic Fight's mesh JSON.
                zip.write(String.valueOf(baked.getValue()).getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
    }
}
