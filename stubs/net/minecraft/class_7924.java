// Stand-in for Minecraft's RegistryKeys: the registries the mod and the stand-in name.
package net.minecraft;

public final class class_7924 {
    private class_7924() {}

    /** WORLD */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(class_2960.method_60656("dimension"));
    /** DIMENSION */
    public static final class_5321<class_2378<class_5363>> field_41224 = class_5321.method_29180(class_2960.method_60656("dimension"));
    /** BIOME */
    public static final class_5321<class_2378<class_1959>> field_41236 = class_5321.method_29180(class_2960.method_60656("worldgen/biome"));
    /** CHUNK_GENERATOR_SETTINGS */
    public static final class_5321<class_2378<class_5284>> field_41243 = class_5321.method_29180(class_2960.method_60656("worldgen/noise_settings"));
    /** BLOCK */
    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(class_2960.method_60656("block"));
}
