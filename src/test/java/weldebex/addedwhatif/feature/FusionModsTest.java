/*
 * Runs Potara fusion against a dbrebirth config that caps attributes at 1000, written before
 * Main.start so the game loads it. Each test joins players, gives them ki stats in persistent data
 * and puts a matched earring pair in their curios slots. One tick fuses host and partner. The
 * tests then check the host's merged stats, the overflow factor, hair data and max health. They
 * also check what each side gets back when the host or the partner disconnects and later rejoins.
 */
package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.item.PotaraItems;

import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.theillusivec4.curios.CuriosInventory;

/** Potara fusion with dbrebirth and curios loaded: the earrings count only in curios slots. */
class FusionModsTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() throws Exception {
        Path dbrConfig = gameDir.resolve("config/dbrebirth/dbrebirth.json");
        Files.createDirectories(dbrConfig.getParent());
        // A cap of 1000 is what the first test pushes past to produce the overflow factor.
        Files.writeString(dbrConfig, "{\"general\": {\"MAX_ATTRIBUTES\": 1000}}");
        game = Main.start(gameDir, null);
    }

    /**
     * Two earrings only match when both carry the same "pair" string in their tag.
     */
    private static ItemStack earring(Item side, String pair) {
        ItemStack stack = new ItemStack(side);
        stack.m_41784_().m_128359_("pair", pair);
        return stack;
    }

    /** A ki user with all four fighting stats at {@code stat} and that many training points. */
    private static CompoundTag kiUser(ServerPlayer player, long stat, long trainingPoints) {
        CompoundTag data = player.getPersistentData();
        data.m_128379_("IS_KI_USER", true);
        for (String key : new String[] {"POWER", "CONSTITUTION", "RESISTANCE", "SPIRIT"}) {
            data.m_128356_(key, stat);
        }
        data.m_128356_("TRAINING_POINTS", trainingPoints);
        return data;
    }

    @Test
    void kiStatsPastTheCapBecomeTheOverflowAndTheTrainingIsSplitOnTheBreak() {
        ServerPlayer host = game.player();
        ServerPlayer partner = game.join("Trainee");
        CompoundTag hostData = kiUser(host, 1000, 50);
        CompoundTag partnerData = kiUser(partner, 1000, 7);
        // Lowering these two stats gives distinct merged sums, 2 x 1500 and 2 x 1100, so the
        // divided case and the merely capped case can be told apart.
        partnerData.m_128356_("RESISTANCE", 500);
        partnerData.m_128356_("CONSTITUTION", 100);
        // Host wears the right earring and partner the left, both in curios slot 0.
        CuriosInventory.put(host, "curio", 0, earring(PotaraItems.POTARA_RIGHT, "kipair"));
        CuriosInventory.put(partner, "curio", 0, earring(PotaraItems.POTARA_LEFT, "kipair"));
        game.tick(1);
        // The changed stats reach the host's client through a flash to addedwhatif:fusion_1 and back.
        assertEquals(Addedwhatif.id("fusion_1"), host.m_9236_().m_46472_().m_135782_());
        // Two more ticks bring the host back from the flash to the overworld.
        game.tick(2);
        assertEquals(Level.f_46428_, host.m_9236_().m_46472_());

        // POWER 2 x (1000 + 1000) = 4000 against a cap of 1000 is carried 4x: RESISTANCE
        // 2 x 1500 is stored divided by it, CONSTITUTION 2 x 1100 only capped.
        assertEquals(1000, hostData.m_128454_("POWER"));
        // 2 x 1500 = 3000, divided by the factor 4, gives 750.
        assertEquals(750, hostData.m_128454_("RESISTANCE"));
        assertEquals(1000, hostData.m_128454_("CONSTITUTION"));
        assertEquals(4.0, FusionOverflow.factor(host));
        assertEquals(4.0, FusionOverflow.factor(game.client().f_91074_));
        // During fusion the host holds no training points; the 50 and 7 are kept aside for the
        // break.
        assertEquals(0, hostData.m_128454_("TRAINING_POINTS"));

        // Points earned while fused, 30 here, are split in half on the break: 15 each.
        hostData.m_128356_("TRAINING_POINTS", 30);
        game.tick(1);
        // Disconnecting the partner breaks the fusion; the host gets back its own 50 plus 15, its
        // original RESISTANCE and a factor of 1.0.
        game.server().m_6846_().m_11286_(partner);
        game.tick(1);
        assertEquals(1000, hostData.m_128454_("RESISTANCE"));
        assertEquals(50 + 15, hostData.m_128454_("TRAINING_POINTS"));
        assertEquals(1.0, FusionOverflow.factor(host));

        // The partner gets its share only on rejoining: its own 7 plus the other 15, and it leaves
        // spectator mode.
        game.server().m_6846_().m_11261_(new Connection(false), partner);
        assertEquals(7 + 15, partnerData.m_128454_("TRAINING_POINTS"));
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
    }

    private static String hair(String file) throws Exception {
        try (var in = FusionModsTest.class.getResourceAsStream("/addedwhatif/hair/" + file)) {
            // The hair files come from the test classpath; strip drops a trailing newline so the
            // comparison is on content only.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).strip();
        }
    }

    @Test
    void aHostWhoLeftMidFusionGetsHisHairPowerAndHalfTheTrainingBackOnJoin() throws Exception {
        ServerPlayer host = game.join("Goku");
        ServerPlayer partner = game.join("Vegeta");
        CompoundTag hostData = kiUser(host, 100, 10);
        CompoundTag partnerData = kiUser(partner, 100, 0);
        hostData.m_128359_("HAIR_DATA", hair("goku.txt"));
        partnerData.m_128359_("HAIR_DATA", hair("vegeta.txt"));
        CuriosInventory.put(host, "curio", 0, earring(PotaraItems.POTARA_RIGHT, "hairpair"));
        CuriosInventory.put(partner, "curio", 0, earring(PotaraItems.POTARA_LEFT, "hairpair"));
        game.tick(1);
        assertEquals(hair("vegito.txt"), hostData.m_128461_("HAIR_DATA"));
        // 2 x (100 + 100) = 400 stays under the 1000 cap, so no overflow is applied.
        assertEquals(400, hostData.m_128454_("POWER"));
        // The health boost comes from both powers before the boost: 2 x (100 + 100) / 100 = 4x.
        assertEquals(80.0, host.m_21233_(), 1e-6);

        // The 8 points are split on the break: the partner, who started at 0, gets 4 at once
        // because it is still online.
        hostData.m_128356_("TRAINING_POINTS", 8);
        game.tick(1);
        game.server().m_6846_().m_11286_(host);
        game.tick(1);
        assertEquals(4, partnerData.m_128454_("TRAINING_POINTS"));
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());

        // The host's own hair, power and 10 points plus its half, 4, come back only when it
        // rejoins.
        game.server().m_6846_().m_11261_(new Connection(false), host);
        assertEquals(hair("goku.txt"), hostData.m_128461_("HAIR_DATA"));
        assertEquals(100, hostData.m_128454_("POWER"));
        assertEquals(10 + 4, hostData.m_128454_("TRAINING_POINTS"));
    }

    @Test
    void withCuriosOnlyEarringsInCuriosSlotsFuse() {
        ServerPlayer host = game.join("Host");
        ServerPlayer partner = game.join("Partner");
        // With curios loaded, earrings in the ordinary inventory are ignored, so the partner stays
        // in survival.
        host.m_150109_().f_35974_.set(0, earring(PotaraItems.POTARA_RIGHT, "curiopair"));
        partner.m_150109_().f_35974_.set(0, earring(PotaraItems.POTARA_LEFT, "curiopair"));
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());

        CuriosInventory.put(host, "curio", 0, earring(PotaraItems.POTARA_RIGHT, "curiopair"));
        // The slots need not match: host slot 0 and partner slot 1 still fuse.
        CuriosInventory.put(partner, "curio", 1, earring(PotaraItems.POTARA_LEFT, "curiopair"));
        game.tick(1);
        assertEquals(GameType.SPECTATOR, partner.f_8941_.m_9290_());

        // Emptying the partner's curio slot breaks the fusion on the next tick.
        CuriosInventory.put(partner, "curio", 1, ItemStack.f_41583_);
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
    }
}
