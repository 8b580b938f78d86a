/*
 * Plain settings object that Gson fills from vein-sim.json and writes back to it; its public
 * fields are the stored keys.
 */
package name.modid.client.config;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The settings kept in {@code vein-sim.json}. */
@Environment(EnvType.CLIENT)
public final class VeinSimConfig {
    /** The radii the biome screen steps through, ascending. */
    public static final int[] BIOME_RADIUS_PRESETS = {800, 1600, 3200, 6400, 12800};

    /** The seed of the world being played; 0 when unknown. */
    public long worldSeed = 0L;

    /** Seeds learned per server, by {@link name.modid.client.WorldKey#current()}. */
    public Map<String, Long> serverSeeds = new HashMap<>();

    /** How far the biome screen searches, in blocks. */
    public int biomeRadiusBlocks = 6400;

    /** The radius, kept within the presets' range. */
    public int clampedBiomeRadius() {
        // Clamps the radius into 800..12800, so 100 becomes 800 and 20000 becomes 12800. This
        // relies on the first and last presets being the smallest and largest.
        return Math.max(BIOME_RADIUS_PRESETS[0],
                Math.min(BIOME_RADIUS_PRESETS[BIOME_RADIUS_PRESETS.length - 1], biomeRadiusBlocks));
    }
}
