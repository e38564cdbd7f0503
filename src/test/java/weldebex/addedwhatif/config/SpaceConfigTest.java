/*
 * Checks the space config file, the awifspace command and SpaceGravity against one shared game.
 * The file as the first start wrote it is captured before any test runs, since later tests rewrite
 * it. reload writes the given JSON to disk and runs the reload command, requiring a result of 1.
 * The last test moves a player without gravity into another dimension and checks that afterTravel
 * leaves it alone.
 */
package weldebex.addedwhatif.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.feature.SpaceGravity;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The space config file and /awifspace, and the flight-gravity rule that reads it. */
class SpaceConfigTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path file;

    /**
     * Snapshot taken in start, so the defaults test does not depend on whether another test has
     * already rewritten the file.
     */
    static JsonObject firstWritten;

    @BeforeAll
    static void start() throws Exception {
        game = Main.start(gameDir, null);
        file = gameDir.resolve("config/addedwhatif/addedwhatif-space.json");
        firstWritten = root();
    }

    private static JsonObject root() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Every reload here must return 1, broken JSON included, because a broken file is recovered
     * rather than refused.
     */
    private static void reload(String json) throws Exception {
        Files.writeString(file, json);
        assertEquals(1, game.run("awifspace reload"));
    }

    @Test
    void theFirstStartWritesTheDefaults() {
        JsonObject buster = firstWritten.getAsJsonObject("planet_buster");
        assertFalse(buster.get("enabled").getAsBoolean());
        assertEquals(5.0, buster.get("collapse_seconds").getAsDouble());
        assertEquals("all", firstWritten.getAsJsonObject("flight_gravity").get("mode").getAsString());
        assertEquals(1_000_000.0, firstWritten.getAsJsonObject("planet_hakai").get("destruction_damage").getAsDouble());
    }

    /**
     * collapse_seconds 600 is clamped to 60 and a freeze damage of -5 to 0, while the unknown mode
     * sideways falls back to all. The clamped value is saved, and the unknown extra key survives.
     */
    @Test
    void reloadClampsValuesFallsBackOnAnUnknownModeAndKeepsUnknownKeys() throws Exception {
        reload("{\"flight_gravity\": {\"mode\": \"sideways\"}, \"planet_buster\": {\"collapse_seconds\": 600},"
                + " \"planet_consequences\": {\"freeze_damage_percent\": -5}, \"extra\": 1}");
        assertEquals("§aAddedWhatIf space config reloaded.", lastMessage(game.player()));
        assertEquals(60.0, SpaceConfig.busterCollapseSeconds());
        assertEquals(0.0, SpaceConfig.freezeDamagePercent());
        assertEquals("all", SpaceConfig.flightGravityMode());
        assertEquals(60.0, root().getAsJsonObject("planet_buster").get("collapse_seconds").getAsDouble());
        assertEquals(1, root().get("extra").getAsInt());
    }

    @Test
    void aMalformedFileIsMovedToBakAndTheDefaultsReturn() throws Exception {
        reload("{ not json");
        assertEquals("{ not json", Files.readString(file.resolveSibling("addedwhatif-space.json.bak")));
        assertEquals(5.0, SpaceConfig.busterCollapseSeconds());
        assertEquals(5.0, root().getAsJsonObject("planet_buster").get("collapse_seconds").getAsDouble());
    }

    /**
     * A joined guest gets 0 from status. The game's own player, treated here as the operator, gets
     * 1 and a report saying the cosmos is loaded.
     */
    @Test
    void statusAnswersOperatorsAndRefusesOthers() {
        ServerPlayer guest = game.join("Guest");
        assertEquals(0, game.run(guest, "awifspace status"));
        assertEquals(1, game.run("awifspace status"));
        String status = lastMessage(game.player());
        assertTrue(status.startsWith("§6AddedWhatIf space status"));
        assertTrue(status.contains("cosmos loaded: §ayes"));
    }

    /**
     * The noGravity field is set by reflection so the flyer starts out flying, with the mode set
     * to all. After the move to the solar system dimension and afterTravel, the vertical motion
     * stays 0.0 and no gravity is applied.
     */
    @Test
    void afterTravelLeavesNoGravityFlightAloneWhileTheGravityLookupsAreAbsent() throws Exception {
        // The cosmos stand-in is the generation without the gravity lookups, so the bridge stays idle.
        ServerPlayer flyer = game.join("Flyer");
        Field noGravity = Entity.class.getDeclaredField("noGravity");
        noGravity.setAccessible(true);
        noGravity.setBoolean(flyer, true);
        reload("{\"flight_gravity\": {\"mode\": \"all\"}}");
        moveTo(flyer, "cosmos:solar_system");
        SpaceGravity.afterTravel(flyer);
        assertEquals(0.0, flyer.m_20184_().f_82480_);
        assertFalse(SpaceGravity.applied());
    }

    /**
     * Looks up the level for the dimension id through the server and passes it to the player with
     * position 0, 100, 0 and two zero values.
     */
    private static void moveTo(ServerPlayer player, String dimension) {
        player.m_8999_(game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension))),
                0, 100, 0, 0, 0);
    }
}
