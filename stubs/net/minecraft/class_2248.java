// Stand-in for Minecraft's Block: an id and a default state; every block registers itself by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2248 {
    /** The stand-in's block registry, by id; the console looks blocks up here. */
    public static final Map<class_2960, class_2248> REGISTRY = new LinkedHashMap<>();

    private final class_6880.class_6883<class_2248> entry;
    private final class_2680 defaultState;

    public class_2248(String path) {
        class_2960 id = class_2960.method_60656(path);
        this.entry = new class_6880.class_6883<>(class_5321.method_29179(class_7924.field_41254, id), this);
        this.defaultState = new class_2680(this, class_2350.field_11043);
        // Every construction registers itself here, and a repeated id replaces the earlier block;
        // Minecraft registers blocks through Blocks instead.
        REGISTRY.put(id, this);
    }

    /** getRegistryEntry */
    public class_6880.class_6883<class_2248> method_40142() { return entry; }

    /** getDefaultState */
    public final class_2680 method_9564() { return defaultState; }

    @Override
    public String toString() { return "Block{" + entry.method_40237().method_29177() + "}"; }
}
