// Stand-in for Minecraft's GameOptions: only the GUI scale, the player's own being 2.
package net.minecraft;

public final class class_315 {
    /**
     * Starts at 2 here; Minecraft's default is 0, meaning automatic.
     */
    private final class_7172<Integer> guiScale = new class_7172<>(2);

    /** getGuiScale */
    public class_7172<Integer> method_42474() { return guiScale; }
}
