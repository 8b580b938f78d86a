// Stand-in for Minecraft's KeyBinding: a key code and a count of presses not yet taken.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    /** Every registered binding; the console presses them by key code. */
    public static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final String translationKey;
    private final int code;
    private final String category;
    private int timesPressed;

    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
        this.category = category;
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

    /** getTranslationKey */
    public String method_1431() { return translationKey; }

    /** getCategory */
    public String method_1423() { return category; }
}
