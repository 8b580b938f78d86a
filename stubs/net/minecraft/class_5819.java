// Stand-in for Minecraft's Random: create(seed) is the same 48-bit LCG as java.util.Random.
package net.minecraft;

public final class class_5819 {
    private final java.util.Random random;

    private class_5819(long seed) { this.random = new java.util.Random(seed); }

    /** create(long) */
    public static class_5819 method_43049(long seed) { return new class_5819(seed); }

    /** nextInt(int) */
    public int method_43048(int bound) { return random.nextInt(bound); }
}
