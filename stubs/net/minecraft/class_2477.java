// Stand-in for Minecraft's Language: the few en_us strings the mod and the console show.
package net.minecraft;

import java.util.Map;

public final class class_2477 {
    private static final class_2477 INSTANCE = new class_2477();
    /**
     * Only these keys translate; any other key comes back as itself, where Minecraft's loaded
     * language files cover the full set.
     */
    private static final Map<String, String> EN_US = Map.ofEntries(
            Map.entry("commands.seed.success", "Seed: %s"),
            Map.entry("commands.locate.structure.success", "The nearest %s is at %s (%s blocks away)"),
            Map.entry("biome.minecraft.ocean", "Ocean"),
            Map.entry("biome.minecraft.deep_ocean", "Deep Ocean"),
            Map.entry("biome.minecraft.beach", "Beach"),
            Map.entry("biome.minecraft.plains", "Plains"),
            Map.entry("biome.minecraft.forest", "Forest"),
            Map.entry("biome.minecraft.desert", "Desert"),
            Map.entry("biome.minecraft.savanna", "Savanna"),
            Map.entry("biome.minecraft.jungle", "Jungle"),
            Map.entry("biome.minecraft.swamp", "Swamp"),
            Map.entry("biome.minecraft.taiga", "Taiga"),
            Map.entry("biome.minecraft.snowy_plains", "Snowy Plains"),
            Map.entry("biome.minecraft.meadow", "Meadow"),
            Map.entry("biome.minecraft.nether_wastes", "Nether Wastes"),
            Map.entry("biome.minecraft.soul_sand_valley", "Soul Sand Valley"),
            Map.entry("biome.minecraft.crimson_forest", "Crimson Forest"),
            Map.entry("biome.minecraft.warped_forest", "Warped Forest"),
            Map.entry("biome.minecraft.basalt_deltas", "Basalt Deltas"),
            Map.entry("biome.minecraft.the_end", "The End"),
            Map.entry("biome.minecraft.end_highlands", "End Highlands"),
            Map.entry("biome.minecraft.end_midlands", "End Midlands"),
            Map.entry("biome.minecraft.small_end_islands", "Small End Islands"),
            Map.entry("biome.minecraft.end_barrens", "End Barrens"));

    private class_2477() {}

    /** getInstance */
    public static class_2477 method_10517() { return INSTANCE; }

    /** get(key): the translation, or the key itself when there is none. */
    public String method_4679(String key) { return EN_US.getOrDefault(key, key); }
}
