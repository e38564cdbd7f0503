/*
 * Writes a space config that enables the planet buster with a one-second collapse and sets hakai
 * destruction damage to 5, then starts the default game and fires ki blasts from the client key.
 * The first test walks one shot through each refusal in order (break mode, charge, damage,
 * protected list). A full shot from the solar system then breaks the Moon, counts down on a Moon
 * player's action bar and records debris in the hakai seal. The second test checks that debris is
 * not placed into solid blocks and that clearing counts only matching cells.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** dbrebirth ki blasts against the cosmos stand-in's planets, with the buster switched on. */
class PlanetBusterTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static Path config;

    /**
     * Opening of the planet_buster object, left unclosed so a write can append keys such as the
     * protected list before closing it.
     */
    static final String BUSTER = "\"planet_buster\": {\"enabled\": true, \"collapse_seconds\": 1";

    @BeforeAll
    static void start() throws Exception {
        config = gameDir.resolve("config/addedwhatif/addedwhatif-space.json");
        Files.createDirectories(config.getParent());
        // The extra brace closes planet_buster; planet_hakai sits beside it at the top level.
        Files.writeString(config, "{" + BUSTER + "}, \"planet_hakai\": {\"destruction_damage\": 5}}");
        game = Main.start(gameDir, null);
    }

    static ServerLevel level(String id) {
        return game.server().m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id)));
    }

    /** Holds the ki-attack key for that many charging ticks, lets go, and reads the shot's outcome. */
    static String shoot(int chargeTicks) {
        KeyMapping.set("key.dbrebirth.ki_attack", true);
        // shoot(10) reports a charge of 0.10, so 100 charging ticks make a full charge. The extra
        // tick and the two ticks after release give the shot time to resolve before it is read.
        game.tick(chargeTicks + 1);
        KeyMapping.set("key.dbrebirth.ki_attack", false);
        game.tick(2);
        return PlanetBuster.lastShot(game.player()).outcome();
    }

    @Test
    void aFullChargeBreakModeBlastGetsThroughEveryGateAndBreaksTheMoon() throws Exception {
        ServerPlayer dev = game.player();
        game.server().m_129783_().m_46597_(new BlockPos(0, 63, 0), Blocks.f_50069_.m_49966_());
        dev.m_146926_(90.0F);
        // The break toggle is the first gate checked, so even a 100-tick charge is refused while
        // it is off.
        assertEquals("blocked: this attack's block-breaking toggle is off (turn it on in DBR's attack menu,"
                + " or set require_break_mode false)", shoot(100));
        // With break mode on, the next refusals come from later gates.
        KeyMapping.click("key.dbrebirth.break_mode");
        assertEquals("blocked: charge 0.10 is under min_charge 0.99", shoot(10));
        // A full charge passes min_charge 0.99, but the shot deals only 1 damage against Earth's
        // 100000.
        assertEquals("blocked: damage 1 is under the 100000 Earth needs from the surface", shoot(100));
        // Stores 200000 under SPIRIT so the damage can clear Earth's 100000 threshold.
        dev.getPersistentData().m_128356_("SPIRIT", 200_000L);
        // Rewrites the config with Earth protected and reloads it, so a shot now strong enough is
        // stopped by the protected list instead.
        Files.writeString(config, "{" + BUSTER + ", \"protected\": [\"Earth\"]}, \"planet_hakai\": {\"destruction_damage\": 5}}");
        game.run("awifspace reload");
        assertEquals("blocked: Earth is in the protected list", shoot(100));
        // The lastblast report confirms the power would have sufficed, so only the protected list
        // stopped that shot.
        game.run("awi lastblast");
        assertTrue(lastMessage(dev).contains("Earth needs damage ≥ §f100000§r, charge ≥ §f0.99§r, break mode on → §apower is enough"));

        ServerPlayer lunar = game.join("Lunar");
        lunar.m_8999_(level("cosmos:earth_moon"), 0, 70, 0, 0, 0);
        // From these coordinates in the solar system the shot strikes the Moon, which is not
        // protected.
        dev.m_8999_(level("cosmos:solar_system"), -21597, 487, 3402, 0, 0);
        assertEquals("struck Moon from orbit — it is breaking apart", shoot(100));
        assertEquals("§5Dev struck §fMoon§5 from orbit — it is breaking apart.§r", lastMessage(lunar));
        // The Moon is collapsing right after the hit. With collapse_seconds 1, the action bar
        // still shows 1s after 10 ticks.
        assertTrue(PlanetCollapse.collapsing("moon"));
        game.tick(10);
        assertEquals("[action bar] §cMoon is breaking apart — 1s", lastMessage(lunar));
        // Ten more ticks end the collapse: the shooter gets the destruction line and the check on
        // Lunar must come out false.
        game.tick(10);
        assertEquals("§5Dev destroyed §fMoon§5 from orbit.§r", lastMessage(dev));
        assertFalse(lunar.m_6084_(), "the blast was 200006");

        // The Moon's seal holds its debris world, position, scale and seed; clearing with them
        // removing more than zero blocks shows debris was placed.
        PlanetHakaiState.Seal seal = PlanetHakaiState.get(game.server()).seals.get("moon");
        assertTrue(seal.debris());
        assertTrue(PlanetDebris.clear(game.server(), new PlanetErasure.Debris(seal.debrisWorld(), seal.debrisX(),
                seal.debrisY(), seal.debrisZ(), seal.debrisScale(), seal.debrisSeed())) > 0, "debris blocks were placed");
    }

    @Test
    void clearingDebrisLeavesTheRockItWasPlacedInto() {
        ServerLevel overworld = game.server().m_129783_();
        // Both use the same world, scale 20 and seed 42, so they describe the same shape 1000
        // blocks apart.
        PlanetErasure.Debris open = new PlanetErasure.Debris("minecraft:overworld", 1000, 100, 0, 20, 42L);
        PlanetErasure.Debris buried = new PlanetErasure.Debris("minecraft:overworld", 2000, 100, 0, 20, 42L);
        // Fills a 33 by 17 by 33 box around the buried debris centre at 2000, 100, 0 with the
        // block the test calls rock.
        for (int x = 1984; x <= 2016; x++) {
            for (int y = 92; y <= 108; y++) {
                for (int z = -16; z <= 16; z++) {
                    overworld.m_46597_(new BlockPos(x, y, z), Blocks.f_50069_.m_49966_());
                }
            }
        }
        // cells is how many debris blocks fit in open space.
        int cells = PlanetDebris.place(game.server(), open);
        assertEquals(0, PlanetDebris.place(game.server(), buried), "no debris goes into rock");
        // Clearing inside the box can count cells whose drawn block equals the fill, but it must
        // stay below a quarter of cells.
        assertTrue(PlanetDebris.clear(game.server(), buried) < cells / 4, "the rock stays, but for cells whose drawn block it is");
        assertEquals(cells, PlanetDebris.clear(game.server(), open));
    }
}
