// Stand-in for Minecraft's Element (a part of a screen that can take focus).
package net.minecraft;

public interface class_364 {
    /** setFocused */
    void method_25365(boolean focused);

    /** isFocused */
    boolean method_25370();
}
