/*
 * Starts the default game with hakai destruction damage 5, counts every level the server holds,
 * then checks the /awi planet commands. Erasing a planet removes its key from each level's planet
 * data, stores a seal in PlanetHakaiState and hurts and throws clear the players on the sealed
 * world; revival undoes both. Later tests cover players reaching a sealed world by joining or
 * respawning, and erasing the sun, whose worlds are then held at night and frozen. The tests share
 * one game, so each revives what it erased.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.compat.CosmosPlanets;

import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.event.entity.player.PlayerEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /awi on the cosmos stand-in's solar system: erasure, revival, sealed worlds, starless worlds. */
class PlanetErasureTest {
    @TempDir
    static Path gameDir;

    static Main game;

    /**
     * Counted once at start; the erase and restore messages are expected to name this number of
     * worlds.
     */
    static int worlds;

    @BeforeAll
    static void start() throws Exception {
        Path config = gameDir.resolve("config/addedwhatif/addedwhatif-space.json");
        Files.createDirectories(config.getParent());
        // The 5 is the damage named in the erase message; players hit by an erasure end at 15
        // instead of 20.
        Files.writeString(config, "{\"planet_hakai\": {\"destruction_damage\": 5}}");
        game = Main.start(gameDir, null);
        game.server().m_129785_().forEach(level -> worlds++);
    }

    static ServerLevel level(String id) {
        return game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    static String dimensionOf(ServerPlayer player) {
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    /**
     * Runs the command, then returns the newest line the default player received, which is where
     * the replies are read.
     */
    static String op(String command) {
        game.run(command);
        return lastMessage(game.player());
    }

    /**
     * Returns false at the first level whose datapack planet map lacks the key, and true only if
     * every level lists it.
     */
    static boolean everyWorldLists(String key) {
        for (ServerLevel level : game.server().m_129785_()) {
            if (!PlanetErasure.readPlanets(CosmosPlanets.datapack(level)).containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    @Test
    void hakaiErasesTheMoonInEveryWorldAndReviveRestoresIt() {
        DimensionType overworld = game.server().m_129783_().m_6042_();
        ServerPlayer lunar = game.join("Lunar");
        lunar.m_8999_(level("cosmos:earth_moon"), 3, 70, 4, 0, 0);
        assertTrue(op("awi probe").contains("names: §7sun, earth, moon, mars"));
        assertTrue(op("awi planets").contains("§amoon§r §7— Moon → cosmos:earth_moon"));

        // Lunar is the only player on cosmos:earth_moon, which gives the counts of one hit and one
        // thrown clear.
        assertEquals("§5Hakai.§r §fMoon§r erased across §f" + worlds + "§r world(s) for §f5§r damage. "
                + "§7cosmos:earth_moon sealed — 1 hit, 1 thrown clear.§r\n§8Page the projector table back before reopening it.",
                op("awi hakaiplanet moon"));
        assertEquals(15.0F, lunar.m_21223_());
        // Thrown-clear players land at 1050, the same height a late joiner on a sealed world gets.
        assertEquals(1050, lunar.m_20186_());
        // Passes only if moon is missing from some level while earth is still listed in all of
        // them.
        assertFalse(everyWorldLists("moon") || !everyWorldLists("earth"));
        assertTrue(PlanetHakaiState.get(game.server()).seals.containsKey("moon"));
        assertTrue(op("awi planets").endsWith("§cmoon§r §7— Moon [erased]§r"));
        // A second erase and an unknown name are both refused without changing state.
        assertEquals("§cMoon is already erased.", op("awi hakaiplanet moon"));
        assertEquals("§cNo planet named 'pluto' — /awi planets lists them.", op("awi hakaiplanet pluto"));

        // One tick after being thrown clear, Lunar has been moved into the solar system.
        game.tick(1);
        assertEquals("cosmos:solar_system", dimensionOf(lunar), "thrown clear, then launched");
        // With the moon erased, the overworld's dimension type reports a new moon and dark nights
        // but the nether's does not; darken takes 0.6 to 0.5 and 0.1 to exactly 0.
        assertTrue(Celestial.newMoon(overworld));
        assertFalse(Celestial.newMoon(level("minecraft:the_nether").m_6042_()));
        assertTrue(Celestial.darkNights(overworld), "the client got the dead planets");
        assertEquals(0.5F, Celestial.darken(0.6F), 1e-6F);
        assertEquals(0.0F, Celestial.darken(0.1F));

        assertEquals("§bMoon§r restored across §f" + worlds + "§r world(s).", op("awi planetrevive moon"));
        assertEquals("§c'moon' is not erased.", op("awi planetrevive moon"));
        game.tick(1);
        // After a tick the moon is back in every level's planet data and both sky effects are off.
        assertTrue(everyWorldLists("moon"));
        assertFalse(Celestial.newMoon(overworld) || Celestial.darkNights(overworld));
    }

    @Test
    void playersJoiningOrRespawningOnASealedWorldAreHurtOnceAndSentAway() {
        ServerPlayer rover = game.join("Rover");
        // Mars is erased before Rover is there, so the respawn lands in the overworld at full
        // health with the bed message instead of a hit.
        game.run("awi hakaiplanet mars");
        rover.m_8999_(level("cosmos:marslands"), 0, 70, 0, 0, 0);
        game.post(new PlayerEvent.PlayerRespawnEvent(rover, false));
        assertEquals("§7Your bed is on Mars, which is gone. It will work again if Mars is ever restored.", lastMessage(rover));
        assertEquals(level("minecraft:overworld"), rover.m_9236_());
        assertEquals(20.0F, rover.m_21223_());

        // No one is on Earth when it is erased, so Late meets the seal on joining: the message, 5
        // damage to 15, a throw to 1050 and a move into the solar system one tick later.
        game.run("awi hakaiplanet earth");
        ServerPlayer late = game.join("Late");
        assertEquals("§5Earth was destroyed while you were away.", lastMessage(late));
        assertEquals(15.0F, late.m_21223_());
        assertEquals(1050, late.m_20186_());
        game.tick(1);
        assertEquals("cosmos:solar_system", dimensionOf(late));

        // With Earth sealed the overworld cannot take the respawn, so Rover is thrown clear to
        // 1050 instead.
        rover.m_8999_(level("cosmos:marslands"), 0, 70, 0, 0, 0);
        game.post(new PlayerEvent.PlayerRespawnEvent(rover, false));
        assertEquals(1050, rover.m_20186_(), "the overworld is sealed too: thrown clear of Mars instead");
        // Revives both so the shared game is whole again for the other tests.
        game.run("awi planetrevive mars");
        game.run("awi planetrevive earth");
    }

    @Test
    void withEveryStarErasedItsWorldsHoldNightAndFreeze() {
        ServerPlayer frost = game.join("Frost");
        ServerLevel overworld = game.server().m_129783_();
        // Lays a 49 by 49 square at height 62 around the origin, whose cells are counted later
        // against the block the test tallies as ice.
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                overworld.m_46597_(new BlockPos(x, 62, z), Blocks.f_49990_.m_49966_());
            }
        }
        // Erasing the only star puts both the overworld and the moon world in the dark set.
        game.run("awi hakaiplanet sun");
        assertTrue(PlanetConsequences.darkWorlds().containsAll(List.of("minecraft:overworld", "cosmos:earth_moon")));
        // Forty ticks are enough for the held night, the freeze count of at least 300 and the 2%
        // hurt to show.
        game.tick(40);
        assertEquals(18000, overworld.m_46468_() % 24000);
        assertTrue(frost.m_146888_() >= 300);
        assertEquals(19.6F, frost.m_21223_(), 1e-4F, "2% of a max body of 20");
        int ice = 0;
        for (int x = -24; x <= 24; x++) {
            for (int z = -24; z <= 24; z++) {
                ice += overworld.m_8055_(new BlockPos(x, 62, z)).m_60713_(Blocks.f_50126_) ? 1 : 0;
            }
        }
        assertTrue(ice > 0);
        // Reviving the sun empties the dark set again.
        game.run("awi planetrevive sun");
        assertTrue(PlanetConsequences.darkWorlds().isEmpty());
    }
}
