// Stand-in for Minecraft's KeyBinding: a key code and a count of presses not yet taken.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    /** Every registered binding; the console presses them by key code. */
    public static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        // The translation key and category are ignored here; Minecraft's binding keeps them.
        this.code = code;
    }

    /** A press of this binding's key. */
    public void press(int keyCode) {
        if (keyCode == code) timesPressed++;
    }

    /** wasPressed: takes one press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }
}
