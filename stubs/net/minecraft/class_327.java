// Stand-in for Minecraft's TextRenderer: a fixed six pixels a character, formatting codes left out.
package net.minecraft;

public final class class_327 {
    /** getWidth */
    public int method_1727(String text) { return text.replaceAll("§.", "").length() * 6; }
}
