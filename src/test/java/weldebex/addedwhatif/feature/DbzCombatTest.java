package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.compat.DbrKiCost;
import weldebex.addedwhatif.compat.DbrVars;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

    static ServerPlayer player;

    static ServerLevel level;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.player();
        level = player.m_284548_();
    }

    private static String lastMessage(ServerPlayer who) {
        List<Component> messages = who.receivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    /** Another player, standing at x, z (offsets from the local player), facing yaw. */
    private static ServerPlayer placed(String name, double x, double z, float yaw) {
        ServerPlayer other = game.join(name);
        other.m_6027_(player.m_20185_() + x, player.m_20186_(), player.m_20189_() + z);
        other.m_146922_(yaw);
        return other;
    }

    /** A dbrebirth ki user with that much ki (of 100). */
    private static void kiUser(ServerPlayer who, double ki) {
        assertTrue(DbrVars.write("IS_KI_USER", who, Boolean.TRUE));
        assertTrue(DbrVars.write("KI", who, ki));
    }

    @Test
    void anArmedVanishTurnsTheHitAwayAndLandsBehindTheAttacker() {
        ServerPlayer attacker = placed("Striker", 0.0, 3.0, 0.0F);
        kiUser(player, 50.0);
        KeyMapping.click("key.addedwhatif.dbz_vanish");
        game.tick(2);
        float health = player.m_21223_();

        assertFalse(player.m_6469_(level.m_269111_().m_269075_(attacker), 5.0F));
        assertEquals(health, player.m_21223_());
        assertEquals(attacker.m_20189_() - 2.2, player.m_20189_(), 1e-9);
        assertEquals(attacker.m_20185_(), player.m_20185_(), 1e-9);
        assertTrue(DbzCombat.state(player).vanishReadyAt > level.m_46467_());
        assertEquals(47.0, DbrKiCost.ki(player));

        // One arm turns one hit away; the next lands, and the cooldown refuses a new arm.
        assertTrue(player.m_6469_(level.m_269111_().m_269075_(attacker), 5.0F));
        assertFalse(DbzVanish.arm(player));
        assertTrue(DbzVanish.lastRefusal().startsWith("cooldown"));
        player.m_21153_(20.0F);
    }

    @Test
    void withoutTheKiVanishIsRefused() {
        ServerPlayer tired = placed("Tired", 30.0, 0.0, 0.0F);
        kiUser(tired, 1.0);
        assertFalse(DbzVanish.arm(tired));
        assertEquals("[action bar] §7Not enough ki to vanish.", lastMessage(tired));
    }

    @Test
    void aFormWithADodgeChanceDodgesAboutThatShareOfHits() {
        ServerPlayer dodger = placed("Dodger", 80.0, 0.0, 0.0F);
        ServerPlayer attacker = placed("Swinger", 80.0, 2.0, 180.0F);
        assertTrue(DbrVars.write("STATE", dodger, "Ultra Instinct Sign Awi"));
        assertEquals(0.75, FormDodge.dodgeChance(dodger));
        int dodged = 0;
        for (int hit = 0; hit < 120; hit++) {
            // Past the 8-tick window that a dodge opens, so every hit rolls again.
            game.tick(9);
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
        assertTrue(DbzVanish.arm(guest));
        game.tick(7);
        assertTrue(guest.m_6469_(level.m_269111_().m_269075_(attacker), 5.0F));
        assertEquals(15.0F, guest.m_21223_());
    }

    @Test
    void theRushLaunchesTheTargetAlongTheLookAndItBouncesOffAWall() {
        ServerPlayer target = placed("Punchbag", -20.0, 3.0, 0.0F);
        player.m_6027_(target.m_20185_(), target.m_20186_(), target.m_20189_() - 3.0);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        BlockPos wall = BlockPos.m_274561_(target.m_20185_(), target.m_20186_() + 0.9, target.m_20189_() + 1);
        level.m_46597_(wall, Blocks.f_50069_.m_49966_());
        kiUser(player, 50.0);

        KeyMapping.click("key.addedwhatif.dbz_rush");
        game.tick(2);
        assertEquals(12.0F, target.m_21223_());
        assertEquals(new Vec3(0.0, 0.0, 2.4 * -0.35), target.m_20184_());
        assertEquals(40.0, DbrKiCost.ki(player));

        assertFalse(DbzRush.trigger(player));
        assertTrue(DbzRush.lastOutcome().startsWith("cooldown"));
    }

    @Test
    void aRushWithNothingInFrontSaysNoTarget() {
        ServerPlayer loner = placed("Loner", 60.0, 0.0, 180.0F);
        assertFalse(DbzRush.trigger(loner));
        assertEquals("[action bar] §7No target.", lastMessage(loner));
        assertEquals(0L, DbzCombat.state(loner).rushReadyAt);
    }

    @Test
    void aLeavingPlayersHeldChargeAndDashAreForgotten() {
        ServerPlayer guest = game.join("Leaver");
        DbzSparking.setChargeHeld(guest, true);
        DbzDash.setDashing(guest, true);
        assertTrue(DbzCombat.peek(guest).chargeHeld);
        game.server().m_6846_().m_11286_(guest);
        assertNull(DbzCombat.peek(guest));

        DbzCombat.State state = DbzCombat.state(game.join("Leaver"));
        assertFalse(state.chargeHeld || state.dashing);
    }
}
