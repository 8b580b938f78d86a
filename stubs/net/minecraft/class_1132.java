// Stand-in for Minecraft's IntegratedServer: the singleplayer world's overworld.
package net.minecraft;

public final class class_1132 {
    private final class_3218 overworld;

    public class_1132(long seed) { this.overworld = new class_3218(seed); }

    /** getOverworld */
    public class_3218 method_30002() { return overworld; }
}
