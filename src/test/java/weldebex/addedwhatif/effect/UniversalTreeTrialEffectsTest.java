package weldebex.addedwhatif.effect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Universal Tree trial effects act once a second, through UniversalTreeTrial. */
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
        game = Main.start(gameDir, null);
        player = game.player();
    }

    @BeforeEach
    void heal() {
        player.m_21195_(ModEffects.UNIVERSEL_TREE_TESTER);
        player.m_21195_(ModEffects.UNIVERSEL_TREE_FAILED);
        player.m_21153_(20.0F);
    }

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

    @Test
    void theBacklashHitsOnceEveryTwentyTicksForTheScaledDamage() {
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_FAILED, 100));
        game.tick(20);
        assertEquals(17.0F, player.m_21223_());
        game.tick(20);
        assertEquals(14.0F, player.m_21223_());
    }
}
