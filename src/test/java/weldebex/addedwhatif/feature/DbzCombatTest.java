/*
 * Drives the combat moves on one shared game: vanish, form dodge, rush, dash, sparking, the
 * release lock, and the cleanup when a player leaves. Each test places its own players at separate
 * offsets from the main player, so that one test's hits and target searches do not reach
 * another's. It gives ki through kiUser before any move that costs it. Key clicks and held keys
 * act on the client, and game.tick carries them to the server, so most checks tick at least once
 * after a key. Tests that change config, hold keys or lower health undo it afterwards, because the
 * game and main player persist between tests.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import weldebex.addedwhatif.client.DbzDashClient;
import weldebex.addedwhatif.client.DbzReleaseLockClient;
import weldebex.addedwhatif.client.DbzSparkingClient;
import weldebex.addedwhatif.compat.DbrKiCost;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.effect.ModEffects;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The DBZ combat moves, run on the server as the keys, the packets and the damage hook run them. */
class DbzCombatTest {
    @TempDir
    static Path gameDir;

    static Main game;

    /**
     * The launcher's own player, reused and moved by several tests.
     */
    static ServerPlayer player;

    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.player();
        level = player.m_284548_();
    }

    /** Another player, standing at x, z (offsets from the local player), facing yaw. */
    private static ServerPlayer placed(String name, double x, double z, float yaw) {
        // Each call joins a new player and places it relative to where the main player stands now,
        // wherever earlier tests left it.
        ServerPlayer other = game.join(name);
        other.m_6027_(player.m_20185_() + x, player.m_20186_(), player.m_20189_() + z);
        other.m_146922_(yaw);
        return other;
    }

    /** A dbrebirth ki user with that much ki (of 100). */
    private static void kiUser(ServerPlayer who, double ki) {
        // Both writes are asserted, so a failed write fails here and not later inside the move.
        assertTrue(DbrVars.write("IS_KI_USER", who, Boolean.TRUE));
        assertTrue(DbrVars.write("KI", who, ki));
    }

    @Test
    void anArmedVanishTurnsTheHitAwayAndLandsBehindTheAttacker() {
        // The attacker stands three blocks along z from the main player.
        ServerPlayer attacker = placed("Striker", 0.0, 3.0, 0.0F);
        kiUser(player, 50.0);
        // The click is read on the client, and two ticks bring the arm to the server.
        KeyMapping.click("key.addedwhatif.dbz_vanish");
        game.tick(2);
        float health = player.m_21223_();

        // m_6469_ returns false when the hit is turned away, and health is unchanged.
        assertFalse(player.m_6469_(level.m_269111_().m_269075_(attacker), 5.0F));
        assertEquals(health, player.m_21223_());
        // The player lands 2.2 behind the attacker along z, at the attacker's x.
        assertEquals(attacker.m_20189_() - 2.2, player.m_20189_(), 1e-9);
        assertEquals(attacker.m_20185_(), player.m_20185_(), 1e-9);
        // vanishReadyAt lies after the current game time, so the cooldown has begun.
        assertTrue(DbzCombat.state(player).vanishReadyAt > level.m_46467_());
        // 50 ki less 3 for the vanish leaves 47.
        assertEquals(47.0, DbrKiCost.ki(player));

        // One arm turns one hit away; the next lands, and the cooldown refuses a new arm.
        assertTrue(player.m_6469_(level.m_269111_().m_269075_(attacker), 5.0F));
        assertFalse(DbzVanish.arm(player));
        assertTrue(DbzVanish.lastRefusal().startsWith("cooldown"));
        // Health is restored because the landed hit would otherwise carry over to later tests on
        // this player.
        player.m_21153_(20.0F);
    }

    @Test
    void withoutTheKiVanishIsRefused() {
        // Thirty blocks off along x, clear of the players placed by the vanish test.
        ServerPlayer tired = placed("Tired", 30.0, 0.0, 0.0F);
        kiUser(tired, 1.0);
        // 1 ki is below the 3 that the vanish cost in the test above (50 to 47).
        assertFalse(DbzVanish.arm(tired));
        assertEquals("[action bar] §7Not enough ki to vanish.", lastMessage(tired));
    }

    @Test
    void aFormWithADodgeChanceDodgesAboutThatShareOfHits() {
        ServerPlayer dodger = placed("Dodger", 80.0, 0.0, 0.0F);
        // Two blocks from the dodger at yaw 180, so the two face each other.
        ServerPlayer attacker = placed("Swinger", 80.0, 2.0, 180.0F);
        // The state is written directly, and dodgeChance reads 0.75 back from it.
        assertTrue(DbrVars.write("STATE", dodger, "Ultra Instinct Sign Awi"));
        assertEquals(0.75, FormDodge.dodgeChance(dodger));
        int dodged = 0;
        // At 0.75, 120 hits average 90 dodges with a standard deviation near 4.7, so 70 to 110
        // allows about four deviations either side.
        for (int hit = 0; hit < 120; hit++) {
            // Past the 8-tick window that a dodge opens, so every hit rolls again.
            game.tick(9);
            // Health is refilled each round, so the 1-damage hits cannot kill the dodger however
            // many land.
            dodger.m_21153_(20.0F);
            if (!dodger.m_6469_(level.m_269111_().m_269075_(attacker), 1.0F)) {
                dodged++;
            }
        }
        assertTrue(dodged >= 70 && dodged <= 110, dodged + " of 120 dodged");
    }

    @Test
    void aHitAfterTheWindowLands() {
        ServerPlayer guest = placed("Slowpoke", 40.0, 0.0, 0.0F);
        ServerPlayer attacker = placed("Patient", 40.0, 3.0, 0.0F);
        // No kiUser call for this guest, and arm still succeeds.
        assertTrue(DbzVanish.arm(guest));
        // After seven ticks the arm no longer turns the hit, which lands in full: 20 less 5 leaves
        // 15.
        game.tick(7);
        assertTrue(guest.m_6469_(level.m_269111_().m_269075_(attacker), 5.0F));
        assertEquals(15.0F, guest.m_21223_());
    }

    @Test
    void theRushLaunchesTheTargetAlongTheLookAndItBouncesOffAWall() {
        ServerPlayer target = placed("Punchbag", -20.0, 3.0, 0.0F);
        // The main player stands three blocks behind the target along z, with yaw and pitch 0, so
        // it looks straight at the target.
        player.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_() - 3.0);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        // The wall block sits one block past the target along z, 0.9 up from its feet.
        BlockPos wall = BlockPos.m_274561_(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_() + 1);
        level.m_46597_(wall, Blocks.f_50069_.m_49966_());
        kiUser(player, 50.0);

        // 50 ki is given first, because the rush costs 10 of it.
        KeyMapping.click("key.addedwhatif.dbz_rush");
        game.tick(2);
        // The rush takes 8 health, 20 down to 12.
        assertEquals(12.0F, target.m_21223_());
        // The launch of 2.4 along the look is reversed and scaled by 0.35 off the wall: 2.4 x
        // -0.35 = -0.84 on z, with nothing on x or y.
        assertEquals(new Vec3(0.0, 0.0, 2.4 * -0.35), target.m_20184_());
        // The rush costs 10 ki, 50 down to 40.
        assertEquals(40.0, DbrKiCost.ki(player));

        // A second trigger straight after is refused, with an outcome that starts with cooldown.
        assertFalse(DbzRush.trigger(player));
        assertTrue(DbzRush.lastOutcome().startsWith("cooldown"));
    }

    @Test
    void aRushWithNothingInFrontSaysNoTarget() {
        // Facing yaw 180 with no player in front.
        ServerPlayer loner = placed("Loner", 60.0, 0.0, 180.0F);
        assertFalse(DbzRush.trigger(loner));
        assertEquals("[action bar] §7No target.", lastMessage(loner));
        // rushReadyAt stays 0, so a rush without a target starts no cooldown.
        assertEquals(0L, DbzCombat.state(loner).rushReadyAt);
    }

    @Test
    void aDoubleTapWithChargeHeldDashesAtTheLockedTargetUntilTheKiRunsOut() {
        LocalPlayer local = game.client().f_91074_;
        ClientLevel clientLevel = game.client().f_91073_;
        // A villager 20 blocks ahead along z, added only to the client level, gives the lock-on
        // something to hold.
        Villager target = new Villager(EntityType.f_20492_, clientLevel);
        target.m_6027_(local.m_20185_(), local.m_20186_(), local.m_20189_() + 20.0);
        clientLevel.addEntity(target);
        // Lock-on is clicked and charge is held before the tick, so both are in place when the
        // dash is driven.
        KeyMapping.click("key.dbrebirth.lock_on");
        KeyMapping.set("key.dbrebirth.ki_charge", true);
        game.tick(1);
        // Enough ki on the server for one tick of dashing (0.15% of 100 a tick).
        kiUser(player, 0.2);
        try {
            // Ten drives with forward released come before the first press.
            for (int idle = 0; idle < 10; idle++) {
                DbzDashClient.drive(local);
            }
            KeyMapping.set("key.forward", true);
            // The first press alone does not dash.
            assertFalse(DbzDashClient.drive(local));
            KeyMapping.set("key.forward", false);
            // Releasing and pressing again completes the double tap, which starts the dash.
            DbzDashClient.drive(local);
            KeyMapping.set("key.forward", true);
            assertTrue(DbzDashClient.drive(local));
            // The speed is 2.2, nearly all of it along z (over 2.1), toward the villager.
            assertEquals(2.2, local.m_20184_().m_82553_(), 1e-9);
            assertTrue(local.m_20184_().f_82481_ > 2.1);

            game.tick(1);
            assertTrue(DbzDash.dashing(player));
            // 0.2 less one tick's 0.15 leaves 0.05.
            assertEquals(0.05, DbrKiCost.ki(player), 1e-9);
            // The second tick cannot be paid, so dashing stops and lastStop gives that reason.
            game.tick(1);
            assertFalse(DbzDash.dashing(player));
            assertEquals("server could not pay the ki", DbzDash.lastStop());
        } finally {
            // Both keys are released and lock-on is clicked off before the villager goes, so later
            // tests start with no held keys or lock.
            KeyMapping.set("key.forward", false);
            KeyMapping.set("key.dbrebirth.ki_charge", false);
            KeyMapping.click("key.dbrebirth.lock_on");
            game.tick(1);
            clientLevel.removeEntity(target);
        }
    }

    @Test
    void chargingAtFullKiFillsTheSparkBarThenSparkingPinsKiAndEndsInNoSparking() throws Exception {
        // The finally block deletes addedwhatif-combat.json and reloads, so this flag and the
        // short timings below do not carry over.
        game.run("awifdbz flag sparking true");
        // The bar (2 x 100 ki) fills in 10 ticks and drains in 10.
        game.run("awifdbz set spark_charge_seconds 0.5");
        game.run("awifdbz set sparking_seconds 0.5");
        game.run("awifdbz set no_sparking_ticks 100");
        kiUser(player, 100.0);
        KeyMapping.set("key.dbrebirth.ki_charge", true);
        try {
            // Twelve ticks take the bar past the 10 it needs to fill.
            game.tick(12);
            assertTrue(DbzSparking.active(player));
            assertTrue(player.receivedMessages().stream().anyMatch(m -> m.getString().equals("[action bar] §6§lSPARKING!")));
            assertTrue(DbzSparkingClient.sparking());
            // While sparking, the multiplier is 1.1.
            assertEquals(1.1, DbzSparking.dbrMultiplier(player));
            // Ki dropped to 10 is back at 100 one tick later, pinned while sparking lasts.
            DbrVars.write("KI", player, 10.0);
            game.tick(1);
            assertEquals(100.0, DbrKiCost.ki(player));

            // Ten more ticks drain the bar, the multiplier returns to 1.0 and the lockout begins.
            game.tick(10);
            assertFalse(DbzSparking.active(player));
            assertEquals(1.0, DbzSparking.dbrMultiplier(player));
            assertTrue(DbzSparking.lockedOut(player));
            // The value m_19557_ reports for NO_SPARKING is at most the 100 set through
            // no_sparking_ticks.
            assertTrue(player.m_21124_(ModEffects.NO_SPARKING).m_19557_() <= 100);
        } finally {
            KeyMapping.set("key.dbrebirth.ki_charge", false);
            Files.delete(gameDir.resolve("config/addedwhatif/addedwhatif-combat.json"));
            game.run("awifdbz reload");
        }
    }

    @Test
    void kiSpentOnTheOncePerSecondTickStillStopsTheSparkBarFilling() throws Exception {
        game.run("awifdbz flag sparking true");
        // A fresh player, whose tick count can be stepped to the spot this test needs.
        ServerPlayer spender = game.join("Spender");
        kiUser(spender, 100.0);
        // Charge is marked held directly on the server, with no key involved.
        DbzSparking.setChargeHeld(spender, true);
        try {
            // Ticks until the count is 19 mod 20, so the next tick is the once-a-second one.
            do {
                game.tick(1);
            } while (spender.f_19797_ % 20 != 19);
            // Ki drops from 100 to 40 just before that tick.
            DbrVars.write("KI", spender, 40.0);
            game.tick(1);
            // consumingUntil lies after the current game time, so the spend was seen.
            assertTrue(DbzCombat.peek(spender).consumingUntil > level.m_46467_(), "the spend starts the grace period");
            double spark = DbzSparking.fraction(spender);
            // The bar is sampled before the five ticks, and it must be lower after them.
            game.tick(5);
            assertTrue(DbzSparking.fraction(spender) < spark, "the spark bar decays instead of filling");
        } finally {
            // Only the sparking flag was changed here, and deleting the file and reloading clears
            // it.
            Files.delete(gameDir.resolve("config/addedwhatif/addedwhatif-combat.json"));
            game.run("awifdbz reload");
        }
    }

    @Test
    void theReleaseLockHoldsThePowerLevelAndTheHudHearsOfIt() {
        LocalPlayer local = game.client().f_91074_;
        // RELEASE 0.6 appears as 60.0% in the lock message.
        assertTrue(DbrVars.write("RELEASE", player, 0.6));
        KeyMapping.click("key.addedwhatif.release_lock");
        // Three ticks for the click to reach the server and the reply to reach the client.
        game.tick(3);
        assertEquals("[action bar] §ePower level held at §f60.0% §7(saved for this world)", lastMessage(player));
        // The locked flag and the held value are kept in the player's Forge data under
        // awif_release_locked and awif_release_held.
        assertTrue(ForgeData.of(player).m_128471_("awif_release_locked"));
        assertEquals(0.6, ForgeData.of(player).m_128459_("awif_release_held"));
        assertTrue(DbzReleaseLockClient.locked());

        // dbrebirth's sprint ramp moves it; the lock puts it back on the next tick.
        assertTrue(DbrVars.write("RELEASE", local, 0.9));
        // One tick after the client is moved to 0.9, it reads 0.6 again.
        game.tick(1);
        assertEquals(0.6, DbrVars.read("RELEASE", local));

        // A second click releases the lock.
        KeyMapping.click("key.addedwhatif.release_lock");
        game.tick(3);
        assertEquals("[action bar] §7Power level released — sprint controls it again.", lastMessage(player));
        assertFalse(DbzReleaseLockClient.locked());
    }

    @Test
    void aLeavingPlayersHeldChargeAndDashAreForgotten() {
        ServerPlayer guest = game.join("Leaver");
        // Charge and dash are set directly on the server for the guest.
        DbzSparking.setChargeHeld(guest, true);
        DbzDash.setDashing(guest, true);
        assertTrue(DbzCombat.peek(guest).chargeHeld);
        // m_11286_ on the server's player list with the guest is followed by peek returning null,
        // so its State was dropped.
        game.server().m_6846_().m_11286_(guest);
        assertNull(DbzCombat.peek(guest));

        // state, unlike peek, makes a State for the rejoined player, and neither flag carries over
        // from before.
        DbzCombat.State state = DbzCombat.state(game.join("Leaver"));
        assertFalse(state.chargeHeld || state.dashing);
    }
}
