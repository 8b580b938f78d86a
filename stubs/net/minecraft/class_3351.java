// Stand-in for Minecraft's IglooGenerator: only its piece.
package net.minecraft;

public final class class_3351 {
    private class_3351() {}

    public static class class_3352 extends class_3470 {
        public class_3352(class_3485 manager, class_2960 id, class_2338 pos, class_2470 rotation, int yOffset) {
            // Raises the position by yOffset only, unlike the game, which lowers it by yOffset and
            // adds an offset for each template.
            super(manager, id, new class_3492().method_15123(rotation), pos.method_10069(0, yOffset, 0));
        }
    }
}
