// Stand-in for Minecraft's Blocks: the blocks the mod, the stand-in templates and terrain use.
package net.minecraft;

public final class class_2246 {
    private class_2246() {}

    /**
     * Each block here carries only an id and a single default state; Minecraft's blocks also have
     * settings, and many have several states.
     */
    public static final class_2248 field_10124 = new class_2248("air");
    public static final class_2248 field_10543 = new class_2248("cave_air");
    public static final class_2248 field_10243 = new class_2248("void_air");
    public static final class_2248 field_10369 = new class_2248("structure_void");
    public static final class_2248 field_10465 = new class_2248("structure_block");
    public static final class_2248 field_16540 = new class_2248("jigsaw");
    public static final class_2248 field_10382 = new class_2248("water");
    public static final class_2248 field_10164 = new class_2248("lava");
    public static final class_2248 field_10340 = new class_2248("stone");
    public static final class_2248 field_10515 = new class_2248("netherrack");
    public static final class_2248 field_10471 = new class_2248("end_stone");
    public static final class_2248 field_10034 = new class_2248("chest");
    public static final class_2248 field_10181 = new class_2248("furnace");
    public static final class_2248 field_9980 = new class_2248("crafting_table");
    public static final class_2248 field_10092 = new class_2248("magma_block");
    public static final class_2248 field_10174 = new class_2248("sea_lantern");
    public static final class_2248 field_10289 = new class_2248("polished_granite");
    public static final class_2248 field_10361 = new class_2248("cut_sandstone");
    public static final class_2248 field_10552 = new class_2248("chiseled_stone_bricks");
    public static final class_2248 field_10416 = new class_2248("cracked_stone_bricks");
    public static final class_2248 field_9989 = new class_2248("mossy_cobblestone");
    public static final class_2248 field_10056 = new class_2248("stone_bricks");
    public static final class_2248 field_10161 = new class_2248("oak_planks");
    public static final class_2248 field_9975 = new class_2248("spruce_planks");
    public static final class_2248 field_10491 = new class_2248("snow_block");
    public static final class_2248 field_10295 = new class_2248("ice");
    public static final class_2248 field_10446 = new class_2248("white_wool");
    public static final class_2248 field_10566 = new class_2248("dirt");
    public static final class_2248 field_10135 = new class_2248("prismarine");
    public static final class_2248 field_10445 = new class_2248("cobblestone");
    public static final class_2248 field_10033 = new class_2248("glass");
    public static final class_2248 field_10504 = new class_2248("bookshelf");
    public static final class_2248 field_10359 = new class_2248("hay_block");
    public static final class_2248 field_10158 = new class_2248("stone_pressure_plate");
    public static final class_2248 field_10348 = new class_2248("tripwire_hook");
    public static final class_2248 field_10559 = new class_2248("potted_red_mushroom");
}
