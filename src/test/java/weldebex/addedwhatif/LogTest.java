/*
 * Places a malformed villager config, then starts the game with only the addedwhatif mod listed.
 * It checks what the start writes to standard error at info level.
 */
package weldebex.addedwhatif;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's log on standard error, at the level the README's start sets (the pom's exec:java configuration). */
class LogTest {
    @TempDir
    static Path gameDir;

    @Test
    void theStartLogsItsWarningsAndInfoToStandardError() throws Exception {
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        Path villagers = gameDir.resolve("config/addedwhatif/addedwhatif-villagers.json");
        Files.createDirectories(villagers.getParent());
        // The file is not valid JSON, so loading the villager config takes its warning path.
        Files.writeString(villagers, "{ not json");
        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            Main.start(gameDir, List.of("addedwhatif"));
        } finally {
            System.setErr(stderr);
        }
        String text = log.toString(StandardCharsets.UTF_8);
        // The captured log is the failure message, so a miss shows what was written.
        assertTrue(text.contains("WARN addedwhatif - [villager] addedwhatif-villagers.json was malformed"), text);
        assertTrue(text.contains("INFO addedwhatif - [power] Curios not present"));
        assertTrue(text.contains("INFO addedwhatif - AddedWhatIf initialized: 31 features registered."));
    }
}
