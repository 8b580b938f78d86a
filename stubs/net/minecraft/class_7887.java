// Stand-in for Minecraft's BuiltinRegistries: builds the registries the world generation needs
// (biomes, noise settings, the three dimensions with their generators and biome sources).
package net.minecraft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_7887 {
    private class_7887() {}

    /** createWrapperLookup */
    public static class_7225.class_7874 method_46817() {
        // Only the biomes listed below and the overworld, nether and end noise settings are
        // registered. Any other biome or settings key, such as amplified or large biomes, makes
        // getOrThrow throw here, where the game's lookup holds every built-in entry.
        Map<class_5321<class_1959>, class_6880.class_6883<class_1959>> biomes = new HashMap<>();
        List<class_6880<class_1959>> overworld = entries(biomes, class_1972.field_9423, class_1972.field_9446,
                class_1972.field_9434, class_1972.field_9451, class_1972.field_9409, class_1972.field_9424,
                class_1972.field_9449, class_1972.field_9417, class_1972.field_9471, class_1972.field_9420,
                class_1972.field_35117, class_1972.field_34470);
        List<class_6880<class_1959>> nether = entries(biomes, class_1972.field_9461, class_1972.field_22075,
                class_1972.field_22077, class_1972.field_22076, class_1972.field_23859);
        List<class_6880<class_1959>> end = entries(biomes, class_1972.field_9411, class_1972.field_9442,
                class_1972.field_9447, class_1972.field_9457, class_1972.field_9465);

        Map<class_5321<class_5363>, class_6880.class_6883<class_5363>> dimensions = new HashMap<>();
        dimension(dimensions, class_5363.field_25412, new class_2794(new class_1966(overworld, 0x0L, false),
                class_2246.field_10340, -64, 384, false));
        dimension(dimensions, class_5363.field_25413, new class_2794(new class_1966(nether, 0x5EEDL, true),
                class_2246.field_10515, 0, 128, true));
        dimension(dimensions, class_5363.field_25414, new class_2794(new class_1966(end, 0xE4DL, false),
                class_2246.field_10471, 0, 256, false));

        Map<class_5321<class_5284>, class_6880.class_6883<class_5284>> settings = new HashMap<>();
        for (class_5321<class_5284> key : List.of(class_5284.field_26355, class_5284.field_26357, class_5284.field_26358)) {
            settings.put(key, new class_6880.class_6883<>(key, new class_5284()));
        }

        Map<class_5321<?>, class_7225.class_7226<?>> registries = new HashMap<>();
        registries.put(class_7924.field_41236, new class_7225.class_7226<>(biomes));
        registries.put(class_7924.field_41224, new class_7225.class_7226<>(dimensions));
        registries.put(class_7924.field_41243, new class_7225.class_7226<>(settings));
        return new class_7225.class_7874(registries);
    }

    @SafeVarargs
    private static List<class_6880<class_1959>> entries(Map<class_5321<class_1959>, class_6880.class_6883<class_1959>> biomes,
                                                       class_5321<class_1959>... keys) {
        for (class_5321<class_1959> key : keys) biomes.put(key, new class_6880.class_6883<>(key, new class_1959()));
        return java.util.Arrays.stream(keys).<class_6880<class_1959>>map(biomes::get).toList();
    }

    private static void dimension(Map<class_5321<class_5363>, class_6880.class_6883<class_5363>> out,
                                  class_5321<class_5363> key, class_2794 generator) {
        out.put(key, new class_6880.class_6883<>(key, new class_5363(generator)));
    }
}
