/*
 * Entry point of the Forge mod. The constructor registers one listener object on the mod event bus
 * and one on the global Forge bus, bootstraps networking, then runs onInitialize. onInitialize
 * calls each registry, feature, config and sound setup step in a fixed order and logs once at the
 * end. Client-only setup runs last, and only on the physical client. The static id helper gives
 * every other class the mod's namespace for resource locations.
 */
package weldebex.addedwhatif;

import weldebex.addedwhatif.client.AddedwhatifClient;
import weldebex.addedwhatif.config.DbrFormsConfig;
import weldebex.addedwhatif.effect.ModEffects;
import weldebex.addedwhatif.entity.ModVillagers;
import weldebex.addedwhatif.feature.CustomFormAura;
import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.DbzCombat;
import weldebex.addedwhatif.feature.EpicFightCompat;
import weldebex.addedwhatif.feature.FlightControl;
import weldebex.addedwhatif.feature.ForgeDataDebug;
import weldebex.addedwhatif.feature.FormGlowMode;
import weldebex.addedwhatif.feature.FormPurchases;
import weldebex.addedwhatif.feature.FormTags;
import weldebex.addedwhatif.feature.FormTransformGate;
import weldebex.addedwhatif.feature.Fusion;
import weldebex.addedwhatif.feature.LimitBreaker;
import weldebex.addedwhatif.feature.NamekTravel;
import weldebex.addedwhatif.feature.PlanetBuster;
import weldebex.addedwhatif.feature.PlanetCollapse;
import weldebex.addedwhatif.feature.PlanetConsequences;
import weldebex.addedwhatif.feature.PlanetErasure;
import weldebex.addedwhatif.feature.SpaceGravity;
import weldebex.addedwhatif.feature.SpaceImmunity;
import weldebex.addedwhatif.feature.SpaceTravel;
import weldebex.addedwhatif.feature.TransformationGlow;
import weldebex.addedwhatif.feature.UiBase;
import weldebex.addedwhatif.feature.UniversalTreePower;
import weldebex.addedwhatif.feature.UniversalTreeTrial;
import weldebex.addedwhatif.feature.VillagerKai;
import weldebex.addedwhatif.item.CombatItems;
import weldebex.addedwhatif.item.PotaraItems;
import weldebex.addedwhatif.item.PowerItems;
import weldebex.addedwhatif.platform.ForgeBus;
import weldebex.addedwhatif.platform.ModBus;
import weldebex.addedwhatif.platform.network.AwifNetwork;
import weldebex.addedwhatif.sound.ModSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(Addedwhatif.MOD_ID)
public class Addedwhatif {
    public static final String MOD_ID = "addedwhatif";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Steps run in this order: bus listeners, networking, common init, client init. Client init
     * therefore sees all common registrations already done.
     */
    public Addedwhatif() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.register(new ModBus());
        MinecraftForge.EVENT_BUS.register(new ForgeBus());
        AwifNetwork.bootstrap();

        onInitialize();

        // The outer lambda returns a method reference. AddedwhatifClient is only resolved when
        // Forge invokes that supplier on the client, so a dedicated server never loads the
        // client-only class.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> AddedwhatifClient::init);
    }

    public void onInitialize() {
        // Registries
        ModEffects.register();
        PotaraItems.register();
        PowerItems.register();
        CombatItems.register();
        ModVillagers.register();

        SpaceImmunity.register();

        // Gameplay features
        SpaceTravel.register();
        NamekTravel.register();
        SpaceGravity.register();
        FlightControl.register();
        PlanetErasure.register();
        PlanetBuster.register();
        PlanetCollapse.register();
        PlanetConsequences.register();
        Fusion.register();
        LimitBreaker.register();
        VillagerKai.register();
        ForgeDataDebug.register();
        EpicFightCompat.register();
        // The forms config is loaded between EpicFightCompat and UniversalTreePower. That keeps it
        // ahead of CustomForms and the other form features registered below.
        DbrFormsConfig.load();
        UniversalTreePower.register();
        TransformationGlow.register();
        FormGlowMode.register();
        UniversalTreeTrial.register();
        CustomForms.register();
        CustomFormAura.register();
        FormPurchases.register();
        FormTags.register();
        FormTransformGate.register();
        UiBase.register();
        DbzCombat.register();

        ModSounds.register();

        // The count is a fixed literal and is not computed from the calls above. It has to be
        // edited by hand when a call is added or removed.
        LOGGER.info("AddedWhatIf initialized: 31 features registered.");
    }

    /**
     * Builds a location in this mod's namespace, for example id("fusion") gives
     * addedwhatif:fusion. The path must use ResourceLocation's allowed characters, or the
     * constructor throws; uppercase letters, for instance, are rejected.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }
}
