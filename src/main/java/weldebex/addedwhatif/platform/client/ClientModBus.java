/*
 * Registers every key mapping queued in KeyBindingHelper with RegisterKeyMappingsEvent. Mappings
 * queued after this event fires are not registered by it.
 */
package weldebex.addedwhatif.platform.client;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class ClientModBus {
    @SubscribeEvent
    public void onRegisterKeys(RegisterKeyMappingsEvent event) {
        for (KeyMapping binding : KeyBindingHelper.pending()) {
            event.register(binding);
        }
    }
}
