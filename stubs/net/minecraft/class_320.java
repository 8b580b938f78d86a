// Stand-in for Minecraft's Session: only the player name.
package net.minecraft;

public record class_320(String username) {
    /** getUsername */
    public String method_1676() { return username; }
}
