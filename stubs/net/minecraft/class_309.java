// Stand-in for Minecraft's Keyboard: only the clipboard.
package net.minecraft;

public final class class_309 {
    /**
     * Kept in memory only, never the system clipboard.
     */
    private String clipboard = "";

    /** setClipboard */
    public void method_1455(String text) { clipboard = text; }

    /** getClipboard */
    public String method_1460() { return clipboard; }
}
