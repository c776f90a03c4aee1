/* Stand-in for the host: random source backed by java.util.Random (seedable for reproducible runs). */
package net.minecraft.util;

import java.util.Random;

public class RandomSource {
    private final Random random;

    private RandomSource(Random random) { this.random = random; }

    public static RandomSource create(long seed) { return new RandomSource(new Random(seed)); }

    public float nextFloat() { return random.nextFloat(); }
    public double nextDouble() { return random.nextDouble(); }
}
