// Stand-in for Minecraft's PlayerInventory: the hotbar and the selected slot.
package net.minecraft;

import java.util.Arrays;

public final class class_1661 {
    /**
     * Only the 36 main slots exist here, so a later index throws, unlike Minecraft, which answers
     * for equipment slots or gives an empty stack.
     */
    private final class_1799[] main = new class_1799[36];
    private int selectedSlot;

    public class_1661() { Arrays.fill(main, class_1799.field_8037); }

    /** getSelectedSlot */
    public int method_67532() { return selectedSlot; }

    /** setSelectedSlot */
    public void method_61496(int slot) { selectedSlot = slot; }

    /** getStack */
    public class_1799 method_5438(int slot) { return main[slot]; }

    /** setStack */
    public void method_5447(int slot, class_1799 stack) { main[slot] = stack; }
}
