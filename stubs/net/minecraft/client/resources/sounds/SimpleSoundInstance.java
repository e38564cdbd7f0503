// Stand-in for net.minecraft.client.resources.sounds.SimpleSoundInstance (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

/** One sound to play: the event, its volume and its pitch. Nothing is heard on this machine. */
public class SimpleSoundInstance {
    private final Holder<SoundEvent> sound;
    private final float volume;
    private final float pitch;

    private SimpleSoundInstance(Holder<SoundEvent> sound, float volume, float pitch) {
        this.sound = sound;
        this.volume = volume;
        this.pitch = pitch;
    }

    /** forUI: a quiet, non-positional interface sound. */
    public static SimpleSoundInstance m_263171_(Holder<SoundEvent> sound, float pitch) {
        return new SimpleSoundInstance(sound, 0.25F, pitch);
    }
}
