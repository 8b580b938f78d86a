// Stand-in for Minecraft's Screen: its widgets, size and text renderer; nothing is drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    /** width */
    public int field_22789;
    /** height */
    public int field_22790;
    /** textRenderer */
    protected class_327 field_22793;
    protected class_310 field_22787;
    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private class_364 focused;

    protected class_437(class_2561 title) { this.title = title; }

    /** getTitle */
    public class_2561 method_25440() { return title; }

    /** init(client, width, height): sizes the screen and builds its widgets anew. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** init */
    protected void method_25426() {
    }

    /** addDrawableChild */
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }

    /** clearChildren */
    protected void method_37067() {
        children.clear();
        focused = null;
    }

    /** children */
    public List<class_364> method_25396() { return children; }

    /** setFocused */
    public void method_25395(class_364 element) { this.focused = element; }

    /** getFocused */
    public class_364 method_25399() { return focused; }

    /** mouseScrolled */
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) { return false; }

    /** render */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** close */
    public void method_25419() { field_22787.method_1507(null); }

    /** shouldPause */
    public boolean method_25421() { return true; }
}
