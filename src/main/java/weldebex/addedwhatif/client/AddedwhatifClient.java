/*
 * Client-side startup, run once from the common constructor on the physical client. It registers
 * the client bus listeners, then key bindings, client commands and other client features. It also
 * registers one receiver per server packet. Each receiver decodes its payload on the network
 * thread and hands the decoded values to a client-side holder through client.execute, so the
 * holders are only written on the client thread. A per-tick hook then polls keys and refreshes the
 * worn Scouter while a player and world exist. It clears several of the same holders whenever they
 * don't.
 */
package weldebex.addedwhatif.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.BetterLockOnDefaults;
import weldebex.addedwhatif.compat.CuriosClientCompat;
import weldebex.addedwhatif.compat.EpicFightArmorFix;
import weldebex.addedwhatif.compat.EpicFightCombatPreference;
import weldebex.addedwhatif.config.DbzCombatConfig;
import weldebex.addedwhatif.feature.Celestial;
import weldebex.addedwhatif.feature.CustomForms;
import weldebex.addedwhatif.feature.DbzSparking;
import weldebex.addedwhatif.feature.EmpoweredPlayers;
import weldebex.addedwhatif.feature.FormGlowMode;
import weldebex.addedwhatif.feature.FusionOverflow;
import weldebex.addedwhatif.feature.SkinBrows;
import weldebex.addedwhatif.network.DbzPackets;
import weldebex.addedwhatif.network.EpicFightPackets;
import weldebex.addedwhatif.network.FormPackets;
import weldebex.addedwhatif.network.FusionPackets;
import weldebex.addedwhatif.network.PlanetPackets;
import weldebex.addedwhatif.network.PowerPackets;
import weldebex.addedwhatif.platform.client.ClientForgeBus;
import weldebex.addedwhatif.platform.client.ClientModBus;
import weldebex.addedwhatif.platform.event.ClientTickEvents;
import weldebex.addedwhatif.platform.network.ClientPlayNetworking;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Client-only bootstrap, reached via DistExecutor from the common init. */
public final class AddedwhatifClient {
    /**
     * Static-only holder; never instantiated.
     */
    private AddedwhatifClient() {}

    /**
     * Must be called at most once. Every call adds another set of bus listeners, packet receivers
     * and tick hooks.
     */
    public static void init() {
        // Register the client-side bus listeners.
        FMLJavaModLoadingContext.get().getModEventBus().register(new ClientModBus());
        MinecraftForge.EVENT_BUS.register(new ClientForgeBus());

        Addedwhatif.LOGGER.info("[fusion] client init: registering earring receivers + feature");

        // Setup order: the compat tweaks, commands and config loads run before any packet receiver
        // is registered. That way, config-driven state such as DbzCombatConfig is loaded before
        // server packets arrive.
        EpicFightArmorFix.apply();
        BetterLockOnDefaults.apply();
        EpicFightArmorCommand.register();
        FlightCommand.register();
        SkinBrows.load();
        SkinBrowsCommand.register();
        EpicFightCombatPreference.register();
        CustomForms.registerClient();
        CustomFormAuraClient.register();
        ClientStateReset.register();
        UiBaseClient.registerKey();
        DbzCombatConfig.load();
        DbzCommand.register();
        // Key bindings are created here, and DbzCombatClient.pollKeys returns early until this has
        // run.
        DbzCombatClient.registerKeys();
        DbzReleaseLockClient.registerKey();

        // Fields are read in the exact order the server writes them: the boolean flag, then the
        // motion string. Reordering either side corrupts the decode.
        ClientPlayNetworking.registerGlobalReceiver(
                EpicFightPackets.FLIGHT_ANIMATION,
                (client, handler, buf, sender) -> {
                    boolean enabled = buf.readBoolean();
                    String motion = buf.m_130277_();
                    // Only the already-decoded values are captured by the queued task. The buffer
                    // is never touched after the handler returns.
                    client.execute(() -> FlightMotionClient.set(enabled, motion));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FormPackets.GATE_MASTERY,
                (client, handler, buf, sender) -> {
                    Map<String, Double> mastery = FormPackets.readMastery(buf);
                    client.execute(() -> TransformGateClient.set(mastery));
                });
        // Payload is two booleans then a double: unlocked, on, then the chance.
        ClientPlayNetworking.registerGlobalReceiver(
                FormPackets.UI_BASE,
                (client, handler, buf, sender) -> {
                    boolean unlocked = buf.readBoolean();
                    boolean on = buf.readBoolean();
                    double chance = buf.readDouble();
                    client.execute(() -> UiBaseClient.set(unlocked, on, chance));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FormPackets.GLOW_MODE,
                (client, handler, buf, sender) -> {
                    String mode = buf.m_130277_();
                    // The mode string is parsed into FormGlowMode.Mode on the client thread, not
                    // on the network thread.
                    client.execute(() -> FormGlowModeClient.set(FormGlowMode.Mode.parse(mode)));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FormPackets.FORM_SKILLS,
                (client, handler, buf, sender) -> {
                    Map<String, Integer> levels = FormPackets.readLevels(buf);
                    client.execute(() -> FormPurchasesClient.set(levels));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FormPackets.FORM_TAGS,
                (client, handler, buf, sender) -> {
                    Set<String> tags = FormPackets.readTags(buf);
                    client.execute(() -> FormTagsClient.set(tags));
                });
        // Four doubles and booleans read in a fixed order of six fields: spark, capacity,
        // sparking, lockedOut, releaseLocked, releaseHeld. The single packet then feeds three
        // holders in one client-thread task.
        ClientPlayNetworking.registerGlobalReceiver(
                DbzPackets.SPARKING,
                (client, handler, buf, sender) -> {
                    double spark = buf.readDouble();
                    double capacity = buf.readDouble();
                    boolean sparking = buf.readBoolean();
                    boolean lockedOut = buf.readBoolean();
                    boolean releaseLocked = buf.readBoolean();
                    double releaseHeld = buf.readDouble();
                    client.execute(() -> {
                        DbzSparkingClient.set(spark, capacity, sparking, lockedOut);
                        DbzReleaseLockClient.set(releaseLocked, releaseHeld);
                        // Mirror the server's sparking state onto the local player.
                        if (client.f_91074_ != null) {
                            DbzSparking.setClientSparking(client.f_91074_.m_20148_(), sparking);
                        }
                    });
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FusionPackets.FUSED_HOSTS,
                (client, handler, buf, sender) -> {
                    Set<UUID> hosts = FusionPackets.readHosts(buf);
                    // Logged at INFO on every fusion sync packet, from the network thread, before
                    // the holder is updated.
                    Addedwhatif.LOGGER.info("[fusion] client received hosts={}", hosts);
                    client.execute(() -> FusedHostsClient.set(hosts));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FusionPackets.WORN_EARRINGS,
                (client, handler, buf, sender) -> {
                    Map<UUID, Byte> worn = FusionPackets.readWorn(buf);
                    Addedwhatif.LOGGER.info("[fusion] client received worn={}", worn);
                    client.execute(() -> WornEarringsClient.set(worn));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FusionPackets.FUSION_PAIRS,
                (client, handler, buf, sender) -> {
                    Map<UUID, UUID> pairs = FusionPackets.readPairs(buf);
                    Addedwhatif.LOGGER.info("[fusion] client received pairs={}", pairs);
                    client.execute(() -> FusionPairsClient.set(pairs));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                FusionPackets.FUSION_OVERFLOW,
                (client, handler, buf, sender) -> {
                    // FusionOverflow has no separate client holder class. Its client map is
                    // replaced wholesale through setClient.
                    Map<UUID, Float> overflow = FusionPackets.readOverflow(buf);
                    Addedwhatif.LOGGER.info("[fusion] client received overflow={}", overflow);
                    client.execute(() -> FusionOverflow.setClient(overflow));
                });
        ClientPlayNetworking.registerGlobalReceiver(
                PowerPackets.EMPOWERED,
                (client, handler, buf, sender) -> {
                    Map<UUID, Double> empowered = PowerPackets.readEmpowered(buf);
                    Addedwhatif.LOGGER.info("[power] client received empowered={}", empowered);
                    client.execute(() -> EmpoweredPlayers.setClient(empowered));
                });
        // The set of dead planet names replaces Celestial's client copy each time.
        ClientPlayNetworking.registerGlobalReceiver(
                PlanetPackets.DEAD,
                (client, handler, buf, sender) -> {
                    Set<String> dead = PlanetPackets.readDead(buf);
                    client.execute(() -> Celestial.setClientDead(dead));
                });

        // Runs at the end of every client tick, including on menus with no world loaded.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Player player = client.f_91074_;
            // With either the player or the world missing, key polling is skipped entirely. This
            // means no combat key press is sent while no world is loaded.
            if (player == null || client.f_91073_ == null) {
                // Not in a world: clear the per-world client state.
                ScouterSlotClient.set(null);
                DbzCombatClient.clear();
                DbzDashClient.clear();
                DbzReleaseLockClient.clear();
                return;
            }
            UiBaseClient.pollKey();
            FormGlowQuickMenu.tick(client);
            DbzCombatClient.pollKeys();
            // The release-lock key is polled before its tick(player) step runs, so a press in this
            // tick is seen by that step.
            DbzReleaseLockClient.pollKey();
            DbzReleaseLockClient.tick(player);
            // Refresh the worn Scouter every 5 ticks.
            if (player.f_19797_ % 5 == 0) {
                ScouterSlotClient.set(CuriosClientCompat.wornScouter(player));
            }
        });
    }
}
