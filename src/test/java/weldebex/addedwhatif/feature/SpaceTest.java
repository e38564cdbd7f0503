/*
 * Starts the default game, where Cosmic Horizons and the cosmos levels are present, and checks two
 * features. A player flagged GODFORM is spared freezing damage and kept warm only away from the
 * overworld, while a mortal on the Moon is hurt as usual. Climbing to a launch height in a listed
 * world moves the player into that world's system at a set x. A launch happens only after the
 * climb has armed it, and the unlisted nether never launches.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Space immunity and the launch into Cosmic Horizons space, with the cosmos stand-in loaded. */
class SpaceTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    static ServerLevel level(String id) {
        return game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    static String dimensionOf(ServerPlayer player) {
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    @Test
    void aGodformPlayerOffEarthTakesNoFreezingAndIsKeptWarm() {
        ServerPlayer god = game.join("God");
        ServerPlayer mortal = game.join("Mortal");
        // Stores GODFORM 1 in God's persistent data; the overworld hit next shows the flag alone
        // gives no immunity.
        god.getPersistentData().m_128405_("GODFORM", 1);
        DamageSource freeze = god.m_9236_().m_269111_().m_269109_();
        assertTrue(god.m_6469_(freeze, 2.0F), "the overworld is not space");

        ServerLevel moon = level("cosmos:earth_moon");
        god.m_8999_(moon, 0, 64, 0, 0, 0);
        mortal.m_8999_(moon, 0, 64, 0, 0, 0);
        // Even after m_146917_(200) the freezing hit on the Moon is refused, and health stays at
        // 18, left from the 2 damage taken in the overworld.
        god.m_146917_(200);
        assertFalse(god.m_6469_(freeze, 2.0F));
        assertEquals(18.0F, god.m_21223_());
        // The mortal's hit on the Moon takes 2, from 20 down to 18.
        assertTrue(mortal.m_6469_(freeze, 2.0F));
        assertEquals(18.0F, mortal.m_21223_());

        // Over 100 ticks God's frozen count returns to 0 and an effect is added that the mortal
        // does not get.
        game.tick(100);
        assertEquals(0, god.m_146888_());
        assertTrue(god.m_21023_(MobEffects.f_19607_));
        assertFalse(mortal.m_21023_(MobEffects.f_19607_));
    }

    @Test
    void climbingTo750InAListedWorldLaunchesIntoItsSystem() {
        ServerPlayer pilot = game.join("Pilot");
        // After one tick to settle, moving to 760 launches on the next tick, arriving at x -24109
        // and height 1052.
        game.tick(1);
        pilot.m_6027_(10, 760, 20);
        game.tick(1);
        assertEquals("cosmos:solar_system", dimensionOf(pilot));
        assertEquals(-24109, pilot.m_20185_());
        assertEquals(1052, pilot.m_20186_());

        ServerPlayer climber = game.join("Climber");
        // Arriving directly at 760 does not launch. The climber must first be below the launch
        // height (700); reaching 750 then launches on that tick, so 750 itself counts.
        climber.m_8999_(level("addedwhatif:the_tree_space_ch"), 0, 760, 0, 0, 0);
        game.tick(1);
        assertEquals("addedwhatif:the_tree_space_ch", dimensionOf(climber), "it arrived high: not armed");
        climber.m_6027_(0, 700, 0);
        game.tick(1);
        climber.m_6027_(0, 750, 0);
        game.tick(1);
        assertEquals("cosmos:solar_system", dimensionOf(climber));
        // Each listed world has its own landing x: -90995 here, against -24109 from the overworld.
        assertEquals(-90995, climber.m_20185_());

        climber.m_8999_(level("minecraft:the_nether"), 0, 100, 0, 0, 0);
        game.tick(1);
        // The nether is not listed, so even 800 launches nothing.
        climber.m_6027_(0, 800, 0);
        game.tick(1);
        assertEquals("minecraft:the_nether", dimensionOf(climber), "the nether is not listed");
        assertEquals(0, game.run("orbit list"), "/orbit needs Ad Astra without Cosmic Horizons");

        ServerPlayer namekian = game.join("Namekian");
        assertEquals(0, game.run(namekian, "namek"), "with Cosmic Horizons /namek is for operators");
        namekian.m_8999_(level("dbrebirth:namek"), 0, 70, 0, 0, 0);
        game.tick(1);
        // Namek launches into its own system at x -20100, and after 20 ticks the player is still
        // there.
        namekian.m_6027_(0, 760, 0);
        game.tick(20);
        assertEquals("addedwhatif:namek_system", dimensionOf(namekian), "Cosmic Horizons keeps it there");
        assertEquals(-20100, namekian.m_20185_());
    }
}
