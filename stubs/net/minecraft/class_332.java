// Stand-in for Minecraft's DrawContext: records the text drawn, so the console can print it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_332 {
    /** Each line drawn: "x,y: text", formatting codes left out. */
    public final List<String> drawn = new ArrayList<>();

    /** drawCenteredTextWithShadow */
    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        // Only recorded, never rendered; fill records nothing.
        drawn.add(centerX + "," + y + ": " + text.getString().replaceAll("§.", ""));
    }

    /** fill */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }
}
