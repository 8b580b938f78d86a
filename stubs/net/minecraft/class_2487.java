// Stand-in for Minecraft's NbtCompound: string entries only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public final class class_2487 {
    private final Map<String, String> strings = new HashMap<>();

    /** putString */
    public void method_10582(String key, String value) { strings.put(key, value); }

    /** getString(key, fallback) */
    public String method_68564(String key, String fallback) { return strings.getOrDefault(key, fallback); }
}
