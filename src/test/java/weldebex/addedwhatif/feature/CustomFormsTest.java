package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import medrado.dbrebirth.data.IIIIIII.IIIIIII;
import medrado.dbrebirth.data.IIIIIII.IIIIIll;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.config.DbrFormsConfig;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The custom forms registered into dbrebirth at start, with "Beast Awi" disabled in the file. */
class CustomFormsTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() throws Exception {
        Path file = gameDir.resolve("config/addedwhatif/addedwhatif-dbr-forms.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"_version\": 8, \"forms\": {\"Beast Awi\": {\"enabled\": false}}}");
        game = Main.start(gameDir, null);
    }

    private static IIIIIII form(String name, String race) {
        return (IIIIIII) DbrFormRegistry.findForRace(name, race);
    }

    @Test
    void startRegistersEachEnabledFormUnderItsRacesWithTheConfigsValues() {
        assertEquals(DbrApi.Version.V0_3, DbrApi.version());
        Map<String, List<String>> byRace = DbrFormRegistry.contents();
        assertTrue(byRace.get("SAIYAN").containsAll(List.of("SS4 Limit Breaker Awi", "Ultra Instinct Sign Awi",
                "Ultra Instinct Awi", "False SS Awi", "Ultimate Awi")));
        assertEquals(Set.of("Base", "Awakening", "Ultra Instinct Sign Awi", "Ultra Instinct Awi", "Ultimate Awi"),
                Set.copyOf(byRace.get("HUMAN")));
        assertFalse(DbrFormRegistry.isRegistered("Beast Awi"));
        assertEquals("5/5 on 'server'", CustomForms.registrationSummary());

        IIIIIII sign = form("Ultra Instinct Sign Awi", "saiyan");
        assertEquals(3000 * 2.4, sign.IlllIll(), 1e-9);
        assertEquals(8 * 0.2, sign.IlllIIl(), 1e-9);
        assertEquals(List.of(2, 2), List.of(sign.lIIIlll(), sign.lIIlIII()));
        IIIIIII humanSign = form("Ultra Instinct Sign Awi", "human");
        assertEquals(List.of(1, 1), List.of(humanSign.lIIIlll(), humanSign.lIIlIII()));
        assertEquals("addedwhatif:ultra_instinct_aura", sign.auraSound().x().getId().toString());

        ServerPlayer player = game.player();
        IIIIIII limitBreaker = form("SS4 Limit Breaker Awi", "saiyan");
        assertEquals(DbrFormsConfig.get("SS4 Limit Breaker Awi").hairColor(),
                CustomForms.packTint(limitBreaker.IIIIIII(IIIIIll.IIIIIIl.HAIR_COLOR, player)));
        assertEquals(DbrFormRegistry.hairStyleOf(form("SS", "saiyan")), DbrFormRegistry.hairStyleOf(form("Ultimate Awi", "saiyan")));
        assertEquals(List.of(-1, -1), List.of(limitBreaker.lIIIlll(), limitBreaker.lIIlIII()));
        DbrForms.setState(player, "SS4");
        assertEquals("SS4 Limit Breaker Awi", DbrFormRegistry.targetName(player));
    }

    @Test
    void theUnlockAsksForTheFormsTag() {
        ServerPlayer player = game.player();
        DbrForms.setState(player, "Base");
        assertTrue(DbrVars.write("NEXT_STATE", player, "False SS Awi"));
        assertEquals("False SS Awi", DbrFormRegistry.targetName(player));
        assertFalse(IIIIIll.IllIlIl(player));
        player.m_20049_("false_ss_awi");
        assertTrue(IIIIIll.IllIlIl(player));
    }
}
