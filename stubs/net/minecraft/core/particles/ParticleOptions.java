// Stand-in for net.minecraft.core.particles.ParticleOptions (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core.particles;

/** What a particle to send is. */
public interface ParticleOptions {
}
