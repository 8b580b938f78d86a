// Stand-in for Minecraft's BiomeSource. Biomes come from a cheap hash of the whole 64-bit world
// seed (read from the sampler) and coarse cells of a few hundred blocks; in layered dimensions
// (the nether) the cells are stacked in height too.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class class_1966 {
    /** Cell edge, in biome quarts (4 blocks): 64 quarts = 256 blocks. */
    private static final int CELL_QUARTS = 64;
    /** Cell height in layered dimensions, in quarts: 16 quarts = 64 blocks. */
    private static final int LAYER_QUARTS = 16;

    private final List<class_6880<class_1959>> biomes;
    private final long salt;
    private final boolean layered;

    public class_1966(List<class_6880<class_1959>> biomes, long salt, boolean layered) {
        this.biomes = List.copyOf(biomes);
        this.salt = salt;
        this.layered = layered;
    }

    /** getBiomes: every biome this source can give. */
    public Set<class_6880<class_1959>> method_28443() { return new LinkedHashSet<>(biomes); }

    /** getBiome(x, y, z, sampler), all in biome quarts. */
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.class_6552 sampler) {
        long cx = Math.floorDiv(x, CELL_QUARTS);
        long cz = Math.floorDiv(z, CELL_QUARTS);
        long cy = layered ? Math.floorDiv(y, LAYER_QUARTS) : 0;
        long h = mix(sampler.seed() ^ salt) + cx * 0x9E3779B97F4A7C15L + cz * 0xC2B2AE3D27D4EB4FL + cy * 0x165667B19E3779F9L;
        return biomes.get((int) Math.floorMod(mix(h), (long) biomes.size()));
    }

    /** A 64-bit finaliser: every bit of the input reaches every bit of the output. */
    static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }
}
