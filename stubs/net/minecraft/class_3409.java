// Stand-in for Minecraft's OceanRuinGenerator: only its piece.
package net.minecraft;

public final class class_3409 {
    private class_3409() {}

    public static class class_3410 extends class_3470 {
        public class_3410(class_3485 manager, class_2960 id, class_2338 pos, class_2470 rotation, float integrity,
                          class_3411.class_3413 biomeType, boolean large) {
            // Integrity, biome type and size are ignored here.
            super(manager, id, new class_3492().method_15123(rotation), pos);
        }
    }
}
