/*
 * Drives the UiBase toggle through its client key and reads the server's action-bar replies.
 * Presses are refused while UiBase is disabled in the dbr forms config or while any Ultra Instinct
 * form is not owned and mastered to 100. Once unlocked, a press flips a per-player flag that is
 * mirrored to the client along with its dodge chance. A form with its own instinct leaves UiBase
 * on but inactive, and losing an unlock switches it off on a later tick; both tests share one
 * player, so the order of these changes matters.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.client.UiBaseClient;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.ItemPowerConfig;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** UiBase, switched with its key: the server answers, keeps the flag and syncs it. */
class UiBaseTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static ServerPlayer player;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.player();
    }

    /**
     * One click and two ticks let the key reach the server and the reply come back; the text of
     * the newest message is returned.
     */
    private static String pressU() {
        KeyMapping.click("key.addedwhatif.ui_base");
        game.tick(2);
        List<Component> messages = player.receivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    /**
     * Changes only ui_base.enabled in the file on disk, keeping its other keys, and reloads so the
     * next press sees the change.
     */
    private static void setEnabled(boolean enabled) throws Exception {
        Path file = gameDir.resolve("config/addedwhatif/addedwhatif-dbr-forms.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        root.getAsJsonObject("ui_base").addProperty("enabled", enabled);
        Files.writeString(file, root.toString());
        ItemPowerConfig.reload();
    }

    @Test
    void theKeyIsRefusedWhileDisabledOrLocked() throws Exception {
        // With nothing unlocked, the reply names each missing form and the skill level it needs: 1
        // for the Sign form, 2 for the full form.
        assertEquals("[action bar] UiBase needs every Ultra Instinct form owned and mastered to 100 — still short on "
                + "Ultra Instinct Sign Awi (not owned — needs level 1 of ultra_instinct_awi) and "
                + "Ultra Instinct Awi (not owned — needs level 2 of ultra_instinct_awi).", pressU());
        setEnabled(false);
        try {
            assertEquals("[action bar] UiBase is disabled in the config.", pressU());
        } finally {
            // Always re-enabled so the next test starts from an enabled config.
            setEnabled(true);
        }
        // The refused presses left both the server flag and the client mirror off.
        assertFalse(UiBase.toggled(player));
        assertFalse(UiBaseClient.unlocked());
    }

    @Test
    void unlockedTheKeySwitchesItAndLosingTheUnlockSwitchesItOff() {
        // Skill level 2 and mastery 100 on both forms unlock the toggle.
        game.run("dbrskill ultra_instinct_awi 2");
        DbrVars.write("FORMS_MASTERY", player, Map.of("Ultra Instinct Sign Awi", 100.0, "Ultra Instinct Awi", 100.0));
        assertEquals("[action bar] UiBase on — the instinct stays with you.", pressU());
        assertTrue(UiBase.toggled(player));
        assertTrue(UiBaseClient.toggled());
        // While UiBase is on with no suppressing form, the client shows 0.35 and the server's
        // dodge chance agrees.
        assertEquals(0.35, UiBaseClient.chance());
        assertEquals(0.35, FormDodge.dodgeChance(player));
        assertEquals("[action bar] UiBase off.", pressU());
        assertFalse(UiBaseClient.toggled());

        // Entering Ultra Instinct Awi suppresses UiBase, so the client chance drops to 0.
        DbrForms.setState(player, "Ultra Instinct Awi");
        assertEquals("[action bar] UiBase on — but this form carries its own instinct, so it does nothing until you "
                + "drop out of Ultra Instinct Awi.", pressU());
        assertEquals(0.0, UiBaseClient.chance());
        // The form's own dodge chance wins while it suppresses UiBase.
        assertEquals(0.90, FormDodge.dodgeChance(player));

        // Dropping the skill to 1 loses the full form. After 20 ticks the server has switched
        // UiBase off with a message naming it and cleared the client mirror.
        game.run("dbrskill ultra_instinct_awi 1");
        game.tick(20);
        assertEquals("UiBase switched off — Ultra Instinct Awi (not owned — needs level 2 of ultra_instinct_awi).",
                player.receivedMessages().get(player.receivedMessages().size() - 1).getString());
        assertFalse(UiBase.toggled(player));
        assertFalse(UiBaseClient.toggled());
        assertFalse(UiBaseClient.unlocked());
        // Resets the form and skill for any later test.
        DbrForms.setState(player, "Base");
        game.run("dbrskill ultra_instinct_awi 0");
    }
}
