// Stand-in for Minecraft's BiomeCoords.
package net.minecraft;

public final class class_5742 {
    private class_5742() {}

    /** fromBlock */
    public static int method_33100(int block) { return block >> 2; }
}
