// Stand-in for net.minecraft.sounds.SoundEvent (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by id; playing it is the client's business. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** A sound heard at the usual distance, scaled by its volume. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
