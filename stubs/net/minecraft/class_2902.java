// Stand-in for Minecraft's Heightmap: only its Type.
package net.minecraft;

public final class class_2902 {
    private class_2902() {}

    public enum class_2903 {
        /**
         * Only one value here; Minecraft's Type has several more.
         */
        field_13194 // WORLD_SURFACE_WG
    }
}
