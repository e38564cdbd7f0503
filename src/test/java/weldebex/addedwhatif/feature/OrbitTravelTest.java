/*
 * Starts one game with only addedwhatif and ad_astra loaded, then checks the orbit feature: which
 * levels exist, the automatic move from Mars into Mars orbit, and the /orbit list and travel
 * commands with their altitude gate. All tests share the static game, so players joined in one
 * test stay on the server for later ones. The helper level looks up a level by id, and messages
 * slices a player's chat from an index so each assertion sees only what one step produced.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /orbit and the launch to orbit, with Ad Astra and without Cosmic Horizons. */
class OrbitTravelTest {
    /**
     * JUnit creates this directory once for the class because the field is static, so every test
     * runs in the same game folder.
     */
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        // Only these two mods are listed, so no other mod's data can create levels; the first test
        // depends on this.
        game = Main.start(gameDir, List.of("addedwhatif", "ad_astra"));
    }

    static ServerLevel level(String id) {
        // Returns the server's level for the id, or null for an id that no loaded data defines, as
        // the first test expects.
        return game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    /**
     * from is a list size recorded before a step, so the slice holds only messages received after
     * it, as plain strings.
     */
    static List<String> messages(ServerPlayer player, int from) {
        List<Component> all = player.receivedMessages();
        return all.subList(from, all.size()).stream().map(Component::getString).toList();
    }

    @Test
    void onlyTheLoadedModsDataMakesLevels() {
        // This id would come from Cosmic Horizons data, which is not loaded here.
        assertNull(level("cosmos:solar_system"));
        assertEquals("ad_astra:mars_orbit", level("ad_astra:mars_orbit").m_46472_().m_135782_().toString());
    }

    @Test
    void climbingOffMarsReachesItsOrbitWhichListsAndLinksItsNeighbours() {
        // The pilot spends one tick on Mars and is then moved to 5, 760, 6. The second tick must
        // carry them into Mars orbit, where they arrive at 100.
        ServerPlayer pilot = game.join("Pilot");
        pilot.m_8999_(level("ad_astra:mars"), 5, 70, 6, 0, 0);
        game.tick(1);
        pilot.m_6027_(5, 760, 6);
        game.tick(1);
        assertEquals(level("ad_astra:mars_orbit"), pilot.m_9236_());
        assertEquals(100, pilot.m_20186_());
        game.tick(2);
        // Two more ticks still leave one message, so the reminder is not repeated on every tick
        // spent in the same orbit.
        assertEquals(1, pilot.receivedMessages().size(), "the reminder comes once per orbit");
        assertEquals("§eUse §f/orbit list §eto see travel options, or §f/orbit travel <name>",
                pilot.receivedMessages().get(pilot.receivedMessages().size() - 1).getString());

        // Records the message count so the list below holds only command replies.
        int seen = pilot.receivedMessages().size();
        // At 100 both commands are refused by the Y=800 gate. Moving to 820 then opens list and
        // travel.
        game.run(pilot, "orbit list");
        game.run(pilot, "orbit travel earth");
        pilot.m_6027_(5, 820, 6);
        game.run(pilot, "orbit list");
        // Moon orbit is not a neighbour of Mars orbit, so this travel answers with two lines and
        // the pilot stays; Earth then succeeds.
        game.run(pilot, "orbit travel moon");
        game.run(pilot, "orbit travel earth");
        assertEquals(List.of("§cFly above Y=800 to see travel options.",
                "§cFly above Y=800 in orbit before traveling.",
                "§b§l--- Destinations from Mars Orbit ---",
                "§7- §fEarth Orbit §8: §e/orbit travel earth",
                "§7- §fGlacio Orbit §8: §e/orbit travel glacio",
                "§cNo direct route from Mars Orbit to Moon Orbit.",
                "§eUse /orbit list to see where you can go from here.",
                "§aTraveling to Earth Orbit..."), messages(pilot, seen));
        assertEquals(level("ad_astra:earth_orbit"), pilot.m_9236_());
        // The arrival height in Earth orbit is 120, not the 100 reached by climbing into Mars
        // orbit.
        assertEquals(120, pilot.m_20186_());
    }

    @Test
    void travelWorksOnlyFromAnOrbit() {
        ServerPlayer walker = game.join("Walker");
        // A freshly joined player is not in an orbit, so travel is refused before any route check;
        // reading from 0 covers everything Walker received.
        game.run(walker, "orbit travel moon");
        assertEquals(List.of("§cYou can only use /orbit travel while in an orbit."), messages(walker, 0));
    }
}
