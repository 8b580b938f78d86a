// Stand-in for Minecraft's BiomeKeys: the biomes the stand-in generates and the ones the mod names.
package net.minecraft;

public final class class_1972 {
    private class_1972() {}

    public static final class_5321<class_1959> field_9423 = method_8775("ocean");
    public static final class_5321<class_1959> field_9446 = method_8775("deep_ocean");
    public static final class_5321<class_1959> field_9434 = method_8775("beach");
    public static final class_5321<class_1959> field_9451 = method_8775("plains");
    public static final class_5321<class_1959> field_9409 = method_8775("forest");
    public static final class_5321<class_1959> field_9424 = method_8775("desert");
    public static final class_5321<class_1959> field_9449 = method_8775("savanna");
    public static final class_5321<class_1959> field_9417 = method_8775("jungle");
    public static final class_5321<class_1959> field_35118 = method_8775("bamboo_jungle");
    public static final class_5321<class_1959> field_9471 = method_8775("swamp");
    public static final class_5321<class_1959> field_9420 = method_8775("taiga");
    public static final class_5321<class_1959> field_35117 = method_8775("snowy_plains");
    public static final class_5321<class_1959> field_9454 = method_8775("snowy_taiga");
    public static final class_5321<class_1959> field_34472 = method_8775("snowy_slopes");
    public static final class_5321<class_1959> field_34470 = method_8775("meadow");
    public static final class_5321<class_1959> field_34471 = method_8775("grove");
    public static final class_5321<class_1959> field_34474 = method_8775("jagged_peaks");
    public static final class_5321<class_1959> field_35115 = method_8775("frozen_peaks");
    public static final class_5321<class_1959> field_9461 = method_8775("nether_wastes");
    public static final class_5321<class_1959> field_22075 = method_8775("soul_sand_valley");
    public static final class_5321<class_1959> field_22077 = method_8775("crimson_forest");
    public static final class_5321<class_1959> field_22076 = method_8775("warped_forest");
    public static final class_5321<class_1959> field_23859 = method_8775("basalt_deltas");
    public static final class_5321<class_1959> field_9411 = method_8775("the_end");
    public static final class_5321<class_1959> field_9442 = method_8775("end_highlands");
    public static final class_5321<class_1959> field_9447 = method_8775("end_midlands");
    public static final class_5321<class_1959> field_9457 = method_8775("small_end_islands");
    public static final class_5321<class_1959> field_9465 = method_8775("end_barrens");

    /** keyOf */
    private static class_5321<class_1959> method_8775(String id) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60656(id));
    }
}
