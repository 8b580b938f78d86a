// Stand-in for Minecraft's HeightLimitView.
package net.minecraft;

public interface class_5539 {
    /** getHeight */
    int method_31605();

    /** getBottomY */
    int method_31607();

    /** getTopYInclusive */
    default int method_31600() { return method_31607() + method_31605() - 1; }

    /** create(bottomY, height) */
    static class_5539 method_39034(int bottomY, int height) {
        return new class_5539() {
            @Override public int method_31605() { return height; }
            @Override public int method_31607() { return bottomY; }
        };
    }
}
