// Stand-in for net.minecraft.core.particles.SimpleParticleType (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.core.particles;

/** A particle with no options beyond its kind. */
public class SimpleParticleType implements ParticleOptions {
    private final String name;

    SimpleParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
