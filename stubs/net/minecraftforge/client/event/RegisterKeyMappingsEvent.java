// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once; listeners add their key mappings to the options screen. */
public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> registered = new ArrayList<>();

    public void register(KeyMapping key) {
        registered.add(key);
    }

    public List<KeyMapping> getRegistered() {
        return registered;
    }
}
