// Stand-in for net.minecraftforge.client.event.RegisterKeyMappingsEvent (Minecraft Forge 1.20.1), written from this mod's calls.
package net.minecraftforge.client.event;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the mod bus once; listeners add their key mappings to the options screen. */
public class RegisterKeyMappingsEvent extends Event {
    private final Options options;

    public RegisterKeyMappingsEvent(Options options) {
        this.options = options;
    }

    /** Adds the mapping to the options' list. */
    public void register(KeyMapping key) {
        KeyMapping[] mappings = Arrays.copyOf(options.f_92059_, options.f_92059_.length + 1);
        mappings[mappings.length - 1] = key;
        options.f_92059_ = mappings;
    }
}
