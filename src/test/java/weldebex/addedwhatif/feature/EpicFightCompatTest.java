/*
 * Checks the Epic Fight settings file, the /awifepicfight command, the flight motion sent to
 * clients, the attack-speed pin and the air-combat rules, all on one shared game. The setup starts
 * the game and reads the file that start writes, so firstStart holds the written defaults. Later
 * tests replace the whole file through reloadWith, which writes it, runs reload and expects the
 * confirmation message. Each test therefore sets in its own file every value it checks.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.client.FlightMotionClient;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.EpicFightConfig;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Epic Fight config, /awifepicfight, the flight sync, the attack-speed pin and air combat, with Epic Fight and DBR loaded. */
class EpicFightCompatTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path file;

    static JsonObject firstStart;

    @BeforeAll
    static void start() throws Exception {
        game = Main.start(gameDir, null);
        // The game writes this file at start, so it can be read straight after.
        file = gameDir.resolve("config/addedwhatif/addedwhatif-epicfight.json");
        firstStart = json();
    }

    /**
     * Reads the file as it stands now, including what a reload or command has written back.
     */
    private static JsonObject json() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /**
     * Overwrites the whole file, then expects reload to return 1 and to send the confirmation to
     * the player.
     */
    private static void reloadWith(String config) throws Exception {
        Files.writeString(file, config);
        assertEquals(1, game.run("awifepicfight reload"));
        assertEquals("§aAddedWhatIf Epic Fight config reloaded.", lastMessage(game.player()));
    }

    @Test
    void theFirstStartWritesTheDefaultsAndTheCommentNamesTheDefaultMotion() {
        // 4.0 is the default attack speed written on first start.
        assertEquals(4.0, firstStart.getAsJsonObject("attack_speed").get("vanilla_attack_speed").getAsDouble());
        JsonObject flight = firstStart.getAsJsonObject("flight_animation");
        assertEquals("CREATIVE", flight.get("motion").getAsString());
        // The version sits inside flight_animation and is 2 on a fresh file.
        assertEquals(2, flight.get("_version").getAsInt());
        assertTrue(firstStart.get("_comment").getAsString().contains("'motion' is CREATIVE (default"));
    }

    @Test
    void reloadClampsMigratesAnOldDefaultOnceAndKeepsUnknownKeys() throws Exception {
        // -3 is clamped to 0.0 and written back, FLY under _version 1 becomes CREATIVE, and the
        // unknown extra key survives in the file.
        reloadWith("{\"attack_speed\": {\"vanilla_attack_speed\": -3}, \"flight_animation\": {\"motion\": \"FLY\", \"_version\": 1}, \"extra\": 7}");
        assertEquals(0.0, EpicFightConfig.attackSpeedValue());
        assertEquals("CREATIVE", EpicFightConfig.flightAnimationMotion());
        assertEquals(0.0, json().getAsJsonObject("attack_speed").get("vanilla_attack_speed").getAsDouble());
        assertEquals(7, json().get("extra").getAsInt());

        // Under _version 2 FLY is kept, so the migration to CREATIVE applies only to the old
        // version.
        reloadWith("{\"flight_animation\": {\"motion\": \"FLY\", \"_version\": 2}}");
        assertEquals("FLY", EpicFightConfig.flightAnimationMotion());
    }

    @Test
    void aMalformedFileIsMovedToBakAndTheDefaultsReturn() throws Exception {
        // The malformed text moves to .bak unchanged, and the attack speed returns to its default
        // of 4.0.
        reloadWith("{ not json");
        assertEquals("{ not json", Files.readString(file.resolveSibling("addedwhatif-epicfight.json.bak")));
        assertEquals(4.0, EpicFightConfig.attackSpeedValue());
    }

    @Test
    void flightStoresTheMotionAndEveryClientHoldsItWhileANameThatIsNoMotionIsRefused() throws Exception {
        // The lower-case fly is accepted and stored as FLY, and one tick sends it to the client.
        assertEquals(1, game.run("awifepicfight flight fly"));
        game.tick(1);
        assertTrue(FlightMotionClient.enabled());
        assertEquals("FLY", FlightMotionClient.motion());
        assertEquals("FLY", json().getAsJsonObject("flight_animation").get("motion").getAsString());

        // A name that is no motion returns 0, and the reply lists the accepted motions.
        assertEquals(0, game.run("awifepicfight flight NOPE"));
        assertEquals("No such Epic Fight LivingMotion: NOPE (try CREATIVE, CREATIVE_FLY, CREATIVE_IDLE, FLY, FLOAT)",
                lastMessage(game.player()));

        // off returns 1 and, after a tick, the client and the config both read disabled.
        assertEquals(1, game.run("awifepicfight flight off"));
        game.tick(1);
        assertFalse(FlightMotionClient.enabled());
        assertFalse(EpicFightConfig.flightAnimationEnabled());
    }

    @Test
    void aJoiningPlayerGetsTheServersFlightSetting() throws Exception {
        // The login event is posted by hand, and the tick after it delivers the server's setting
        // to the client.
        reloadWith("{\"flight_animation\": {\"enabled\": true, \"motion\": \"FLOAT\"}}");
        game.post(new PlayerEvent.PlayerLoggedInEvent(game.player()));
        game.tick(1);
        assertEquals("enabled motion=FLOAT", FlightMotionClient.describe());
    }

    @Test
    void everyTickPinsEachPlayersAttackSpeedToTheConfiguredValueWhileEnabled() throws Exception {
        // A base value of 1000 is pinned back to 2.5 within one tick.
        reloadWith("{\"attack_speed\": {\"vanilla_attack_speed\": 2.5}}");
        AttributeInstance speed = game.join("Guest").m_21051_(Attributes.f_22283_);
        speed.m_22100_(1000.0);
        game.tick(1);
        assertEquals(2.5, speed.m_22115_());

        // With the pin switched off, the 1000 stays.
        reloadWith("{\"attack_speed\": {\"enabled\": false}}");
        speed.m_22100_(1000.0);
        game.tick(1);
        assertEquals(1000.0, speed.m_22115_());
    }

    @Test
    void aFlyingPlayerAttacksAsIfGroundedAndLosesTheDashOnlyWhenConfigured() throws Exception {
        ServerPlayer player = game.player();
        // An empty file, so every air-combat setting takes its default.
        reloadWith("{}");
        assertFalse(EpicFightAirCombat.treatAsGrounded(player));
        // DBR's FLIGHT flag alone makes the player count as grounded.
        assertTrue(DbrVars.write("FLIGHT", player, Boolean.TRUE));
        assertTrue(EpicFightAirCombat.treatAsGrounded(player));
        assertTrue(DbrVars.write("FLIGHT", player, Boolean.FALSE));
        // With FLIGHT false, setting f_35935_ on the abilities of this survival player also
        // counts.
        player.m_150110_().f_35935_ = true;
        try {
            assertTrue(EpicFightAirCombat.treatAsGrounded(player));
            // The dash is kept by default while flying and is suppressed only once
            // keep_dash_attack_while_flying is false.
            assertFalse(EpicFightAirCombat.suppressSprint(player));
            reloadWith("{\"air_combat\": {\"keep_dash_attack_while_flying\": false}}");
            assertTrue(EpicFightAirCombat.suppressSprint(player));

            // In creative mode the same flight no longer counts unless include_creative_flight is
            // true.
            player.m_143403_(GameType.CREATIVE);
            player.m_150110_().f_35935_ = true;
            assertFalse(EpicFightAirCombat.treatAsGrounded(player));
            reloadWith("{\"air_combat\": {\"include_creative_flight\": true}}");
            assertTrue(EpicFightAirCombat.treatAsGrounded(player));
        } finally {
            // Survival mode and a cleared f_35935_ are restored, so later tests see a player that
            // is not flying.
            player.m_143403_(GameType.SURVIVAL);
            player.m_150110_().f_35935_ = false;
        }
        // status reports whether the hook has fired, and by now it has.
        assertEquals(1, game.run("awifepicfight status"));
        assertTrue(lastMessage(game.player()).contains("hook fired: §ayes"));
    }
}
