// Stand-in for Minecraft's BlockState: a block and, for jigsaws and the like, the way it faces.
package net.minecraft;

public record class_2680(class_2248 block, class_2350 facing) {
    /** getBlock */
    public class_2248 method_26204() { return block; }

    /** isAir */
    public boolean method_26215() {
        return block == class_2246.field_10124 || block == class_2246.field_10543 || block == class_2246.field_10243;
    }
}
