/*
 * Clears every per-world client cache: fusion, forms, power, planet, flight, render and Curios
 * state. It runs both when the connection drops and when a new one joins. Running on both events
 * covers a join that follows without a clean disconnect. Each reset ends with one log line naming
 * the event that caused it.
 */
package weldebex.addedwhatif.client;

import weldebex.addedwhatif.Addedwhatif;
import weldebex.addedwhatif.compat.CuriosWorn;
import weldebex.addedwhatif.compat.DbrRender;
import weldebex.addedwhatif.compat.EpicFight;
import weldebex.addedwhatif.feature.Celestial;
import weldebex.addedwhatif.feature.EmpoweredPlayers;
import weldebex.addedwhatif.feature.FormTransformGate;
import weldebex.addedwhatif.feature.FusionOverflow;
import weldebex.addedwhatif.platform.event.ClientPlayConnectionEvents;

/**
 * Drops every per-world client cache on disconnect and again on join, so stale entries can never
 * carry over into the next session.
 */
public final class ClientStateReset {
    private ClientStateReset() {}

    public static void register() {
        // Both events share one reset path. Any cache added later must be cleared in reset to be
        // covered by both.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset("disconnect"));
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> reset("join"));
    }

    /**
     * The why argument is only used in the log message.
     */
    private static void reset(String why) {
        WornEarringsClient.clear();
        FormPurchasesClient.clear();
        FormTagsClient.clear();
        UiBaseClient.clear();
        FormGlowModeClient.clear();
        FormTransformGate.clearTellCooldown();
        TransformGateClient.clear();
        FusedHostsClient.clear();
        FusionPairsClient.clear();
        // FusionOverflow is reset by installing an empty immutable map, since it offers no clear
        // method.
        FusionOverflow.setClient(java.util.Map.of());
        ScouterSlotClient.clear();
        EmpoweredPlayers.clearClient();
        Celestial.clearClient();
        FlightMotionClient.clear();
        DbrRender.resetPerWorldCaches();
        EpicFight.clearJointCache();
        EpicFightRenderState.clear();
        CuriosWorn.clearCache();
        Addedwhatif.LOGGER.info("[client] per-world state reset on {}", why);
    }
}
