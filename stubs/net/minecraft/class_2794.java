// Stand-in for Minecraft's ChunkGenerator: a simple height function per dimension and seed.
// Overworld and end: solid below the surface, air above. Nether: solid up to its generation
// height with one open cave per column.
package net.minecraft;

public class class_2794 {
    private final class_1966 biomeSource;
    private final class_2248 fill;
    private final int minY;
    private final int height;
    private final boolean caves;

    public class_2794(class_1966 biomeSource, class_2248 fill, int minY, int height, boolean caves) {
        this.biomeSource = biomeSource;
        this.fill = fill;
        this.minY = minY;
        this.height = height;
        this.caves = caves;
    }

    /** getBiomeSource */
    public class_1966 method_12098() { return biomeSource; }

    /** getMinimumY */
    public int method_33730() { return minY; }

    /** getWorldHeight */
    public int method_12104() { return height; }

    /** getHeight: the first air block above the ground of the column. */
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noise) {
        // The heightmap type and world are ignored here; in Minecraft the heightmap type decides
        // which blocks count as the surface.
        return caves ? minY + height : surface(x, z, noise.seed());
    }

    /** getColumnSample */
    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noise) {
        class_2680[] states = new class_2680[world.method_31605()];
        for (int i = 0; i < states.length; i++) states[i] = stateAt(x, world.method_31607() + i, z, noise.seed());
        return new class_4966(world.method_31607(), states);
    }

    /** The generated block at a position, for a world of this seed. */
    public class_2680 stateAt(int x, int y, int z, long seed) {
        if (y < minY || y >= minY + height) return class_2246.field_10124.method_9564();
        if (caves) {
            int top = 40 + (int) Math.floorMod(class_1966.mix(seed + (x >> 2) * 31L + (z >> 2) * 1_000_003L), 24L);
            return y >= 32 && y < top ? class_2246.field_10543.method_9564() : fill.method_9564();
        }
        return y < surface(x, z, seed) ? fill.method_9564() : class_2246.field_10124.method_9564();
    }

    private int surface(int x, int z, long seed) {
        int base = minY < 0 ? 64 : 56;
        return base + (int) Math.floorMod(class_1966.mix(seed ^ ((x >> 4) * 0x9E3779B97F4A7C15L) ^ ((z >> 4) * 0xC2B2AE3D27D4EB4FL)), 6L);
    }
}
