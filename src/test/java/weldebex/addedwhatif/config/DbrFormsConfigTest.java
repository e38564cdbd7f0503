/*
 * Checks the forms file that the game writes at start and that the awifitems reload command reads
 * back. Each test edits the JSON on disk, runs reload and reads the values through DbrFormsConfig.
 * All three tests share the file path, fixed once in start, and the same running game, so each
 * writes the whole file it needs before reloading.
 */
package weldebex.addedwhatif.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** addedwhatif-dbr-forms.json as the start writes it and as /awifitems reload reads it back. */
class DbrFormsConfigTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path file;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        file = gameDir.resolve("config/addedwhatif/addedwhatif-dbr-forms.json");
    }

    @Test
    void theFileHoldsTheShippedFormsAndTheUiBase() throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals(8, root.get("_version").getAsInt());
        assertEquals(Set.of("SS4 Limit Breaker Awi", "Ultra Instinct Sign Awi", "Ultra Instinct Awi", "False SS Awi",
                "Ultimate Awi", "Beast Awi"), root.getAsJsonObject("forms").keySet());
        assertEquals(100, root.getAsJsonObject("ui_base").get("unlock_mastery").getAsInt());
    }

    /**
     * An explicit null for menu_x and menu_y marks a cleared cell, and the human block overrides
     * menu_x with 4 for that race. The second reload reads the file as the first reload rewrote
     * it, which shows the rewrite keeps the nulls instead of filling in shipped values.
     */
    @Test
    void keysAndRaceOverridesReadBackAndAClearedCellStaysClearedAfterTheRewrite() throws Exception {
        Files.writeString(file, "{\"_version\": 8, \"forms\": {\"Ultra Instinct Sign Awi\": {\"menu_x\": null, "
                + "\"menu_y\": null, \"dodge_chance\": 0.5, \"races\": [\"saiyan\", \"human\"], "
                + "\"human\": {\"ascend_from\": \"Awakening\", \"menu_x\": 4, \"menu_y\": 5}}}}");
        assertEquals(1, game.run("awifitems reload"));
        DbrFormSettings sign = DbrFormsConfig.get("Ultra Instinct Sign Awi");
        assertNull(sign.menuX());
        assertEquals(0.5, sign.dodgeChance());
        assertEquals(4, sign.overrideFor("human").menuX());

        assertEquals(1, game.run("awifitems reload"));
        assertNull(DbrFormsConfig.get("Ultra Instinct Sign Awi").menuX());
        assertNull(DbrFormsConfig.get("Ultra Instinct Sign Awi").menuY());
    }

    /**
     * The unparseable text is kept unchanged in the .bak file beside it. The shipped forms come
     * back, here menu_x 2 for the sign form, and a fresh file with _version 8 is written.
     */
    @Test
    void aMalformedFileIsMovedToBakAndTheShippedFormsReturn() throws Exception {
        Files.writeString(file, "{ \"forms\": ");
        assertEquals(1, game.run("awifitems reload"));
        assertEquals("{ \"forms\": ", Files.readString(file.resolveSibling("addedwhatif-dbr-forms.json.bak")));
        assertEquals(2, DbrFormsConfig.get("Ultra Instinct Sign Awi").menuX());
        assertEquals(8, JsonParser.parseString(Files.readString(file)).getAsJsonObject().get("_version").getAsInt());
    }
}
