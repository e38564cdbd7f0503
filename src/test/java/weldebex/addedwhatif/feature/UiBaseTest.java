package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.client.UiBaseClient;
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

    private static String pressU() {
        KeyMapping.click("key.addedwhatif.ui_base");
        game.tick(2);
        List<Component> messages = player.receivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    private static void setEnabled(boolean enabled) throws Exception {
        Path file = gameDir.resolve("config/addedwhatif/addedwhatif-dbr-forms.json");
        JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        root.getAsJsonObject("ui_base").addProperty("enabled", enabled);
        Files.writeString(file, root.toString());
        ItemPowerConfig.reload();
    }

    @Test
    void theKeyIsRefusedWhileDisabledOrLocked() throws Exception {
        assertEquals("[action bar] UiBase needs every Ultra Instinct form owned and mastered to 100 — still short on "
                + "Ultra Instinct Sign Awi (not owned — needs level 1 of ultra_instinct_awi) and "
                + "Ultra Instinct Awi (not owned — needs level 2 of ultra_instinct_awi).", pressU());
        setEnabled(false);
        try {
            assertEquals("[action bar] UiBase is disabled in the config.", pressU());
        } finally {
            setEnabled(true);
        }
        assertFalse(UiBase.toggled(player));
        assertFalse(UiBaseClient.unlocked());
    }
}
