// Stand-in for Minecraft's SimpleStructurePiece: a template, its placement data and position.
package net.minecraft;

public abstract class class_3470 {
    protected final class_3499 field_15433;
    protected final class_3492 field_15434;
    protected final class_2338 field_15432;

    /**
     * Unlike the game, computes no bounding box from the template.
     */
    protected class_3470(class_3485 manager, class_2960 id, class_3492 placementData, class_2338 pos) {
        this.field_15433 = manager.method_15091(id);
        this.field_15434 = placementData;
        this.field_15432 = pos;
    }

    /** getTemplate */
    public class_3499 method_41624() { return field_15433; }

    /** getPos */
    public class_2338 method_41625() { return field_15432; }

    /** getPlacementData */
    public class_3492 method_41626() { return field_15434; }
}
