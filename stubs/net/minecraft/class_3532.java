// Stand-in for Minecraft's MathHelper: the two helpers the mod calls.
package net.minecraft;

import java.util.stream.IntStream;

public final class class_3532 {
    private class_3532() {}

    /** hashCode(Vec3i): the per-position seed the game uses for positional randoms. */
    public static long method_15389(class_2382 v) {
        long l = (long) (v.method_10263() * 3129871) ^ (long) v.method_10260() * 116129781L ^ (long) v.method_10264();
        l = l * l * 42317861L + l * 11L;
        return l >> 16;
    }

    /**
     * stream(seed, lowerBound, upperBound, step): the values from {@code seed} outwards, one step
     * up then one down, within [lowerBound, upperBound).
     */
    public static IntStream method_42117(int seed, int lowerBound, int upperBound, int step) {
        int start = Math.max(lowerBound, Math.min(upperBound - 1, seed));
        IntStream.Builder out = IntStream.builder();
        out.add(start);
        for (int k = 1; start + k * step < upperBound || start - k * step >= lowerBound; k++) {
            if (start + k * step < upperBound) out.add(start + k * step);
            if (start - k * step >= lowerBound) out.add(start - k * step);
        }
        return out.build();
    }
}
