/*
 * Starts the game with only addedwhatif in the mod list and checks two fallbacks for when
 * dbrebirth is absent. The buy subcommand reports that training points can't be read and leaves
 * the level at zero, while the grant form of the same command still sets the level. A legacy
 * forced-form key written to forge data is removed on the next tick.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.compat.ForgeData;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With dbrebirth left out, training points can't be spent, and an old forced form is still let go. */
class FormPurchasesWithoutDbrTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static ServerPlayer player;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, List.of("addedwhatif"));
        player = game.player();
    }

    @Test
    void buyingIsRefusedButAGrantStillWorks() {
        // The command still returns 1; the refusal shows only as the last chat message.
        assertEquals(1, game.run("dbrskill buy ultra_instinct_awi"));
        List<Component> messages = player.receivedMessages();
        assertEquals("Training Points are unreadable, so nothing can be purchased right now.",
                messages.get(messages.size() - 1).getString());
        assertEquals(0, FormPurchases.level(player, "ultra_instinct_awi"));
        // The grant takes a level argument and does not touch training points, so it works without
        // dbrebirth.
        assertEquals(1, game.run("dbrskill ultra_instinct_awi 1"));
        assertEquals(1, FormPurchases.level(player, "ultra_instinct_awi"));
    }

    @Test
    void theLegacyKeysAreRemovedEvenThoughNoFormCanBeSet() {
        CompoundTag data = ForgeData.of(player);
        // The legacy key is written straight into forge data; one tick is enough for the cleanup
        // to drop it.
        data.m_128359_("awif_effect_form", "SS");
        game.tick(1);
        assertFalse(data.m_128441_("awif_effect_form"));
    }
}
