package weldebex.addedwhatif.feature;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import weldebex.addedwhatif.item.PotaraItems;

import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.theillusivec4.curios.CuriosInventory;

/** Potara fusion with curios loaded: the earrings count only in curios slots. */
class FusionModsTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, List.of("addedwhatif", "curios"));
    }

    private static ItemStack earring(Item side, String pair) {
        ItemStack stack = new ItemStack(side);
        stack.m_41784_().m_128359_("pair", pair);
        return stack;
    }

    @Test
    void withCuriosOnlyEarringsInCuriosSlotsFuse() {
        ServerPlayer host = game.join("Host");
        ServerPlayer partner = game.join("Partner");
        host.m_150109_().f_35974_.set(0, earring(PotaraItems.POTARA_RIGHT, "curiopair"));
        partner.m_150109_().f_35974_.set(0, earring(PotaraItems.POTARA_LEFT, "curiopair"));
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());

        CuriosInventory.put(host, "curio", 0, earring(PotaraItems.POTARA_RIGHT, "curiopair"));
        CuriosInventory.put(partner, "curio", 1, earring(PotaraItems.POTARA_LEFT, "curiopair"));
        game.tick(1);
        assertEquals(GameType.SPECTATOR, partner.f_8941_.m_9290_());

        CuriosInventory.put(partner, "curio", 1, ItemStack.f_41583_);
        game.tick(1);
        assertEquals(GameType.SURVIVAL, partner.f_8941_.m_9290_());
    }
}
