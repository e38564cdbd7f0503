/*
 * Starts one shared game and exercises the client's Epic Fight parts: the /awifef and /awifbrows
 * commands, the chest ramp, the combat item, root-bone adoption during a bake, the per-frame
 * render bookkeeping, and the body hooks behind their config gates. Commands go through game.run,
 * which answers 1 when taken and 0 when refused, and the player's last chat line is read back. All
 * tests share the game and its config folder, so toggles such as ramp, graft and the brows
 * settings carry over between them.
 */
package weldebex.addedwhatif.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static weldebex.addedwhatif.Messages.lastMessage;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipFile;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.renderer.GeoArmorRenderer;

import weldebex.addedwhatif.compat.DbrKiArms;
import weldebex.addedwhatif.compat.DbrPose;
import weldebex.addedwhatif.compat.DbrRender;
import weldebex.addedwhatif.compat.DbrVars;
import weldebex.addedwhatif.compat.EpicFightArmorInflate;
import weldebex.addedwhatif.compat.EpicFightGeoArmor;
import weldebex.addedwhatif.config.EpicFightConfig;
import weldebex.addedwhatif.feature.SkinBrows;
import weldebex.addedwhatif.item.CombatItems;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;

import yesman.epicfight.api.client.model.transformer.GeoModelTransformer;
import yesman.epicfight.api.client.model.transformer.GeoModelTransformer.GeoModelPartition;
import yesman.epicfight.api.client.model.transformer.HumanoidModelBaker;
import yesman.epicfight.config.ClientConfig;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client's Epic Fight parts: /awifef, /awifbrows, the chest ramp, the combat item and the render rules. */
class EpicFightArmorCommandTest {
    @TempDir
    static Path gameDir;

    static Main game;

    @BeforeAll
    static void start() {
        game = Main.start(gameDir, null);
    }

    /**
     * Reads the private WEIGHT_ALONG_Y array of the chest transformer by reflection. Its element
     * type is not reachable here, so the length, each element and each element's yClipCoord float
     * are all fetched reflectively, giving the y clip values in index order.
     */
    private static float[] chestRampY() throws Exception {
        Field field = GeoModelTransformer.ChestPartTransformer.class.getDeclaredField("WEIGHT_ALONG_Y");
        field.setAccessible(true);
        Object ramp = field.get(null);
        float[] y = new float[Array.getLength(ramp)];
        for (int i = 0; i < y.length; i++) {
            Field yClip = Array.get(ramp, i).getClass().getDeclaredField("yClipCoord");
            yClip.setAccessible(true);
            y[i] = yClip.getFloat(Array.get(ramp, i));
        }
        return y;
    }

    @Test
    void theRegisteredCombatItemIsMarkedCombatPreferred() {
        game.tick(40);
        assertNotNull(CombatItems.GOKU_COMBAT);
        // The combat-preferred list must hold the registered item and no null entry.
        assertTrue(ClientConfig.combatPreferredItems.contains(CombatItems.GOKU_COMBAT));
        assertFalse(ClientConfig.combatPreferredItems.contains(null));
    }

    @Test
    void theChestRampIsInBlockSpaceAfterTheStartAndRampFalsePutsThePixelsBack() throws Exception {
        // After the start, index 2 is 1.5 in block space. Ramp false puts the pixels back, 1.5 ×
        // 16 = 24.0, and ramp true returns to blocks, where index 0 is 0.75, that is 12 pixels /
        // 16.
        assertEquals(1.5F, chestRampY()[2]);
        assertEquals(1, game.run("awifef ramp false"));
        assertEquals(24.0F, chestRampY()[2]);
        assertEquals(1, game.run("awifef ramp true"));
        assertEquals(0.75F, chestRampY()[0]);
    }

    @Test
    void rebakeDropsTheBakedMeshesAndExportZipsThem() throws Exception {
        // One entry is put straight into the baked map, so export and rebake both count exactly
        // one mesh.
        HumanoidModelBaker.BAKED_MODELS.put(new ResourceLocation("addedwhatif", "gi_chest"), "mesh");
        assertEquals(1, game.run("awifef export"));
        assertTrue(lastMessage(game.player()).startsWith("§e1 baked mesh(es) — exported to"));
        // The zip is written at the game folder's root, with an entry named namespace/path.json
        // for the mesh.
        try (ZipFile zip = new ZipFile(gameDir.resolve("epicfight_custom_armors.zip").toFile())) {
            assertNotNull(zip.getEntry("addedwhatif/gi_chest.json"));
        }
        // Runs after export because rebake empties the baked map, which the last assertion checks.
        assertEquals(1, game.run("awifef rebake"));
        assertEquals("§eRe-baking armour: layer+baker, 1 baked mesh(es) dropped", lastMessage(game.player()));
        assertTrue(HumanoidModelBaker.BAKED_MODELS.isEmpty());
    }

    @Test
    void anUnknownCosmeticIsRefusedAndTheOtherTogglesTakeHold() {
        assertEquals(0, game.run("awifef cosmetic wings false"));
        assertEquals("Unknown cosmetic 'wings' — expected one of [hair, eyebrows, face, halo, tail, earrings]", lastMessage(game.player()));
        // The cosmetic name matches despite the upper case.
        assertEquals(1, game.run("awifef cosmetic HAIR false"));
        assertFalse(DbrRender.cosmeticEnabled(DbrRender.Cosmetic.HAIR));
        assertEquals(1, game.run("awifef layers false"));
        assertFalse(DbrRender.isLayerStanddownEnabled());
        // Zero switches inflation off; 5 is refused with 0, while 2.5 is taken and switches it
        // back on.
        assertEquals(1, game.run("awifef inflate 0"));
        assertFalse(EpicFightArmorInflate.isEnabled());
        assertEquals(0, game.run("awifef inflate 5"));
        assertEquals(1, game.run("awifef inflate 2.5"));
        assertEquals(2.5F, EpicFightArmorInflate.pixels());
        assertTrue(EpicFightArmorInflate.isEnabled());
    }

    @Test
    void browsSettingsPersistAndAFileOfTheWrongTypeLoadsTheDefaults() throws Exception {
        Path file = gameDir.resolve("config/addedwhatif/addedwhatif-brows.json");
        // Both brows changes are in addedwhatif-brows.json by the read-back below; a shade of 0.01
        // is then refused with 0.
        assertEquals(1, game.run("awifbrows true"));
        assertEquals(1, game.run("awifbrows shade 0.5"));
        assertTrue(lastMessage(game.player()).contains("enabled §7= §ftrue"));
        JsonObject saved = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertTrue(saved.get("enabled").getAsBoolean());
        assertEquals(0.5, saved.get("shade").getAsDouble());
        assertEquals(0, game.run("awifbrows shade 0.01"));

        // Here enabled is an object and shade is 3; loading this falls back to disabled and a
        // shade of 1.0.
        Files.writeString(file, "{\"enabled\": {}, \"shade\": 3}");
        SkinBrows.load();
        assertFalse(SkinBrows.isEnabled());
        assertEquals(1.0F, SkinBrows.shade());

        // An erase alpha of 0.6 hides the brows for that player; 0.0 shows them again.
        SkinBrows.noteEraseAlpha(game.player(), 0.6F);
        assertTrue(SkinBrows.hidesBrows(game.player()));
        SkinBrows.noteEraseAlpha(game.player(), 0.0F);
        assertFalse(SkinBrows.hidesBrows(game.player()));
    }

    @Test
    void rootBonesAreAdoptedByTheirLastPartWordOnlyWhenGraftIsOn() {
        // The head bone is claimed by the HEAD partition. The skirt is an unclaimed root whose
        // last name word, leftboot, gets it adopted as LEFT_FEET. Aura, cape_body (which holds the
        // head) and the hidden hidden_chest are not adopted in this test.
        GeoBone head = new GeoBone("armorHead");
        GeoBone skirt = new GeoBone("skirt_leftleg_leftboot");
        skirt.setRotX(0.4F);
        GeoBone aura = new GeoBone("aura");
        GeoBone cape = new GeoBone("cape_body");
        cape.getChildBones().add(head);
        GeoBone hidden = new GeoBone("hidden_chest");
        hidden.setHidden(true);
        GeoArmorRenderer renderer = new GeoArmorRenderer(new BakedGeoModel(List.of(head, skirt, aura, cape, hidden)));
        // The CHEST partition has no bone; each adoptRootBones call drops it, so two calls give a
        // dropped count of 2.
        List<GeoModelPartition> partitions = List.of(new GeoModelPartition(GeoModelTransformer.HEAD, head),
                new GeoModelPartition(GeoModelTransformer.CHEST, null));

        assertEquals(1, game.run("awifef"));
        assertTrue(lastMessage(game.player()).contains("unclaimed root-bone adoption: §cOFF"));
        EpicFightGeoArmor.beginBake(renderer);
        // With graft off, adoption adds nothing and only the head partition comes back.
        assertEquals(List.of(partitions.get(0)), EpicFightGeoArmor.adoptRootBones(partitions));
        EpicFightGeoArmor.endBake();

        assertEquals(1, game.run("awifef graft true"));
        EpicFightGeoArmor.beginBake(renderer);
        List<?> adopted = new ArrayList<>(EpicFightGeoArmor.adoptRootBones(partitions));
        assertEquals(2, adopted.size());
        GeoModelPartition added = (GeoModelPartition) adopted.get(1);
        assertSame(skirt, added.geoBone);
        assertSame(GeoModelTransformer.LEFT_FEET, added.partTransformer);
        // During the bake, the adopted skirt's rotX is zeroed; endBake puts its 0.4 back, so each
        // beginBake needs its endBake.
        assertEquals(0.0F, skirt.getRotX());
        EpicFightGeoArmor.endBake();
        assertEquals(0.4F, skirt.getRotX());
        assertEquals(2, EpicFightGeoArmor.droppedNullPartitions());
    }

    @Test
    void anArmatureCountsAsRenderedWithinOneFrameOnceTheFrameClockRuns() {
        UUID id = game.player().m_20148_();
        EpicFightRenderState.markArmatureRendered(id);
        assertTrue(EpicFightRenderState.armatureRenderedRecently(id));
        // A mark stays recent through one beginFrame and lapses at the second.
        EpicFightRenderState.beginFrame();
        assertTrue(EpicFightRenderState.armatureRenderedRecently(id));
        EpicFightRenderState.beginFrame();
        assertFalse(EpicFightRenderState.armatureRenderedRecently(id));
        EpicFightRenderState.noteDbrDraw("HairModel", true);
        EpicFightRenderState.noteDbrDraw("HairModel", false);
        // Two HairModel draws are noted, one with true and one with false; the report reads 1/2
        // and one counts as suppressed.
        assertEquals("HairModel 1/2", EpicFightRenderState.dbrDrawReport());
        assertEquals(1, EpicFightRenderState.suppressedCount());

        assertTrue(OutlineDepth.enabled());
        OutlineDepth.beginOutlinePass();
        assertFalse(OutlineDepth.inOutlinePass());
        assertTrue(OutlineDepth.enabled());
    }

    @Test
    void theBodyHooksFireBehindTheirConfigGatesAndSayWhyTheyCannotPose() throws Exception {
        LocalPlayer local = game.client().f_91074_;
        Object patch = EpicFightCapabilities.getEntityPatch(local, PlayerPatch.class);
        // With dbr_pose off and ki_arms off, both hooks still record that they fired, but each
        // status starts with OFF.
        Files.writeString(gameDir.resolve("config/addedwhatif/addedwhatif-epicfight.json"),
                "{\"dbr_pose\": {\"enabled\": false, \"ki_arms\": false}}");
        EpicFightConfig.reload();
        // The KI_ATTACK_ANI write of 0.8 must succeed before the hooks are called.
        assertTrue(DbrVars.write("KI_ATTACK_ANI", local, 0.8F));
        DbrKiArms.apply(patch, new Object(), new Object(), 1.0F);
        DbrPose.applyOnEpicFightBody(local, new PoseStack(), 1.0F);
        assertTrue(DbrKiArms.status().startsWith("§cOFF §8(hook fired: yes; not resolved yet;"));
        assertTrue(DbrPose.status().startsWith("§cOFF §8(hook fired: yes; not resolved yet;"));

        // An empty object reloads the defaults. With them, the arms hook reports the
        // ClassNotFoundException for the Pose class, and the pose status no longer says "not
        // resolved yet".
        Files.writeString(gameDir.resolve("config/addedwhatif/addedwhatif-epicfight.json"), "{}");
        EpicFightConfig.reload();
        DbrKiArms.apply(patch, new Object(), new Object(), 1.0F);
        DbrPose.applyOnEpicFightBody(local, new PoseStack(), 1.0F);
        assertTrue(DbrKiArms.status().contains("ClassNotFoundException: yesman.epicfight.api.animation.Pose"));
        assertFalse(DbrPose.status().contains("not resolved yet"));
    }
}
