/*
 * Checks the gates a custom form puts before a player: skill levels granted by /dbrskill or bought
 * with training points, the tags forms require, and the health gate on transforming. Before each
 * test the stored skills are removed, synced and carried over one tick, so every test starts with
 * no levels on either side. The skill-row test draws a FormSkillButton into a GuiGraphics stub
 * that collects shadowed text, which yields its labels. Tests that move the player's state, health
 * or DBR values put them back in finally, because the game and player are shared.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import weldebex.addedwhatif.client.FormPurchasesClient;
import weldebex.addedwhatif.client.FormSkillButton;
import weldebex.addedwhatif.client.FormTagsClient;
import weldebex.addedwhatif.client.TransformGateClient;
import weldebex.addedwhatif.compat.DbrForms;
import weldebex.addedwhatif.compat.DbrTrainingPoints;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;

import medrado.dbrebirth.data.IIIIIII.IIIIIll;
import medrado.dbrebirth.data.Vars;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.FormattedCharSequence;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a custom form asks of a player: skill levels bought or granted, tags held, and low enough health. */
class FormGatesTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static ServerPlayer player;

    static LocalPlayer local;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.player();
        local = game.client().f_91074_;
    }

    @BeforeEach
    void revokeAll() {
        // The skills key is removed, synced to the client, and one tick lets the client see the
        // empty levels too.
        ForgeData.of(player).m_128473_("awif_form_skills");
        FormPurchases.sync(player);
        game.tick(1);
    }

    @Test
    void anOperatorSetsAndRevokesALevelWithoutPoints() {
        // An operator grant of level 1; the reply names the player, Dev, and the form that level 1
        // gives.
        assertEquals(1, game.run("dbrskill ultra_instinct_awi 1"));
        assertEquals("Set Dev to level 1 of 'ultra_instinct_awi' (Ultra Instinct Sign Awi).", lastMessage(player));
        game.tick(1);
        // After a tick the client holds level 1 as well.
        assertEquals(1, FormPurchasesClient.level("ultra_instinct_awi"));
        assertTrue(FormPurchases.owns(local, DbrFormsConfig.get("Ultra Instinct Sign Awi")));
        // Level 1 owns UI Sign but not Ultra Instinct Awi, which the buy test below reaches only
        // at level 2.
        assertFalse(FormPurchases.owns(player, DbrFormsConfig.get("Ultra Instinct Awi")));

        // Setting level 0 revokes the track.
        assertEquals(1, game.run("dbrskill ultra_instinct_awi 0"));
        assertEquals("Revoked 'ultra_instinct_awi' from Dev.", lastMessage(player));
        assertEquals(0, FormPurchases.level(player, "ultra_instinct_awi"));
    }

    @Test
    void buyingTakesTrainingPointsOrSaysWhyNot() {
        // 600000 TP: the first level costs 500000 and leaves 100000, short of the 2000000 the next
        // one needs.
        DbrVars.write("TRAINING_POINTS", player, 600000L);
        assertEquals(1, game.run("dbrskill buy ultra_instinct_awi"));
        assertEquals("You purchased Ultra Instinct Sign Awi for 500000 TP!", lastMessage(player));
        assertEquals(100000L, DbrTrainingPoints.balance(player));
        game.run("dbrskill buy ultra_instinct_awi");
        assertEquals("Insufficient TP! You need 2000000 TP to buy Ultra Instinct Awi.", lastMessage(player));
        assertEquals(1, FormPurchases.level(player, "ultra_instinct_awi"));
    }

    /** The two labels a skill row draws: its name and level, then the next level's cost. */
    private static List<String> drawn(FormSkillButton row) {
        List<String> texts = new ArrayList<>();
        row.m_88315_(new GuiGraphics() {
            @Override
            public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
                // Only text drawn with shadow is kept, and returning x unchanged satisfies the
                // draw call.
                if (shadow) texts.add(text.toString());
                return x;
            }
        }, 0, 0, 0.0F);
        return texts;
    }

    @Test
    void aSkillRowShowsTheNextCostAndBuysOnlyWhenAffordable() {
        game.run("dbrskill ultra_instinct_awi 1");
        game.tick(1);
        FormSkillButton row = new FormSkillButton("ultra_instinct_awi", 2, 0, 0);
        // One TP short of the 2000000 the next level costs.
        DbrVars.write("TRAINING_POINTS", player, 1999999L);
        // The cost is drawn with thousands separators.
        assertEquals(List.of("Ultra Instinct [LVL 1]", "2,000,000"), drawn(row));
        // m_5691_ with too few TP leaves the level at 1 after the tick.
        row.m_5691_();
        game.tick(1);
        assertEquals(1, FormPurchases.level(player, "ultra_instinct_awi"));

        // Exactly 2000000 is enough, and the row then shows level 2 and Maxed.
        DbrVars.write("TRAINING_POINTS", player, 2000000L);
        row.m_5691_();
        game.tick(1);
        assertEquals("You purchased Ultra Instinct Awi for 2000000 TP!", lastMessage(player));
        assertEquals(List.of("Ultra Instinct [LVL 2]", "Maxed"), drawn(row));
    }

    @Test
    void aGrantToSeveralTargetsIsCountedAndOthersMayNotGrant() {
        ServerPlayer guest = game.join("Guest");
        // @a reaches both players, and the command returns the count, 2.
        assertEquals(2, game.run("dbrskill ultimate_awi 2 @a"));
        assertEquals("Updated 2 players on 'ultimate_awi'.", lastMessage(player));
        assertEquals(2, FormPurchases.level(guest, "ultimate_awi"));
        // The guest may not grant, so the command returns 0, but buy returns 1 with the
        // already-own reply since level 2 was granted.
        assertEquals(0, game.run(guest, "dbrskill ultimate_awi 0"));
        assertEquals(1, game.run(guest, "dbrskill buy ultimate_awi"));
        assertEquals("You already own everything on that track.", lastMessage(guest));
        // The guest is taken off the server's player list so it is not left joined.
        game.server().m_6846_().m_11286_(guest);
    }

    @Test
    void theTagsThatFormsRequireAreMirroredWhenTheyChange() {
        DbrFormSettings falseSs = DbrFormsConfig.get("False SS Awi");
        // false_ss_awi is among the tags that forms require, and the player does not hold it yet.
        assertTrue(FormTags.required().contains("false_ss_awi"));
        assertFalse(FormTags.owns(player, falseSs));
        // The custom form's unlock in dbrebirth's registry asks for the tag too.
        DbrVars.write("NEXT_STATE", player, "False SS Awi");
        assertFalse(IIIIIll.IllIlIl(player));
        player.m_20049_("false_ss_awi");
        // An unrelated tag is added as well; the client mirror below holds only the required one.
        player.m_20049_("unrelated");
        assertTrue(FormTags.owns(player, falseSs));
        assertTrue(IIIIIll.IllIlIl(player));
        // NEXT_STATE goes back to Base before ticking.
        DbrVars.write("NEXT_STATE", player, "Base");
        // Forty ticks let the tag change reach the client's mirror.
        game.tick(40);
        assertEquals(java.util.Set.of("false_ss_awi"), FormTagsClient.all());
        assertTrue(FormTags.owns(local, falseSs));
        // Removing the tag reaches the client after another forty ticks.
        player.m_20137_("false_ss_awi");
        game.tick(40);
        assertFalse(FormTags.owns(local, falseSs));
    }

    @Test
    void theTransformGateRefusesAboveTheThresholdAtTheSyncedMastery() {
        String form = "Ultra Instinct Sign Awi";
        DbrForms.setState(player, "SSBlue");
        DbrVars.write("NEXT_STATE", player, form);
        List<Component> chat = game.client().chat();
        try {
            // The tell cooldown is cleared, so the refusal sends its message to chat.
            FormTransformGate.clearTellCooldown();
            assertTrue(FormTransformGate.refuses(local));
            // At full health the player is above the 20% limit, so the gate refuses.
            assertEquals("[action bar] UI Sign will not come at 100.0% health — 20.0% or less", chat.get(chat.size() - 1).getString());
            // 4 of 20 health is exactly 20%, so the gate lets it through.
            local.m_21153_(4.0F);
            assertFalse(FormTransformGate.refuses(local));

            // A ki user is judged on DBR's Body: 50 of (4 + 1) x 20.
            DbrVars.write("IS_KI_USER", player, true);
            DbrVars.write("VITALITY", player, 4L);
            DbrVars.write("BODY", player, 50.0);
            FormTransformGate.clearTellCooldown();
            // That is 50%, over the 20% limit, so the gate refuses and names Body in place of
            // health.
            assertTrue(FormTransformGate.refuses(local));
            assertEquals("[action bar] UI Sign will not come at 50.0% Body — 20.0% or less", chat.get(chat.size() - 1).getString());

            // Mastery set on the server alone reaches the client's gate through gate_mastery.
            Vars.FORMS_MASTERY.set(player, Map.of(form, 100.0));
            // Twenty ticks let the server's mastery of 100 reach the client, after which the gate
            // no longer refuses.
            game.tick(20);
            assertEquals(100.0, TransformGateClient.mastery(form));
            assertFalse(FormTransformGate.refuses(local));
        } finally {
            // The ki flag, mastery, state and health are restored, so later tests see a plain
            // player in Base.
            DbrVars.write("IS_KI_USER", player, false);
            DbrVars.write("FORMS_MASTERY", player, Map.of());
            DbrForms.setState(player, "Base");
            local.m_21153_(20.0F);
        }
    }
}
