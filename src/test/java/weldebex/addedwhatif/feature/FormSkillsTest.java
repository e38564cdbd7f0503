package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.client.FormPurchasesClient;
import weldebex.addedwhatif.client.FormTagsClient;
import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.DbrFormSettings;
import weldebex.addedwhatif.config.DbrFormsConfig;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What a custom form asks of a player: skill levels bought or granted, and tags held. */
class FormSkillsTest {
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
        ForgeData.of(player).m_128473_("awif_form_skills");
        FormPurchases.sync(player);
        game.tick(1);
    }

    private static String lastMessage(ServerPlayer who) {
        List<Component> messages = who.receivedMessages();
        return messages.get(messages.size() - 1).getString();
    }

    @Test
    void anOperatorSetsAndRevokesALevelWithoutPoints() {
        assertEquals(1, game.run("dbrskill ultra_instinct_awi 1"));
        assertEquals("Set Dev to level 1 of 'ultra_instinct_awi' (Ultra Instinct Sign Awi).", lastMessage(player));
        game.tick(1);
        assertEquals(1, FormPurchasesClient.level("ultra_instinct_awi"));
        assertTrue(FormPurchases.owns(local, DbrFormsConfig.get("Ultra Instinct Sign Awi")));
        assertFalse(FormPurchases.owns(player, DbrFormsConfig.get("Ultra Instinct Awi")));

        assertEquals(1, game.run("dbrskill ultra_instinct_awi 0"));
        assertEquals("Revoked 'ultra_instinct_awi' from Dev.", lastMessage(player));
        assertEquals(0, FormPurchases.level(player, "ultra_instinct_awi"));
    }

    @Test
    void aGrantToSeveralTargetsIsCountedAndOthersMayNotGrant() {
        ServerPlayer guest = game.join("Guest");
        assertEquals(2, game.run("dbrskill ultimate_awi 2 @a"));
        assertEquals("Updated 2 players on 'ultimate_awi'.", lastMessage(player));
        assertEquals(2, FormPurchases.level(guest, "ultimate_awi"));
        assertEquals(0, game.run(guest, "dbrskill ultimate_awi 0"));
        assertEquals(1, game.run(guest, "dbrskill buy ultimate_awi"));
        assertEquals("You already own everything on that track.", lastMessage(guest));
        game.server().m_6846_().m_11286_(guest);
    }

    @Test
    void theTagsThatFormsRequireAreMirroredWhenTheyChange() {
        DbrFormSettings falseSs = DbrFormsConfig.get("False SS Awi");
        assertTrue(FormTags.required().contains("false_ss_awi"));
        assertFalse(FormTags.owns(player, falseSs));
        player.m_20049_("false_ss_awi");
        player.m_20049_("unrelated");
        assertTrue(FormTags.owns(player, falseSs));
        game.tick(40);
        assertEquals(java.util.Set.of("false_ss_awi"), FormTagsClient.all());
        assertTrue(FormTags.owns(local, falseSs));
        player.m_20137_("false_ss_awi");
        game.tick(40);
        assertFalse(FormTags.owns(local, falseSs));
    }
}
