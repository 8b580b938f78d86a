// Stand-in for Minecraft's TextFieldWidget: text, a length limit and a changed listener.
package net.minecraft;

import java.util.function.Consumer;

/**
 * The placeholder and cursor calls do nothing here; Minecraft draws the placeholder while the
 * field is empty and moves the cursor.
 */
public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;

    public class_342(class_327 renderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** setMaxLength */
    public void method_1880(int maxLength) { this.maxLength = maxLength; }

    /** setText */
    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) changedListener.accept(this.text);
    }

    /** write: typed text, added at the end. */
    public void method_1867(String typed) { method_1852(text + typed); }

    /** setPlaceholder */
    public void method_47404(class_2561 placeholder) {
    }

    /** setChangedListener */
    public void method_1863(Consumer<String> listener) { this.changedListener = listener; }

    /** setCursorToEnd */
    public void method_1872(boolean shiftKeyPressed) {
    }

    @Override
    public String toString() { return super.toString() + " text='" + text + "'"; }
}
