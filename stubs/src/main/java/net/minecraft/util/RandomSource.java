// Stand-in for the host (Minecraft 1.20.1): a seeded random source (a 48-bit linear congruential generator).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216335_(long seed) {
        Random random = new Random(seed);
        return random::nextDouble;
    }

    /** nextDouble in [0, 1). */
    double m_188500_();
}
