/*
 * Starts one game in a temporary directory, spawns villagers into its server levels, and checks
 * how the mod's villager config and the "addedwhatif_kai" tag decide which villager becomes Kai.
 * The config helper rewrites the JSON file and reloads it by command before each scenario. Both
 * tests share the static game, so the written config and any per-world Kai state carry over from
 * one test to the next.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import weldebex.addedwhatif.entity.ModVillagers;

import net.minecraft.ChatFormatting;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Villagers joining the levels of the launcher's server, and the one Kai they may give. */
class VillagerKaiTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        // Runs once before any test; every helper below uses this game.
        game = Main.start(gameDir, null);
    }

    private static Villager villager(ServerLevel level) {
        // The new villager is bound to the level but not yet in it; join is the step that adds it.
        return EntityType.f_20492_.m_20615_(level);
    }

    private static Villager join(Villager villager) {
        // A false return fails here, instead of surfacing later as a wrong profession.
        assertTrue(((ServerLevel) villager.m_9236_()).m_7967_(villager));
        return villager;
    }

    private static void config(boolean enabled, double chance) throws Exception {
        // The chance is concatenated as a double, so config(true, 7) writes "spawn_chance": 7.0.
        Files.writeString(gameDir.resolve("config/addedwhatif/addedwhatif-villagers.json"),
                "{\"villager_kai\": {\"enabled\": " + enabled + ", \"spawn_chance\": " + chance + "}}");
        // The written file only takes effect once reloaded; requiring result 1 stops the test if
        // the reload fails.
        assertEquals(1, game.run("awifvillagers reload"));
    }

    @Test
    void oneJoiningVillagerBecomesKaiOnlyWhileEnabledAndOnlyOncePerWorld() throws Exception {
        ServerLevel overworld = game.server().m_129783_();
        // Disabled with chance 1.0, a joining villager keeps a null profession.
        config(false, 1.0);
        assertNull(join(villager(overworld)).m_7141_().m_35571_());

        config(true, 7);
        Villager kai = villager(overworld);
        // Set to 3.0 before joining, so the equality of m_21233_ and m_21223_ checked afterwards
        // shows that the join changed this value.
        kai.m_21153_(3.0F);
        join(kai);
        assertSame(ModVillagers.STRONGEST, kai.m_7141_().m_35571_());
        assertEquals(5, kai.m_7141_().m_35576_());
        assertTrue(kai.m_7809_() > 0);
        assertEquals(Component.m_237113_("Villager Kai").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), kai.m_7755_());
        assertEquals(kai.m_21233_(), kai.m_21223_());
        CompoundTag saved = kai.m_20240_(new CompoundTag());
        assertTrue(saved.m_128471_("Invulnerable") && saved.m_128471_("Silent") && saved.m_128471_("PersistenceRequired"));
        assertTrue(kai.m_19880_().contains("addedwhatif_kai"));
        // The villager's single offer is two stacks of 64 zeni for one potara earring, with uses
        // 1, xp 30 and multiplier 0.05.
        assertEquals("[64 addedwhatif:zeni + 64 addedwhatif:zeni -> 1 addedwhatif:potara_earring (uses 1, xp 30, x0.05)]",
                kai.m_6616_().toString());

        ServerLevel nether = game.server().m_129880_(Level.f_46429_);
        // After Kai appears in the overworld, the nether's KaiState already saves spawned as true,
        // so the mark is shared across levels rather than kept per level.
        assertTrue(VillagerKai.KaiState.get(nether).m_7176_(new CompoundTag()).m_128471_("spawned"));
        Villager second = join(villager(nether));
        // With that mark set, a villager joining the nether gets no profession and no tag, even
        // though the config is still enabled.
        assertNull(second.m_7141_().m_35571_());
        assertFalse(second.m_19880_().contains("addedwhatif_kai"));
    }

    @Test
    void aKaiThatComesBackWithoutItsProfessionGetsItAgainAndIsNotRerolled() {
        // Only the tag is added, with no profession, as for a Kai loaded back without its
        // profession.
        Villager kai = villager(game.server().m_129783_());
        kai.m_20049_("addedwhatif_kai");
        join(kai);
        assertSame(ModVillagers.STRONGEST, kai.m_7141_().m_35571_());
        assertEquals(5, kai.m_7141_().m_35576_());
        // Silent stays false, so the join restores the profession and level 5 without repeating
        // the full Kai setup from the first test.
        assertFalse(kai.m_20240_(new CompoundTag()).m_128471_("Silent"));
    }
}
