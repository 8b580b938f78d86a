// Stand-in for Minecraft's PlainTextContent (a literal string).
package net.minecraft;

public record class_8828(String string) implements class_7417 {
    @Override public String asString() { return string; }
}
