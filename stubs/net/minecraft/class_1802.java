// Stand-in for Minecraft's Items: the few the console can hand the player.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = new class_1792("air");
    /** COMPASS */
    public static final class_1792 field_8251 = new class_1792("compass");
    public static final class_1792 field_8600 = new class_1792("stick");
}
