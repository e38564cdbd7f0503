/*
 * Starts a game and reads back what the mod registered: each registry entry compared with the
 * static field that holds it, the creative tab's exact contents, the trades that the
 * villager-trades event adds for each profession, and the assets that name and texture everything.
 * Resources are read through the mod class's loader, and any missing file fails the test with its
 * path as the message. The final check reads the dbr-forms config from the game directory, so that
 * file must exist after start.
 */
package weldebex.addedwhatif.platform;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import com.google.common.collect.ImmutableSet;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.entity.ModVillagers;
import weldebex.addedwhatif.item.CombatItems;
import weldebex.addedwhatif.item.PotaraItems;
import weldebex.addedwhatif.item.PowerItems;
import weldebex.addedwhatif.sound.ModSounds;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.npc.VillagerTrades;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.village.VillagerTradesEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod registers, read back after the launcher's start; its trade, and the assets that name it all. */
class ModRegistryTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    /**
     * The check is for identity, not equality, so a field holding a second, unregistered instance
     * fails; path labels both failures.
     */
    private static <T> void assertRegistered(Registry<T> registry, String path, T field) {
        assertNotNull(field, path);
        assertSame(field, registry.m_7745_(Addedwhatif.id(path)), path);
    }

    @Test
    void everyEntryIsInItsRegistryAndInTheFieldThatKeepsIt() {
        // The six ModEffects entries are later matched against effect.addedwhatif keys in the lang
        // file.
        assertRegistered(BuiltInRegistries.f_256974_, "fusion_timer", ModEffects.FUSION_TIMER);
        assertRegistered(BuiltInRegistries.f_256974_, "fusion_recharging", ModEffects.FUSION_RECHARGING);
        assertRegistered(BuiltInRegistries.f_256974_, "universel_tree_power", ModEffects.UNIVERSEL_TREE_POWER);
        assertRegistered(BuiltInRegistries.f_256974_, "universel_tree_tester", ModEffects.UNIVERSEL_TREE_TESTER);
        assertRegistered(BuiltInRegistries.f_256974_, "universel_tree_failed", ModEffects.UNIVERSEL_TREE_FAILED);
        assertRegistered(BuiltInRegistries.f_256974_, "no_sparking", ModEffects.NO_SPARKING);
        assertRegistered(BuiltInRegistries.f_257033_, "potara_earring", PotaraItems.POTARA_EARRING);
        assertRegistered(BuiltInRegistries.f_257033_, "potara_earring_left", PotaraItems.POTARA_LEFT);
        assertRegistered(BuiltInRegistries.f_257033_, "potara_earring_right", PotaraItems.POTARA_RIGHT);
        assertRegistered(BuiltInRegistries.f_257033_, "zeni", PotaraItems.ZENI);
        assertRegistered(BuiltInRegistries.f_257033_, "universal_tree_leaf", PowerItems.UNIVERSAL_TREE_LEAF);
        assertRegistered(BuiltInRegistries.f_257033_, "goku_combat", CombatItems.GOKU_COMBAT);
        assertRegistered(BuiltInRegistries.f_256894_, "ultra_instinct_aura", ModSounds.ULTRA_INSTINCT_AURA);
        // The same path "strongest" is used in two different registries, for the point of interest
        // and the profession.
        assertRegistered(BuiltInRegistries.f_256941_, "strongest", ModVillagers.STRONGEST_POI);
        assertRegistered(BuiltInRegistries.f_256735_, "strongest", ModVillagers.STRONGEST);

        // The tab must list exactly these six items in this order; an added, missing or reordered
        // item fails.
        assertEquals(List.of(PotaraItems.POTARA_EARRING, PotaraItems.POTARA_LEFT, PotaraItems.POTARA_RIGHT, PotaraItems.ZENI,
                        PowerItems.UNIVERSAL_TREE_LEAF, CombatItems.GOKU_COMBAT),
                game.creativeTab(CreativeModeTabs.f_256797_).stream().map(ItemStack::m_41720_).toList());
    }

    private static Int2ObjectMap<List<VillagerTrades.ItemListing>> tradesOf(VillagerProfession profession) {
        // Levels 1 to 5 are filled with empty lists before the event, so listeners can add to them
        // and every level can be counted afterwards.
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = new Int2ObjectOpenHashMap<>();
        for (int level = 1; level <= 5; level++) {
            trades.put(level, new ArrayList<>());
        }
        game.post(new VillagerTradesEvent(trades, profession));
        return trades;
    }

    @Test
    void theStrongestProfessionGetsItsLevelOneZeniTradeAndNoOtherDoes() {
        Int2ObjectMap<List<VillagerTrades.ItemListing>> trades = tradesOf(ModVillagers.STRONGEST);
        // The list [1, 0, 0, 0, 0] means one listing at level 1 and none at any higher level.
        assertEquals(List.of(1, 0, 0, 0, 0), IntStream.rangeClosed(1, 5).mapToObj(level -> trades.get(level).size()).toList());
        Villager trader = EntityType.f_20492_.m_20615_(game.server().m_129783_());
        // The listing becomes an offer for a plain villager; the expected string matches the Kai
        // villager's offer in VillagerKaiTest.
        assertEquals("64 addedwhatif:zeni + 64 addedwhatif:zeni -> 1 addedwhatif:potara_earring (uses 1, xp 30, x0.05)",
                trades.get(1).get(0).m_213663_(trader, trader.m_9236_().m_213780_()).toString());

        // A profession that is not STRONGEST, with predicates that reject everything and empty
        // sets, must receive no listing at any level.
        VillagerProfession farmer = new VillagerProfession("farmer", h -> false, h -> false, ImmutableSet.of(), ImmutableSet.of(), null);
        assertTrue(tradesOf(farmer).values().stream().allMatch(List::isEmpty));
    }

    private static String resource(String path) throws IOException {
        // try-with-resources closes the stream; a null stream means the path is missing and fails
        // with that path, and the bytes are decoded as UTF-8.
        try (InputStream in = Addedwhatif.class.getClassLoader().getResourceAsStream(path)) {
            assertNotNull(in, path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void theAssetsNameEveryItemEffectKeyAndTheProfessionAndHaveTheirTextures() throws IOException {
        JsonObject lang = JsonParser.parseString(resource("assets/addedwhatif/lang/en_us.json")).getAsJsonObject();
        // For each item in the mod's namespace, three things must exist: its lang key, its model
        // file, and the texture named by the model's layer0. A layer0 of addedwhatif:item/zeni,
        // for example, would be looked up as assets/addedwhatif/textures/item/zeni.png.
        for (var item : BuiltInRegistries.f_257033_) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(item);
            if (id.m_135827_().equals(Addedwhatif.MOD_ID)) {
                assertTrue(lang.has("item.addedwhatif." + id.m_135815_()), id.toString());
                JsonObject model = JsonParser.parseString(resource("assets/addedwhatif/models/item/" + id.m_135815_() + ".json")).getAsJsonObject();
                ResourceLocation texture = new ResourceLocation(model.getAsJsonObject("textures").get("layer0").getAsString());
                // The returned text is discarded; the call is made only for its existence
                // assertion.
                resource("assets/" + texture.m_135827_() + "/textures/" + texture.m_135815_() + ".png");
            }
        }
        for (var effect : BuiltInRegistries.f_256974_) {
            ResourceLocation id = BuiltInRegistries.f_256974_.m_7981_(effect);
            // Entries from other namespaces pass through the first half of the condition; only the
            // mod's own effects need a lang key.
            assertTrue(!id.m_135827_().equals(Addedwhatif.MOD_ID) || lang.has("effect.addedwhatif." + id.m_135815_()), id.toString());
        }
        for (String key : KeyMapping.names()) {
            // Only key names under key.addedwhatif. are required to have a translation.
            assertTrue(!key.startsWith("key.addedwhatif.") || lang.has(key), key);
        }
        assertTrue(lang.has("key.categories.addedwhatif"));
        assertTrue(lang.has("entity.minecraft.villager.addedwhatif.strongest"));

        // Captures every quoted addedwhatif:textures/... value in the forms config;
        // "addedwhatif:textures/a.png", for example, yields textures/a.png, which is read as
        // assets/addedwhatif/textures/a.png.
        Matcher hair = Pattern.compile("\"addedwhatif:(textures/[^\"]+)\"")
                .matcher(Files.readString(gameDir.resolve("config/addedwhatif/addedwhatif-dbr-forms.json")));
        int textures = 0;
        for (; hair.find(); textures++) {
            resource("assets/addedwhatif/" + hair.group(1));
        }
        // Requiring at least one match keeps an empty or reshaped forms file from passing with
        // nothing checked.
        assertTrue(textures > 0);
    }
}
