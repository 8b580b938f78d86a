// Stand-in for Minecraft's ClickableWidget: position, size, label and the active flag.
package net.minecraft;

public abstract class class_339 implements class_364 {
    /** active */
    public boolean field_22763 = true;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private class_2561 message;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** setMessage */
    public void method_25355(class_2561 message) { this.message = message; }

    /** getMessage */
    public class_2561 method_25369() { return message; }

    @Override public void method_25365(boolean focused) { this.focused = focused; }
    @Override public boolean method_25370() { return focused; }

    @Override
    public String toString() {
        return (this instanceof class_342 ? "field" : "button") + " '" + message.getString().replaceAll("§.", "") + "' x=" + x + " y=" + y
                + " w=" + width + " h=" + height + (field_22763 ? "" : " inactive");
    }
}
