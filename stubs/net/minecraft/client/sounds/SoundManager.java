// Stand-in for net.minecraft.client.sounds.SoundManager (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays sounds; there is no audio here, so playing does nothing. */
public class SoundManager {
    public void m_120367_(SimpleSoundInstance sound) {
    }
}
