// Stand-in for Minecraft's StructurePlacementData: rotation and the random that picks the palette.
package net.minecraft;

public final class class_3492 {
    private class_2470 rotation = class_2470.field_11467;
    private class_5819 random;

    /** setRotation */
    public class_3492 method_15123(class_2470 rotation) {
        this.rotation = rotation;
        return this;
    }

    /** getRotation */
    public class_2470 method_15113() { return rotation; }

    /** setRandom */
    public class_3492 method_15112(class_5819 random) {
        this.random = random;
        return this;
    }

    /** getRandom(pos): the random set, else one seeded from the position. */
    public class_5819 method_15115(class_2338 pos) {
        if (random != null) return random;
        return class_5819.method_43049(pos == null ? System.nanoTime() : class_3532.method_15389(pos));
    }
}
