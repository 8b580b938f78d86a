// Stand-in for Minecraft's JigsawBlock: only getFacing(state).
package net.minecraft;

public final class class_3748 {
    private class_3748() {}

    /** getFacing: the side the jigsaw points to. */
    public static class_2350 method_26378(class_2680 state) { return state.facing(); }
}
