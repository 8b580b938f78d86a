// Stand-in for Minecraft's World: a dimension generated from a seed by the stand-in generator,
// with the blocks put or placed since kept on top.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_1937 {
    /** OVERWORLD */
    public static final class_5321<class_1937> field_25179 = key("overworld");
    /** NETHER */
    public static final class_5321<class_1937> field_25180 = key("the_nether");
    /** END */
    public static final class_5321<class_1937> field_25181 = key("the_end");

    private final class_5321<class_1937> registryKey;
    private final long seed;
    private final class_2794 generator;
    private final class_7138 noise;
    private final Map<class_2338, class_2680> changed;

    public class_1937(class_5321<class_1937> registryKey, long seed, Map<class_2338, class_2680> changed) {
        this.registryKey = registryKey;
        this.seed = seed;
        this.changed = changed;
        class_7225.class_7874 lookup = class_7887.method_46817();
        class_5321<class_5363> options = class_5321.method_29179(class_7924.field_41224, registryKey.method_29177());
        this.generator = lookup.method_46762(class_7924.field_41224).method_46747(options).comp_349().comp_1013();
        class_5321<class_5284> settings = registryKey == field_25180 ? class_5284.field_26357
                : registryKey == field_25181 ? class_5284.field_26358 : class_5284.field_26355;
        this.noise = class_7138.method_41557(lookup, settings, seed);
    }

    private static class_5321<class_1937> key(String id) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60656(id));
    }

    /** getRegistryKey */
    public class_5321<class_1937> method_27983() { return registryKey; }

    /** getBlockState */
    public class_2680 method_8320(class_2338 pos) {
        class_2680 put = changed.get(pos);
        // There is no height limit: outside the build height this reads the generator, whereas
        // Minecraft gives void air.
        return put != null ? put : generator.stateAt(pos.method_10263(), pos.method_10264(), pos.method_10260(), seed);
    }

    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        // Always stores the state and returns true, whereas Minecraft returns false outside the
        // build height or when the state does not change.
        changed.put(pos, state);
        return true;
    }

    /** getBiome */
    public class_6880<class_1959> method_23753(class_2338 pos) {
        return generator.method_12098().method_38109(class_5742.method_33100(pos.method_10263()),
                class_5742.method_33100(pos.method_10264()), class_5742.method_33100(pos.method_10260()), noise.method_42371());
    }

    /** The surface height of a column: the first air above the ground. */
    public int surfaceY(int x, int z) {
        return generator.method_16397(x, z, class_2902.class_2903.field_13194, null, noise);
    }

    /** The blocks changed in each dimension of a world, kept across dimension changes. */
    public static Map<class_2338, class_2680> newChanges() { return new ConcurrentHashMap<>(); }
}
