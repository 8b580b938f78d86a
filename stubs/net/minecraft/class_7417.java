// Stand-in for Minecraft's TextContent.
package net.minecraft;

public interface class_7417 {
    /** The content as plain text. */
    String asString();
}
