// Stand-in for Minecraft's MutableText.
package net.minecraft;

public final class class_5250 implements class_2561 {
    private final class_7417 content;

    class_5250(class_7417 content) { this.content = content; }

    @Override public class_7417 method_10851() { return content; }
    @Override public String getString() { return content.asString(); }
    /**
     * Plain text, unlike Minecraft's debug form.
     */
    @Override public String toString() { return getString(); }
}
