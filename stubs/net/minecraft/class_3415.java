// Stand-in for Minecraft's ShipwreckGenerator: only its piece.
package net.minecraft;

public final class class_3415 {
    private class_3415() {}

    public static class class_3416 extends class_3470 {
        public class_3416(class_3485 manager, class_2960 id, class_2338 pos, class_2470 rotation, boolean grounded) {
            // The grounded flag is ignored here.
            super(manager, id, new class_3492().method_15123(rotation), pos);
        }
    }
}
