/*
 * Holds the sightings and biome samples the crack works from, in two lists behind the class lock.
 * Readers get immutable copies, so what they iterate does not change when items are added later.
 * AutoSpotter adds to both lists, and forgetProgress also clears the solver's memory.
 */
package name.modid.client.crack;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** What the crack works from: the structures seen and the biome samples taken. Kept in memory. */
@Environment(EnvType.CLIENT)
public final class CrackData {
    private static final List<Sighting> SIGHTINGS = new ArrayList<>();
    private static final List<WorldSeedLifter.BiomeSample> BIOMES = new ArrayList<>();

    private CrackData() {}

    public static synchronized List<Sighting> sightings() { return List.copyOf(SIGHTINGS); }

    public static synchronized List<WorldSeedLifter.BiomeSample> biomes() { return List.copyOf(BIOMES); }

    /** Adds a sighting; false when it is already held. */
    public static synchronized boolean add(Sighting sighting) {
        // Sightings are compared with equals, so the same sighting is never stored twice; the
        // check walks the whole list.
        if (SIGHTINGS.contains(sighting)) return false;
        return SIGHTINGS.add(sighting);
    }

    /**
     * Biome samples are not checked for duplicates.
     */
    public static synchronized void addBiome(WorldSeedLifter.BiomeSample sample) { BIOMES.add(sample); }

    public static synchronized void remove(int index) {
        // An index outside the list is ignored rather than throwing.
        if (index >= 0 && index < SIGHTINGS.size()) SIGHTINGS.remove(index);
    }

    /** Drops the sightings and the biome samples. */
    public static synchronized void clear() {
        SIGHTINGS.clear();
        BIOMES.clear();
    }

    /** Drops the sightings, the samples and the solver's memory; returns how many sightings went. */
    public static synchronized int forgetProgress() {
        int forgotten = SIGHTINGS.size();
        clear();
        SeedCrackSolver.forget();
        return forgotten;
    }

    /** The seed bits the sightings pin down: log2(range²) each, 48 at most. */
    public static synchronized double bitsGathered() {
        double bits = 0;
        // Each sighting adds log2 of its range squared; for example, a village's range of 26 adds
        // about 9.4 bits. The total is capped at 48.
        for (Sighting s : SIGHTINGS) bits += 2 * Math.log(s.kind().range()) / Math.log(2);
        return Math.min(48, bits);
    }
}
