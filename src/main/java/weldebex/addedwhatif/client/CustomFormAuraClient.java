package weldebex.addedwhatif.client;

import weldebex.addedwhatif.feature.CustomFormAura;
import weldebex.addedwhatif.platform.event.ClientTickEvents;

import net.minecraft.world.entity.player.Player;

/** Holds the local player's custom form aura on every client tick while any custom forms exist. */
public final class CustomFormAuraClient {
    private CustomFormAuraClient() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            Player player = client.f_91074_;
            // Skips the hold entirely when no custom forms are configured, or outside a world.
            if (player == null || !CustomFormAura.anyForms()) return;
            CustomFormAura.hold(player);
        });
    }
}
