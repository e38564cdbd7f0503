// Stand-in for net.minecraft.util.RandomSource (Minecraft 1.20.1), written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers; the ones made here draw from java.util.Random. */
public interface RandomSource {
    /** create(): a new source with a seed of its own. */
    static RandomSource m_216327_() {
        Random random = new Random();
        return new RandomSource() {
            @Override
            public double m_188500_() {
                return random.nextDouble();
            }

            @Override
            public float m_188501_() {
                return random.nextFloat();
            }

            @Override
            public int m_188503_(int bound) {
                return random.nextInt(bound);
            }
        };
    }

    /** nextDouble(), in [0, 1) */
    double m_188500_();

    /** nextFloat(), in [0, 1) */
    float m_188501_();

    /** nextInt(bound), in [0, bound) */
    int m_188503_(int bound);
}
