// Stand-in for Minecraft's Item: an id; every item registers itself by id.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1792 {
    /** The stand-in's item registry, by id; the console looks items up here. */
    public static final Map<class_2960, class_1792> REGISTRY = new LinkedHashMap<>();

    private final class_2960 id;

    public class_1792(String path) {
        this.id = class_2960.method_60656(path);
        REGISTRY.put(id, this);
    }

    @Override
    public String toString() { return id.toString(); }
}
