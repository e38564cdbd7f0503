/*
 * Checks the Universal Tree power across its items config, the awifitems command and the effect it
 * grants. Reload rewrites the config file: out-of-range values are clamped and written back, and
 * an unparsable file is kept as a .bak while defaults replace it. The effect, applied directly or
 * through the leaf worn in a Curios slot, raises vanilla attributes, sets damage and resistance
 * multipliers, reaches the client and recolours dbrebirth's aura. A ki user gets only the
 * dbrebirth multiplier, and after each test the effect, the ki flag and the file are removed so
 * the next test starts from defaults.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import weldebex.addedwhatif.compat.ForgeData;
import weldebex.addedwhatif.config.ItemPowerConfig;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.item.PowerItems;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.CuriosInventory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Universal Tree power: its items config and command, and the vanilla half it grants. */
class UniversalTreePowerTest {
    @TempDir
    static Path gameDir;

    static Main game;

    static ServerPlayer player;

    static Path file;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
        player = game.player();
        file = gameDir.resolve("config/addedwhatif/addedwhatif-items.json");
    }

    @AfterEach
    void powerDown() throws Exception {
        player.m_21195_(ModEffects.UNIVERSEL_TREE_POWER);
        ForgeData.of(player).m_128473_("IS_KI_USER");
        Files.deleteIfExists(file);
        ItemPowerConfig.reload();
        game.tick(1);
    }

    /**
     * Reads the block from disk, so assertions see what reload actually wrote.
     */
    private static JsonObject block() throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonObject("universal_tree_power");
    }

    @Test
    void reloadClampsTheHealthCapAndSaysSo() throws Exception {
        assertEquals(200.0, block().get("vanilla_health_cap").getAsDouble());
        // A cap of 5 is raised to 20 both in memory and in the file. dbr_multiplier, missing from
        // the written file, is filled back in at its default of 10000.
        Files.writeString(file, "{\"universal_tree_power\": {\"vanilla_health_cap\": 5}}");
        assertEquals(1, game.run("awifitems reload"));
        assertEquals("§aAddedWhatIf item-power config reloaded.", lastMessage(game.player()));
        assertEquals(20.0, ItemPowerConfig.universalTree().vanillaHealthCap);
        assertEquals(20.0, block().get("vanilla_health_cap").getAsDouble());
        assertEquals(10000.0, block().get("dbr_multiplier").getAsDouble());
    }

    @Test
    void aMalformedFileIsMovedToBak() throws Exception {
        // The unparsable text is moved to .bak unchanged, defaults replace it, and the reload
        // still returns 1.
        Files.writeString(file, "{ not json");
        assertEquals(1, game.run("awifitems reload"));
        assertEquals("{ not json", Files.readString(file.resolveSibling("addedwhatif-items.json.bak")));
        assertEquals(200.0, block().get("vanilla_health_cap").getAsDouble());
    }

    @Test
    void statusIsForPlayersOnly() {
        int before = player.receivedMessages().size();
        assertEquals(1, game.run("awifitems status"));
        assertEquals("§6— AddedWhatIf: universal_tree_power —", player.receivedMessages().get(before).getString());
        // A source built without a player gets 0 from status, while the player above got 1.
        CommandSourceStack console = new CommandSourceStack(null, game.server(), game.server().m_129783_(), 4,
                Component.m_237113_("Server"));
        assertEquals(0, game.server().m_129892_().m_230957_(console, "awifitems status"));
    }

    @Test
    void thePowerEffectGrantsTheVanillaHalfAndTellsEveryClient() {
        // A 200-tick effect and one tick raise the first attribute to 200, the vanilla_health_cap
        // default, and three others to 30, 20 and 1.
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_POWER, 200));
        game.tick(1);
        assertEquals(200.0, player.m_21133_(Attributes.f_22276_));
        assertEquals(30.0, player.m_21133_(Attributes.f_22284_));
        assertEquals(20.0, player.m_21133_(Attributes.f_22285_));
        assertEquals(1.0, player.m_21133_(Attributes.f_22278_));
        // The damage mixin scales the hit by the multiplier; the attack attribute does not scale it again.
        assertEquals(2.0, player.m_21133_(Attributes.f_22281_));
        // Both equal 10000, the dbr_multiplier default.
        assertEquals(10000.0, UniversalTreePower.vanillaDamageMultiplier(player));
        assertEquals(10000.0, UniversalTreePower.vanillaResistanceDivisor(player));
        // The client's local player reads the same 10000, so the value was synced from the server.
        LocalPlayer local = game.client().f_91074_;
        assertEquals(10000.0, EmpoweredPlayers.multiplier(local));
        assertEquals(10000.0, UniversalTreePower.dbrMultiplier(local));
        // The dbrebirth side: the inner aura's colour and the lightning theme while empowered.
        assertArrayEquals(new float[] {0xC6 / 255f, 0x3A / 255f, 0xD8 / 255f}, UniversalTreePower.auraTwoColor(player));
        assertNotNull(UniversalTreePower.lightningPreset(player));

        // Ending the effect with health at 150 leaves the player at 20 once the first attribute
        // falls back to 20, not above it.
        player.m_21153_(150.0F);
        player.m_21195_(ModEffects.UNIVERSEL_TREE_POWER);
        game.tick(1);
        assertEquals(20.0, player.m_21133_(Attributes.f_22276_));
        assertEquals(20.0F, player.m_21223_());
        // The other bonus, the client multiplier and the aura colour are gone, and dbrMultiplier
        // falls back to 1.
        assertEquals(0.0, player.m_21133_(Attributes.f_22284_));
        assertNull(EmpoweredPlayers.multiplier(local));
        assertEquals(1.0, UniversalTreePower.dbrMultiplier(player));
        assertNull(UniversalTreePower.auraTwoColor(player));
    }

    @Test
    void aKiUserKeepsTheDbrMultiplierButNotTheVanillaHalf() {
        // As a ki user, the effect leaves the first attribute at 20 and the damage multiplier at 1
        // while dbrMultiplier is 10000, and status reports the vanilla half as skipped.
        ForgeData.of(player).m_128379_("IS_KI_USER", true);
        player.m_7292_(new MobEffectInstance(ModEffects.UNIVERSEL_TREE_POWER, 200));
        game.tick(1);
        assertEquals(20.0, player.m_21133_(Attributes.f_22276_));
        assertEquals(1.0, UniversalTreePower.vanillaDamageMultiplier(player));
        assertEquals(10000.0, UniversalTreePower.dbrMultiplier(player));
        assertTrue(UniversalTreePower.status(player).stream().anyMatch(l -> l.contains("vanilla half §8skipped")));
        assertTrue(UniversalTreePower.isEmpowered(player));
    }

    @Test
    void theLeafWornInACuriosSlotEmpowersAndTakingItOffEndsIt() {
        // A worn item is looked up again once the last answer is five ticks old.
        CuriosInventory.put(player, "curio", 0, new ItemStack(PowerItems.UNIVERSAL_TREE_LEAF));
        // Six ticks outlast the five-tick lookup, so the worn leaf is seen.
        game.tick(6);
        assertTrue(UniversalTreePower.isEmpowered(player));
        assertEquals(200.0, player.m_21133_(Attributes.f_22276_));
        assertEquals(10000.0, UniversalTreePower.dbrMultiplier(game.client().f_91074_));

        // Emptying the slot ends the power after another six ticks.
        CuriosInventory.put(player, "curio", 0, ItemStack.f_41583_);
        game.tick(6);
        assertFalse(UniversalTreePower.isEmpowered(player));
        assertEquals(20.0, player.m_21133_(Attributes.f_22276_));
    }
}
