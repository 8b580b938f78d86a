// Stand-in for Minecraft's MultiNoiseUtil: its sampler carries the world seed the biome hash reads.
package net.minecraft;

public final class class_6544 {
    private class_6544() {}

    /** MultiNoiseSampler: here, the world seed itself. */
    public record class_6552(long seed) {
    }
}
