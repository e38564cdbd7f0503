/*
 * Ticks one shared game and reads the player's health and effects to check the trial. The tester
 * effect hits every 20 ticks starting on the first, and the failed effect hits for the tester
 * damage scaled by the multiplier. Outlasting the tester grants the power effect, and a hit that
 * would kill ends the trial as failed. The items config is written before start so the damage
 * numbers are small and known, and each test starts healed with both trial effects removed.
 */
package weldebex.addedwhatif.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.feature.UniversalTreeTrial;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Universal Tree trial effects act once a second, through UniversalTreeTrial, which judges the trial. */
class UniversalTreeTrialEffectsTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        // A tester hit of 2 (backlash 2 x 1.5 = 3) leaves room to count the hits on 20 health.
        Path items = gameDir.resolve("config/addedwhatif/addedwhatif-items.json");
        Files.createDirectories(items.getParent());
        Files.writeString(items, "{\"universal_tree_power\": {\"trial\": {\"tester_damage\": 2.0, \"failed_damage_multiplier\": 1.5}}}");
        // The items config must be on disk before start, which is when the game reads it.
        game = Main.start(gameDir, null);
        player = game.player();
    }

    /**
     * Removes both trial effects and restores 20 health, since every test shares one player.
     */
    @BeforeEach
    void heal() {
        player.m_21195_(ModEffects.UNIVERSEL_TREE_TESTER);
        player.m_21195_(ModEffects.UNIVERSEL_TREE_FAILED);
        player.m_21153_(20.0F);
    }

    /**
     * Hits land on tick 1 and tick 21: health goes from 20 to 18 after one tick, stays 18 after
     * twenty, and drops to 16 after twenty-one.
     */
    @Test
    void theTesterHitsOnceEveryTwentyTicks() {
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_TESTER, 100));
        game.tick(1);
        assertEquals(18.0F, player.m_21223_());
        game.tick(19);
        assertEquals(18.0F, player.m_21223_());
        game.tick(1);
        assertEquals(16.0F, player.m_21223_());
    }

    /**
     * Each backlash hit is 2 × 1.5 = 3 and lands at ticks 20 and 40, leaving 17 and then 14.
     */
    @Test
    void theBacklashHitsOnceEveryTwentyTicksForTheScaledDamage() {
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_FAILED, 100));
        game.tick(20);
        assertEquals(17.0F, player.m_21223_());
        game.tick(20);
        assertEquals(14.0F, player.m_21223_());
    }

    /**
     * A 40-tick tester hits twice, at ticks 1 and 21, leaving 16. When it runs out, the power
     * effect is granted for 90 × 20 = 1800 ticks, and the test removes it at the end for the other
     * tests.
     */
    @Test
    void outlastingTheTesterGrantsThePower() {
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_TESTER, 40));
        game.tick(40);
        assertEquals(16.0F, player.m_21223_());
        assertNull(player.m_21124_(ModEffects.UNIVERSEL_TREE_TESTER));
        assertEquals(90 * 20, player.m_21124_(ModEffects.UNIVERSEL_TREE_POWER).m_19557_());
        player.m_21195_(ModEffects.UNIVERSEL_TREE_POWER);
    }

    /**
     * From 3 health the first hit leaves 1. The next hit would kill, so it is not dealt: health
     * stays 1, the tester ends, and the failed effect is given for 5 × 20 = 100 ticks with no
     * power.
     */
    @Test
    void aKillingHitIsTurnedAwayAndFailsTheTrial() {
        player.m_21153_(3.0F);
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_TESTER, 100));
        game.tick(1);
        assertEquals(1.0F, player.m_21223_());
        game.tick(20);
        assertEquals(1.0F, player.m_21223_());
        assertTrue(player.m_6084_());
        assertNull(player.m_21124_(ModEffects.UNIVERSEL_TREE_TESTER));
        assertEquals(5 * 20, player.m_21124_(ModEffects.UNIVERSEL_TREE_FAILED).m_19557_());
        assertFalse(player.m_21023_(ModEffects.UNIVERSEL_TREE_POWER));
    }

    /**
     * applyTesterTick is called directly, and it withholds the killing hit from a player on 1
     * health. After that player leaves and joins again, the new player has no failed effect and
     * full 20 health one tick later.
     */
    @Test
    void aPlayerWhoLeavesMidTrialComesBackWithoutItsVerdict() {
        ServerPlayer quitter = game.join("Quitter");
        quitter.m_21153_(1.0F);
        UniversalTreeTrial.applyTesterTick(quitter);
        assertEquals(1.0F, quitter.m_21223_());
        game.server().m_6846_().m_11286_(quitter);
        ServerPlayer back = game.join("Quitter");
        game.tick(1);
        assertFalse(back.m_21023_(ModEffects.UNIVERSEL_TREE_FAILED));
        assertEquals(20.0F, back.m_21223_());
    }

    /**
     * Sets the awif_effect_form and awif_effect_prev_state tags on the player's data. One tick
     * later both are removed, and the state and next state read SS2, the value the prev_state tag
     * held.
     */
    @Test
    void aFormForcedByAnOlderBuildIsReleased() {
        CompoundTag data = ForgeData.of(player);
        data.m_128359_("awif_effect_form", "SS");
        data.m_128359_("awif_effect_prev_state", "SS2");
        game.tick(1);
        assertFalse(data.m_128441_("awif_effect_form"));
        assertFalse(data.m_128441_("awif_effect_prev_state"));
        assertEquals("SS2", DbrForms.state(player));
        assertEquals("SS2", DbrForms.nextState(player));
    }
}
