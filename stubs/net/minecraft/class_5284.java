// Stand-in for Minecraft's ChunkGeneratorSettings: only the keys of the three dimensions' settings.
package net.minecraft;

public final class class_5284 {
    public static final class_5321<class_5284> field_26355 = key("overworld");
    public static final class_5321<class_5284> field_26357 = key("nether");
    public static final class_5321<class_5284> field_26358 = key("end");

    private static class_5321<class_5284> key(String id) {
        return class_5321.method_29179(class_7924.field_41243, class_2960.method_60656(id));
    }
}
