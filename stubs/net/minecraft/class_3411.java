// Stand-in for Minecraft's OceanRuinStructure: only its biome temperature.
package net.minecraft;

public final class class_3411 {
    private class_3411() {}

    public enum class_3413 {
        field_14532 // WARM
    }
}
