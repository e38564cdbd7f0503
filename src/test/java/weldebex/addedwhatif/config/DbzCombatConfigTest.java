/*
 * Exercises the combat config through the awifdbz command on one shared game. set and flag change
 * a value, save it to the JSON file and echo it; status prints a summary; reload reads the file
 * back, clamping, migrating legacy keys and recovering from bad input. It also checks the one-time
 * BetterLockOn client default, which is why that file is seeded before the game starts. Tests that
 * change a shared setting put it back at the end.
 */
package weldebex.addedwhatif.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.compat.BetterLockOnDefaults;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The combat config file and /awifdbz, as an operator uses them; BetterLockOn's one-time default at client start. */
class DbzCombatConfigTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path file;

    static Path lockOn;

    /**
     * The BetterLockOn client file must exist with transparency on before the game starts, because
     * the one-time default is applied during start. The combat config path is resolved only
     * afterwards.
     */
    @BeforeAll
    static void start() throws Exception {
        lockOn = gameDir.resolve("config/betterlockon_client.toml");
        Files.createDirectories(lockOn.getParent());
        Files.writeString(lockOn, "[client]\n  enableModelTransparency = true\n  range = 20\n");
        game = Main.start(gameDir, null);
        file = gameDir.resolve("config/addedwhatif/addedwhatif-combat.json");
    }

    private static JsonObject root() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Start switches enableModelTransparency to false and leaves a marker file. Once that marker
     * exists, calling apply again keeps whatever the user set, here true again.
     */
    @Test
    void betterLockOnTransparencyIsTurnedOffOnceAndThenLeftAlone() throws Exception {
        assertEquals("[client]\n  enableModelTransparency = false\n  range = 20\n", Files.readString(lockOn));
        assertTrue(Files.exists(gameDir.resolve("config/addedwhatif/betterlockon-defaults.applied")));

        Files.writeString(lockOn, "[client]\n  enableModelTransparency = true\n");
        BetterLockOnDefaults.apply();
        assertEquals("[client]\n  enableModelTransparency = true\n", Files.readString(lockOn));
    }

    /**
     * set takes a flat key and stores it in its block, so spark_charge_seconds lands at
     * sparking.charge_seconds, and the value is echoed as a double. Values out of range are
     * clamped, so 999 ticks for the vanish window is held at 40.
     */
    @Test
    void setStoresEchoesAndShowsOnTheStatusPage() throws Exception {
        assertEquals(1, game.run("awifdbz set spark_charge_seconds 10"));
        assertEquals("§espark_charge_seconds = 10.0", lastMessage(game.player()));
        assertEquals(10.0, root().getAsJsonObject("sparking").get("charge_seconds").getAsDouble());

        assertEquals(1, game.run("awifdbz status"));
        assertTrue(lastMessage(game.player()).startsWith("§6=== AddedWhatIf DBZ combat ==="));
        assertTrue(lastMessage(game.player()).contains("charge / lasts / decays: §f10.0s / "));

        assertEquals(1, game.run("awifdbz set vanish_window_ticks 999"));
        assertEquals(40, DbzCombatConfig.vanishWindowTicks());
    }

    /**
     * Unknown names are refused with a command result of 0 and a red message, for both the numeric
     * and the boolean setter.
     */
    @Test
    void anUnknownKeyIsRefusedWithZero() {
        assertEquals(0, game.run("awifdbz set nope 1"));
        assertEquals("§cNo such numeric key: nope", lastMessage(game.player()));
        assertEquals(0, game.run("awifdbz flag nope true"));
        assertEquals("§cNo such flag: nope", lastMessage(game.player()));
    }

    @Test
    void flagSwitchesSparkingOnAndSavesIt() throws Exception {
        assertEquals(1, game.run("awifdbz flag sparking true"));
        assertTrue(DbzCombatConfig.sparkingEnabled());
        assertTrue(root().getAsJsonObject("sparking").get("enabled").getAsBoolean());
        // Switches sparking back off, because the game and its config file are shared with the
        // other tests in this class.
        game.run("awifdbz flag sparking false");
    }

    /**
     * Legacy keys are carried forward on reload: the dbz_combat enabled flag becomes the top-level
     * switch, a cooldown of -5 is clamped to 0, and rush ki_cost 0.2 is read and rewritten as
     * ki_cost_percent. A vanish ki_cost of 50 ends as 0.03. The meter block is dropped, while an
     * unknown block such as extra is kept.
     */
    @Test
    void reloadCarriesLegacyKeysAcrossClampsAndKeepsUnknownBlocks() throws Exception {
        Files.writeString(file, "{\"dbz_combat\": {\"enabled\": false}, \"vanish\": {\"ki_cost\": 50, \"cooldown\": -5},"
                + " \"rush\": {\"ki_cost\": 0.2}, \"meter\": {\"a\": 1}, \"extra\": {\"b\": 2}}");
        try {
            assertEquals(1, game.run("awifdbz reload"));
            assertFalse(DbzCombatConfig.enabled());
            assertEquals(0.03, DbzCombatConfig.vanishKiPercent());
            assertEquals(0.2, DbzCombatConfig.rushKiPercent());
            assertEquals(0, DbzCombatConfig.vanishCooldown());
            JsonObject root = root();
            assertFalse(root.has("dbz_combat") || root.has("meter"));
            assertTrue(root.has("extra"));
            assertEquals(0.2, root.getAsJsonObject("rush").get("ki_cost_percent").getAsDouble());
        } finally {
            // Deleting the file and reloading restores the defaults for the other tests; the
            // enabled check after the finally block confirms it.
            Files.delete(file);
            game.run("awifdbz reload");
        }
        assertTrue(DbzCombatConfig.enabled());
    }

    /**
     * Bad JSON is moved aside to .bak unchanged, and a default file takes its place, with a vanish
     * window of 6 ticks and sparking off.
     */
    @Test
    void aMalformedFileIsMovedToBakAndTheDefaultsReturn() throws Exception {
        Files.writeString(file, "{ not json");
        assertEquals(1, game.run("awifdbz reload"));
        assertEquals("{ not json", Files.readString(file.resolveSibling("addedwhatif-combat.json.bak")));
        assertEquals(6, root().getAsJsonObject("vanish").get("window_ticks").getAsInt());
        assertFalse(root().getAsJsonObject("sparking").get("enabled").getAsBoolean());
    }
}
