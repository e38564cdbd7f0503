/*
 * Runs Potara fusion with only addedwhatif loaded, where an earring counts wherever it is carried
 * in the inventory. Tests share one game and mostly join fresh named players, so pair strings and
 * UUIDs never collide. The fuse helper plants a matched pair and checks that the partner turns
 * spectator, which marks a fusion. The tests cover splitting a generic earring, fusing and
 * breaking with a cooldown, the host's death, a config reload that clamps values and backs up a
 * bad file, and a partner who disconnects mid-fusion.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.client.FusedHostsClient;
import weldebex.addedwhatif.client.FusionPairsClient;
import weldebex.addedwhatif.client.WornEarringsClient;
import weldebex.addedwhatif.config.FusionConfig;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.item.PotaraItems;

import net.minecraft.client.main.Main;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Potara fusion without dbrebirth or curios: earrings carried in the inventory, everyone at power 100. */
class FusionTest {
    @TempDir
    static Path gameDir;

    static Main game;

    /**
     * The default file is written by the game, which is why the reload test can read a 3.0 engage
     * range from it before changing anything.
     */
    static Path config;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, List.of("addedwhatif"));
        config = gameDir.resolve("config/addedwhatif/addedwhatif-fusion.json");
    }

    private static ItemStack earring(Item side, String pair) {
        ItemStack stack = new ItemStack(side);
        stack.m_41784_().m_128359_("pair", pair);
        return stack;
    }

    /** Host carries the right earring, partner the left one, of the same pair; one tick fuses them. */
    private static void fuse(ServerPlayer host, ServerPlayer partner, String pair) {
        host.m_150109_().f_35974_.set(5, earring(PotaraItems.POTARA_RIGHT, pair));
        // The partner's earring goes into a different inventory list (f_35976_) than the host's,
        // showing that both lists are searched.
        partner.m_150109_().f_35976_.set(0, earring(PotaraItems.POTARA_LEFT, pair));
        game.tick(1);
        assertEquals(GameType.SPECTATOR, partner.f_8941_.m_9290_());
    }

    private static long cooldown(ServerPlayer player) {
        // The map is keyed by UUID and get is unboxed to long, so this only works for players who
        // already have a cooldown entry.
        return FusionState.get(game.server()).cooldownUntil.get(player.m_20148_());
    }

    @Test
    void usingAnEarringSplitsItIntoAPairAndUsesOneUp() {
        ServerPlayer player = game.join("Splitter");
        // A stack of 2 lets the test check that exactly one earring is consumed.
        player.m_150109_().f_35974_.set(0, new ItemStack(PotaraItems.POTARA_EARRING, 2));
        PotaraItems.POTARA_EARRING.m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);

        // The use leaves 1 in slot 0 and puts the new left and right halves into slots 1 and 2.
        assertEquals(1, player.m_150109_().f_35974_.get(0).m_41613_());
        ItemStack left = player.m_150109_().f_35974_.get(1);
        ItemStack right = player.m_150109_().f_35974_.get(2);
        assertTrue(left.m_150930_(PotaraItems.POTARA_LEFT) && right.m_150930_(PotaraItems.POTARA_RIGHT));
        String pair = left.m_41783_().m_128461_("pair");
        // Both halves share the same generated pair string, 8 characters long.
        assertEquals(8, pair.length());
        assertEquals(pair, right.m_41783_().m_128461_("pair"));
        assertTrue(lastMessage(player).contains("Potara split (pair " + pair + ")"));

        // In creative the stack is not used up, so it stays at 1, and the new pair lands in the
        // next free slots, with the right half at 4.
        player.m_143403_(GameType.CREATIVE);
        PotaraItems.POTARA_EARRING.m_7203_(player.m_9236_(), player, InteractionHand.MAIN_HAND);
        assertEquals(1, player.m_150109_().f_35974_.get(0).m_41613_());
        assertTrue(player.m_150109_().f_35974_.get(4).m_150930_(PotaraItems.POTARA_RIGHT));
    }

    @Test
    void aMatchedPairFusesAndTakingAnEarringOffBreaksIt() {
        ServerPlayer host = game.join("Host");
        ServerPlayer partner = game.join("Partner");
        fuse(host, partner, "pairone");

        // 80 against the 20 seen after the break is a 4x health boost.
        assertEquals(80.0F, host.m_21233_());
        // The attribute's value is 1.5 times its base while fused.
        assertEquals(1.5 * host.m_21051_(Attributes.f_22279_).m_22115_(), host.m_21133_(Attributes.f_22279_), 1e-9);
        assertTrue(host.m_21023_(ModEffects.FUSION_TIMER) && partner.m_21023_(ModEffects.FUSION_TIMER));
        assertEquals(host.m_20148_(), FusionPairsClient.hostOf(partner.m_20148_()));
        assertTrue(FusedHostsClient.isHost(host.m_20148_()));
        assertTrue(WornEarringsClient.hasRight(host.m_20148_()) && WornEarringsClient.hasLeft(partner.m_20148_()));

        partner.m_150109_().f_35976_.set(0, ItemStack.f_41583_);
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
        assertEquals(20.0F, host.m_21233_());
        assertFalse(host.m_21023_(ModEffects.FUSION_TIMER) || partner.m_21023_(ModEffects.FUSION_TIMER));
        assertTrue(host.m_21023_(ModEffects.FUSION_RECHARGING) && partner.m_21023_(ModEffects.FUSION_RECHARGING));
        // Both players get a cooldown of 12000 ticks counted from the current game time.
        long now = game.server().m_129783_().m_46467_();
        assertEquals(now + 12000, cooldown(host));
        assertEquals(now + 12000, cooldown(partner));
        assertNull(FusionPairsClient.hostOf(partner.m_20148_()));

        // On cooldown, the pair carried again does not fuse.
        partner.m_150109_().f_35976_.set(0, earring(PotaraItems.POTARA_LEFT, "pairone"));
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
    }

    @Test
    void theHostsDeathBreaksTheFusionAndTakesThePartnerWithIt() {
        ServerPlayer host = game.join("Doomed");
        ServerPlayer partner = game.join("Bound");
        fuse(host, partner, "pairtwo");

        // 1000 damage kills the host; the tick that handles it must not throw.
        host.m_6469_(host.m_9236_().m_269111_().m_269264_(), 1000.0F);
        assertDoesNotThrow(() -> game.tick(1));
        // The partner dies too and is taken out of spectator mode.
        assertTrue(partner.m_21224_());
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
    }

    @Test
    void reloadClampsTheRangeAndAMalformedFileGoesToBak() throws Exception {
        JsonObject potara = JsonParser.parseString(Files.readString(config)).getAsJsonObject().getAsJsonObject("fusion_timer_potara");
        assertEquals(3.0, potara.get("engage_range").getAsDouble());

        // An engage range of 0 is clamped on reload to the 0.5 minimum.
        Files.writeString(config, "{\"fusion_timer_potara\": {\"engage_range\": 0}}");
        assertEquals(1, game.run("awiffusion reload"));
        assertEquals("§aAddedWhatIf fusion config reloaded.", lastMessage(game.player()));
        assertEquals(0.5, FusionConfig.potara().engageRange);

        // A file that does not parse is copied unchanged to the .bak file, and the range falls
        // back to the default 3.0.
        Files.writeString(config, "{ not json");
        assertEquals(1, game.run("awiffusion reload"));
        assertEquals("{ not json", Files.readString(config.resolveSibling("addedwhatif-fusion.json.bak")));
        assertEquals(3.0, FusionConfig.potara().engageRange);
    }

    @Test
    void aPartnerWhoLeftMidFusionComesBackRestoredAndUpToDate() {
        // The default player, whose client is the one mirrored, is the partner here so the
        // client-side pair map can be checked.
        ServerPlayer partner = game.player();
        ServerPlayer host = game.join("Absorber");
        fuse(host, partner, "pairthree");
        // The extra tick lets the pair reach the client mirror.
        game.tick(1);
        assertEquals(host.m_20148_(), FusionPairsClient.hostOf(partner.m_20148_()));

        // Once the partner leaves, the host's health drops back to 20.
        game.server().m_6846_().m_11286_(partner);
        game.tick(1);
        assertEquals(20.0F, host.m_21233_());
        // The client heard nothing while away; the join brings it up to date.
        assertEquals(host.m_20148_(), FusionPairsClient.hostOf(partner.m_20148_()));

        // Rejoining restores the partner to survival, removes the timer and clears both client
        // mirrors.
        game.server().m_6846_().m_11261_(new Connection(true), partner);
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
        assertFalse(partner.m_21023_(ModEffects.FUSION_TIMER));
        assertNull(FusionPairsClient.hostOf(partner.m_20148_()));
        assertFalse(FusedHostsClient.isHost(host.m_20148_()));
    }
}
