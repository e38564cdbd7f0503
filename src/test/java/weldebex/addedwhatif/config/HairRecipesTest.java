/*
 * Reads the three hair blobs that start seeds as text files and checks HairRecipes.resolve and
 * HairData.merge on them. Blobs are Base64 text over gzip data, which gunzip undoes so the merged
 * bytes can be inspected.
 */
package weldebex.addedwhatif.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.GZIPInputStream;

import weldebex.addedwhatif.compat.HairData;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The fusion hair recipes seeded at start: the shipped example pairs goku and vegeta into vegito. */
class HairRecipesTest {
    @TempDir
    static Path gameDir;

    static String goku;
    static String vegeta;
    static String vegito;

    @BeforeAll
    static void start() throws Exception {
        Main.start(gameDir, null);
        Path hair = gameDir.resolve("config/addedwhatif/hair");
        goku = Files.readString(hair.resolve("goku.txt")).trim();
        vegeta = Files.readString(hair.resolve("vegeta.txt")).trim();
        vegito = Files.readString(hair.resolve("vegito.txt")).trim();
    }

    /**
     * Base64-decodes the text and then inflates it; a malformed blob makes this throw.
     */
    private static byte[] gunzip(String blob) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(blob)))) {
            return in.readAllBytes();
        }
    }

    /**
     * The order of the pair does not matter, while goku paired with itself finds no recipe.
     */
    @Test
    void theExampleRecipeResolvesThePairInEitherOrder() {
        assertEquals(vegito, HairRecipes.resolve(goku, vegeta));
        assertEquals(vegito, HairRecipes.resolve(vegeta, goku));
        assertNull(HairRecipes.resolve(goku, goku));
    }

    /**
     * The merged data starts with a 4-byte count of 2 and then holds a 1068-byte piece from each
     * blob. It ends with one trailer byte, the byte that follows the first blob's piece at offset
     * 4 + 1068. Text that is not a blob makes merge return null.
     */
    @Test
    void mergeJoinsBothBlobsPiecesWithTheFirstOnesTrailer() throws Exception {
        byte[] merged = gunzip(HairData.merge(goku, vegeta));
        assertEquals(4 + 2 * 1068 + 1, merged.length);
        assertArrayEquals(new byte[] {0, 0, 0, 2}, java.util.Arrays.copyOf(merged, 4));
        assertEquals(gunzip(goku)[4 + 1068], merged[merged.length - 1]);
        assertNull(HairData.merge(goku, "not a blob"));
    }
}
