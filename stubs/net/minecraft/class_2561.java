// Stand-in for Minecraft's Text: content only, no style.
package net.minecraft;

public interface class_2561 {
    /** getContent */
    class_7417 method_10851();

    /** The text as the player reads it, formatting codes included. */
    String getString();

    /** literal */
    static class_5250 method_43470(String string) { return new class_5250(new class_8828(string)); }

    /** translatable */
    static class_5250 method_43471(String key) { return new class_5250(new class_2588(key, new Object[0])); }

    /** translatable(key, args) */
    static class_5250 method_43469(String key, Object... args) { return new class_5250(new class_2588(key, args)); }
}
