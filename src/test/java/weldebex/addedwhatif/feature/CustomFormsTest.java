/*
 * Checks the custom forms the mod adds to dbrebirth's form registry against a config file written
 * before the game starts. The one-time setup writes addedwhatif-dbr-forms.json into a temporary
 * game directory, starts the game and keeps the client player. Each test reads forms back through
 * the form helper, which casts the registry lookup to IIIIIII. All tests share one running game
 * and one server player, so what one test leaves behind is seen by the next: the current form,
 * AURA_TOGGLE and the rewritten config. For that reason most tests set the form they need first.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import medrado.dbrebirth.data.Vars;
import medrado.dbrebirth.data.IIIIIII.IIIIIII;
import medrado.dbrebirth.data.IIIIIII.IIIIIll;

import weldebex.addedwhatif.compat.DbrApi;
import weldebex.addedwhatif.compat.DbrFormRegistry;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.client.CustomFormCells;
import weldebex.addedwhatif.client.CustomFormSound;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The custom forms registered into dbrebirth at start, with "Beast Awi" disabled in the file and a
 * "Lone Awi" whose only race lacks its parent.
 */
class CustomFormsTest {
    /**
     * JUnit creates this directory once for the class, before the setup runs, and it serves as the
     * game directory, so the config file sits inside it.
     */
    @TempDir
    static Path gameDir;

    /**
     * Shared by every test in the class; it is started once in the setup and not stopped here.
     */
    static Main game;

    /**
     * Kept so the reload test can overwrite the same config that the game read at start.
     */
    static Path file;

    /**
     * The client-side player, for checks that read state as the client holds it after a tick has
     * carried a server change across.
     */
    static LocalPlayer local;

    @BeforeAll
    static void start() throws Exception {
        // The file must exist before Main.start, because registration at start reads it.
        file = gameDir.resolve("config/addedwhatif/addedwhatif-dbr-forms.json");
        // Files.writeString does not create parent folders, and createDirectories also succeeds
        // when they already exist.
        Files.createDirectories(file.getParent());
        // Beast Awi is switched off, and Lone Awi is limited to the human race and ascends from
        // SS4; the first test expects neither of them to be registered.
        Files.writeString(file, "{\"_version\": 8, \"forms\": {\"Beast Awi\": {\"enabled\": false}, "
                + "\"Lone Awi\": {\"races\": [\"human\"], \"ascend_from\": \"SS4\"}}}");
        // Start only after the file is written; null is passed where the without-dbrebirth test
        // passes an explicit mod list.
        game = Main.start(gameDir, null);
        local = game.client().f_91074_;
    }

    /**
     * The cast is unchecked, and callers go on to call IIIIIII methods on the result, so the name
     * must be registered for that race.
     */
    private static IIIIIII form(String name, String race) {
        return (IIIIIII) DbrFormRegistry.findForRace(name, race);
    }

    @Test
    void startRegistersEachEnabledFormUnderItsRacesWithTheConfigsValues() {
        assertEquals(DbrApi.Version.V0_3, DbrApi.version());
        // contents() is keyed by upper-case race names such as SAIYAN, while form() passes races
        // in lower case.
        Map<String, List<String>> byRace = DbrFormRegistry.contents();
        // containsAll and not equality, because SAIYAN may also hold dbrebirth's own forms next to
        // the custom ones.
        assertTrue(byRace.get("SAIYAN").containsAll(List.of("SS4 Limit Breaker Awi", "Ultra Instinct Sign Awi",
                "Ultra Instinct Awi", "False SS Awi", "Ultimate Awi")));
        // HUMAN must hold exactly these five, Base and Awakening plus the three custom forms
        // allowed for humans, so a stray extra entry such as Lone Awi fails the set comparison.
        assertEquals(Set.of("Base", "Awakening", "Ultra Instinct Sign Awi", "Ultra Instinct Awi", "Ultimate Awi"),
                Set.copyOf(byRace.get("HUMAN")));
        assertFalse(DbrFormRegistry.isRegistered("Beast Awi"));
        // Lone Awi names only the human race and ascends from SS4, which HUMAN does not hold, so
        // it stays out of the registry.
        assertFalse(DbrFormRegistry.isRegistered("Lone Awi"));
        // The first number matches the five custom forms asserted under SAIYAN above, and 'server'
        // is where registration ran.
        assertEquals("5/6 on 'server'", CustomForms.registrationSummary());

        IIIIIII sign = form("Ultra Instinct Sign Awi", "saiyan");
        // Both expected values are products, 3000 x 2.4 = 7200 and 8 x 0.2 = 1.6, compared within
        // 1e-9 so floating-point rounding does not fail the check.
        assertEquals(3000 * 2.4, sign.IlllIll(), 1e-9);
        assertEquals(8 * 0.2, sign.IlllIIl(), 1e-9);
        // The same form gives 2 and 2 for saiyan but 1 and 1 for human (checked next), so these
        // values are kept per race.
        assertEquals(List.of(2, 2), List.of(sign.lIIIlll(), sign.lIIlIII()));
        IIIIIII humanSign = form("Ultra Instinct Sign Awi", "human");
        assertEquals(List.of(1, 1), List.of(humanSign.lIIIlll(), humanSign.lIIlIII()));
        // The aura sound resolves to the mod's own ultra_instinct_aura id.
        assertEquals("addedwhatif:ultra_instinct_aura", sign.auraSound().x().getId().toString());

        ServerPlayer player = game.player();
        IIIIIII limitBreaker = form("SS4 Limit Breaker Awi", "saiyan");
        // packTint turns the form's hair colour back into a packed int, so it can be compared with
        // the config's hairColor.
        assertEquals(DbrFormsConfig.get("SS4 Limit Breaker Awi").hairColor(),
                CustomForms.packTint(limitBreaker.IIIIIII(IIIIIll.IIIIIIl.HAIR_COLOR, player)));
        // Ultimate Awi reports the same hair style as dbrebirth's SS form.
        assertEquals(DbrFormRegistry.hairStyleOf(form("SS", "saiyan")), DbrFormRegistry.hairStyleOf(form("Ultimate Awi", "saiyan")));
        // Limit Breaker gives -1 and -1 here, against the 2 and 2 of UI Sign for the same race.
        assertEquals(List.of(-1, -1), List.of(limitBreaker.lIIIlll(), limitBreaker.lIIlIII()));
        // With the player in SS4, the registry picks the Limit Breaker form as the next target.
        DbrForms.setState(player, "SS4");
        assertEquals("SS4 Limit Breaker Awi", DbrFormRegistry.targetName(player));
    }

    @Test
    void theUnlockAsksForTheFormsTag() {
        ServerPlayer player = game.player();
        // The player starts from Base, so NEXT_STATE alone decides the target.
        DbrForms.setState(player, "Base");
        assertTrue(DbrVars.write("NEXT_STATE", player, "False SS Awi"));
        assertEquals("False SS Awi", DbrFormRegistry.targetName(player));
        // IllIlIl is false for the player until m_20049_ is called with the form's tag,
        // false_ss_awi.
        assertFalse(IIIIIll.IllIlIl(player));
        player.m_20049_("false_ss_awi");
        assertTrue(IIIIIll.IllIlIl(player));
    }

    @Test
    void reloadRepaintsTheRegisteredFormInPlace() throws Exception {
        // Held from before the reload, so that assertSame below shows the same object was changed
        // in place and not replaced.
        IIIIIII limitBreaker = form("SS4 Limit Breaker Awi", "saiyan");
        // The new file drops Lone Awi and gives Limit Breaker the hair colour #123456.
        Files.writeString(file, "{\"_version\": 8, \"forms\": {\"Beast Awi\": {\"enabled\": false}, "
                + "\"SS4 Limit Breaker Awi\": {\"hair_color\": \"#123456\"}}}");
        // The reload command returns 1 when it succeeds.
        assertEquals(1, game.run("awifitems reload"));
        assertSame(limitBreaker, form("SS4 Limit Breaker Awi", "saiyan"));
        // #123456 packs to 0x123456, read from the object held from before the reload.
        assertEquals(0x123456, CustomForms.packTint(limitBreaker.IIIIIII(IIIIIll.IIIIIIl.HAIR_COLOR, game.player())));
    }

    @Test
    void aForcedAuraFormLightsTheAuraOnTheNextTickOnEachSide() {
        ServerPlayer player = game.player();
        // The server player starts in Base with its aura written off.
        DbrForms.setState(player, "Base");
        assertTrue(DbrVars.write("AURA_TOGGLE", player, false));
        // Only the client copy is moved to False SS Awi, and one tick later the client's
        // AURA_TOGGLE reads true.
        Vars.STATE.set(local, "False SS Awi");
        game.tick(1);
        assertEquals(true, DbrVars.read("AURA_TOGGLE", local));

        // The reverse case: the server is in False SS Awi and the client in Base, and after one
        // tick the server's AURA_TOGGLE is back on.
        DbrForms.setState(player, "False SS Awi");
        Vars.STATE.set(local, "Base");
        assertTrue(DbrVars.write("AURA_TOGGLE", player, false));
        game.tick(1);
        assertEquals(true, DbrVars.read("AURA_TOGGLE", player));

        // Ultimate Awi forces no aura, so the false written next is still false after the tick.
        DbrForms.setState(player, "Ultimate Awi");
        assertTrue(DbrVars.write("AURA_TOGGLE", player, false));
        game.tick(1);
        assertEquals(false, DbrVars.read("AURA_TOGGLE", player));
    }

    @Test
    void setStateWritesStateAndNextStateAndClearsTheTransition() {
        ServerPlayer player = game.player();
        // A transition of 0.5 and an ASCENDING of 1 are primed so that setState has something to
        // clear.
        assertTrue(DbrVars.write("STATE_TRANSITION", player, 0.5f));
        Vars.ASCENDING.set(player, (byte) 1);
        assertTrue(DbrForms.setState(player, "SS2"));
        assertEquals("SS2", DbrForms.state(player));
        assertEquals("SS2", DbrForms.nextState(player));
        // The client player reads SS2 straight away, with no tick in between.
        assertEquals("SS2", DbrForms.state(local));
        // 0f and (byte) 0 match the types the values were written with; a double or int zero would
        // not be equal to them.
        assertEquals(0f, DbrVars.read("STATE_TRANSITION", player));
        assertEquals((byte) 0, DbrVars.read("ASCENDING", player));
    }

    @Test
    void theFormHooksHelpersDressAPlayerInACustomForm() {
        // Only the server state is set, while isActive and activeForm are read from the client
        // player.
        DbrForms.setState(game.player(), "Ultra Instinct Sign Awi");
        assertTrue(CustomForms.isActive(local));
        DbrFormSettings sign = CustomForms.activeForm(local);
        // HAIR_C is set to black, so the expected tint comes from the form's colour and not from
        // the player's.
        assertTrue(DbrVars.write("HAIR_C", local, 0x000000));
        float lift = (float) sign.hairRimLift();
        // Expected red: bits 16 to 23 of hairColor, scaled to 0..1, times the rim lift; for
        // 0x8040FF and a lift of 0.5 that is 128/255 x 0.5, about 0.251.
        assertEquals(((sign.hairColor() >> 16) & 0xFF) / 255f * lift, CustomForms.hairTint(local, sign, false)[0], 1e-6);
        // With the last argument true, the red channel comes back as 0.
        assertEquals(0f, CustomForms.hairTint(local, sign, true)[0]);
        // The aura sound is the very sound event registered under that id.
        assertSame(BuiltInRegistries.f_256894_.m_7745_(new ResourceLocation("addedwhatif:ultra_instinct_aura")),
                CustomFormSound.auraFor(local));
        // display gives the short name, the same UI Sign that the gate message in FormGatesTest
        // shows.
        assertEquals("UI Sign", DbrFormsConfig.display("Ultra Instinct Sign Awi"));
        assertEquals("False SS", DbrFormsConfig.display("False SS Awi"));

        DbrFormSettings limitBreaker = DbrFormsConfig.get("SS4 Limit Breaker Awi");
        // Limit Breaker's fur tint packs back to its furColor, while Ultimate Awi has no fur tint
        // and featureTint returns null.
        assertEquals(limitBreaker.furColor(), CustomForms.packTint(CustomForms.featureTint(limitBreaker, CustomForms.FUR)));
        assertNull(CustomForms.featureTint(DbrFormsConfig.get("Ultimate Awi"), CustomForms.FUR));

        IIIIIII falseSs = form("False SS Awi", "saiyan");
        // With RACIAL_SKILL 0, cellFor gives 0 for true and 1 for false; after RACIAL_SKILL is set
        // to 1, the true case gives null.
        assertTrue(DbrVars.write("RACIAL_SKILL", local, 0));
        assertEquals(List.of(0, 1), List.of(CustomFormCells.cellFor(falseSs, true), CustomFormCells.cellFor(falseSs, false)));
        assertTrue(DbrVars.write("RACIAL_SKILL", local, 1));
        assertNull(CustomFormCells.cellFor(falseSs, true));

        int ultimateLightning = DbrFormsConfig.get("Ultimate Awi").lightningColor();
        // lightningPreset returns Object, so it is cast to the dbrebirth preset type below to read
        // its colour.
        Object preset = CustomForms.lightningPreset("Ultimate Awi");
        assertNotNull(preset);
        assertEquals(ultimateLightning, CustomForms.packTint(((medrado.dbrebirth.IIIlIIl.IIIIIIl.IIIIIII) preset).colour()));
        // False SS Awi has no lightning preset.
        assertNull(CustomForms.lightningPreset("False SS Awi"));
    }
}
