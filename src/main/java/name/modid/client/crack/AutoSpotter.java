/*
 * Scans the blocks near the player for structure markers, turns each match into a start chunk, and
 * feeds new sightings and periodic biome samples to CrackData. It only runs while the seed is
 * unknown or a detection test is running. tick takes biome samples on every tick, scans every 20
 * ticks, and starts an automatic crack once enough sightings exist. resolve matches one block
 * against a fixed signature or a template shape, and scan sweeps a 5×5-chunk box around the
 * player, keeping one match per start chunk. The static sets remember past results until reset
 * clears them.
 */
package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.modid.client.config.ConfigManager;
import name.modid.client.structure.StructureFinder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/**
 * Recognises structures from their blocks. While the seed is unknown (or a detection test runs)
 * it looks through the chunks around the player for the blocks that point at a structure, turns
 * each into the structure's start chunk, records new sightings and biome samples, and starts an
 * automatic crack once the sightings have grown enough.
 */
@Environment(EnvType.CLIENT)
public final class AutoSpotter {
    private AutoSpotter() {}

    /** The block at a position. */
    @Environment(EnvType.CLIENT)
    @FunctionalInterface
    public interface Ground {
        class_2248 blockAt(int x, int y, int z);
    }

    /** A structure recognised: its start chunk, the shape it matched (null for fixed layouts) and the share of it standing. */
    @Environment(EnvType.CLIENT)
    public record Match(Sighting sighting, TemplateShapes.Shape shape, double fit) {}

    /** The share of a shape's blocks that must stand; a structure with 15% of it gone still passes. */
    private static final double MIN_FIT = 0.7;

    /**
     * Fixed-layout kinds, recognised by one block whose own chunk is the start chunk: the stone
     * pressure plate of the pyramid's hidden room, the temple's tripwire hook, the hut's potted
     * red mushroom.
     */
    private static final Map<CrackKind, class_2248> SIGNATURES = Map.of(
            CrackKind.DESERT_PYRAMID, class_2246.field_10158,
            CrackKind.JUNGLE_TEMPLE, class_2246.field_10348,
            CrackKind.SWAMP_HUT, class_2246.field_10559);

    /** Chunks around the player's own that are looked through. */
    private static final int SCAN_CHUNKS = 2;
    /**
     * The scan covers from 48 blocks below the player's block to 24 above it, 73 layers in all.
     */
    private static final int SCAN_BELOW = 48;
    private static final int SCAN_ABOVE = 24;
    /**
     * At the normal 20 ticks per second, this scans about once a second.
     */
    private static final int SCAN_EVERY_TICKS = 20;
    /** Blocks travelled between two biome samples. */
    static final int SAMPLE_EVERY_BLOCKS = 256;

    /**
     * Every sighting already handled, so a structure found again by later scans is not counted or
     * announced twice.
     */
    private static final Set<Sighting> seen = new HashSet<>();
    /**
     * Block positions that already resolved to a structure; scan skips them, so a known
     * structure's blocks are not matched again on each pass.
     */
    private static final Set<class_2338> matched = new HashSet<>();
    /**
     * Where the last biome sample was taken, or null before the first; the distance to the next
     * sample is measured from here.
     */
    private static class_2338 lastSample;
    /**
     * The number of sightings when the last automatic crack started; a new attempt waits until
     * there are more than this, unless a retry applies.
     */
    private static int attemptedAt;
    /** The biome samples there were when the last attempt started. */
    private static int sampledAt;
    /**
     * Counts only the ticks that get past the early returns in tick, so the 20-tick scan cycle
     * pauses whenever spotting is inactive.
     */
    private static int ticks;

    /** Forgets what was scanned and counted. */
    public static void reset() {
        seen.clear();
        matched.clear();
        lastSample = null;
        attemptedAt = 0;
        sampledAt = 0;
    }

    /**
     * The structure of {@code kind} that {@code entry} at {@code hit} belongs to: for each shape
     * holding the block, each place of it gives an origin; origins whose palette fits and whose
     * chunk can hold a start are scored by how much of the shape the ground holds. The best above
     * {@link #MIN_FIT}, or null.
     */
    public static Match resolve(CrackKind kind, class_2338 hit, class_2248 entry, Ground ground) {
        // Fixed-layout kinds skip shape matching: the hit must be the signature block itself, and
        // its own chunk is the start. For example, a plate at x = 37 lies in chunk 37 >> 4 = 2,
        // and x = -1 gives chunk -1 because the shift rounds down.
        class_2248 signature = SIGNATURES.get(kind);
        if (signature != null) {
            Sighting s = new Sighting(kind, hit.method_10263() >> 4, hit.method_10260() >> 4);
            return entry == signature && s.plausible() ? new Match(s, null, 1.0) : null;
        }
        Match best = null;
        for (TemplateShapes.Shape shape : TemplateShapes.shapes(kind)) {
            List<class_2338> places = shape.byBlock().get(entry);
            if (places == null) continue;
            for (class_2338 place : places) {
                // The hit block sits at place within the shape, so subtracting place gives the
                // shape's origin. For example, a hit at (100,64,50) with place (3,1,2) gives
                // origin (97,63,48).
                class_2338 origin = hit.method_10059(place);
                if (!shape.fitsPaletteAt(origin)) continue;
                Sighting s = new Sighting(kind, origin.method_10263() >> 4, origin.method_10260() >> 4);
                // Origins whose chunk cannot be a start under the kind's placement are dropped
                // before any blocks are read.
                if (!s.plausible()) continue;
                // A block counts as standing only if it is exactly the shape's block at that
                // offset. The fit is the share standing, so 35 of 50 gives 0.7, which just passes.
                int standing = 0;
                for (int i = 0; i < shape.size(); i++) {
                    class_2338 p = shape.offsets().get(i);
                    if (ground.blockAt(origin.method_10263() + p.method_10263(), origin.method_10264() + p.method_10264(),
                            origin.method_10260() + p.method_10260()) == shape.blocks().get(i)) standing++;
                }
                double fit = (double) standing / shape.size();
                // Only a strictly higher fit replaces the best match, so on a tie the first shape
                // and place tried are kept.
                if (fit >= MIN_FIT && (best == null || fit > best.fit())) best = new Match(s, shape, fit);
            }
        }
        return best;
    }

    /**
     * Every structure of these kinds found from the blocks in the chunks around {@code center}.
     * Blocks in {@code skip} are passed over; the ones that resolve are added to it.
     */
    static List<Match> scan(class_1937 world, class_2338 center, Collection<CrackKind> kinds, Set<class_2338> skip) {
        // Turns each kind's set of blocks into a map from block to kinds, so each scanned block
        // needs one lookup; a block shared by several kinds lists all of them.
        Map<class_2248, List<CrackKind>> wanted = new HashMap<>();
        for (CrackKind kind : kinds) {
            for (class_2248 block : entries(kind)) wanted.computeIfAbsent(block, b -> new ArrayList<>()).add(kind);
        }
        List<Match> found = new ArrayList<>();
        // When no kind has any block to look for, nothing is read from the world.
        if (wanted.isEmpty()) return found;
        Ground ground = (x, y, z) -> world.method_8320(new class_2338(x, y, z)).method_26204();
        // The bounds snap to chunk edges: from chunk c − 2 up to, but not including, c + 3, which
        // is 5×5 chunks. For example, a player at x = 40 is in chunk 2, giving x from 0 up to 80.
        int x0 = ((center.method_10263() >> 4) - SCAN_CHUNKS) << 4, x1 = ((center.method_10263() >> 4) + SCAN_CHUNKS + 1) << 4;
        int z0 = ((center.method_10260() >> 4) - SCAN_CHUNKS) << 4, z1 = ((center.method_10260() >> 4) + SCAN_CHUNKS + 1) << 4;
        // One scan reads 80 × 80 × 73 = 467,200 block states.
        for (int x = x0; x < x1; x++) {
            for (int z = z0; z < z1; z++) {
                for (int y = center.method_10264() - SCAN_BELOW; y <= center.method_10264() + SCAN_ABOVE; y++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_2248 block = world.method_8320(pos).method_26204();
                    List<CrackKind> candidates = wanted.get(block);
                    if (candidates == null || skip.contains(pos)) continue;
                    for (CrackKind kind : candidates) {
                        Match match = resolve(kind, pos, block, ground);
                        if (match == null) continue;
                        // The position is remembered as soon as any kind resolves it, so later
                        // scans skip it even for other kinds.
                        skip.add(pos);
                        // Many blocks of one structure resolve to the same start chunk; only the
                        // first match for each sighting is kept.
                        if (found.stream().noneMatch(m -> m.sighting().equals(match.sighting()))) found.add(match);
                    }
                }
            }
        }
        return found;
    }

    /** The blocks a kind is looked for by. */
    private static Set<class_2248> entries(CrackKind kind) {
        class_2248 signature = SIGNATURES.get(kind);
        // Fixed-layout kinds are looked for by their one signature block.
        if (signature != null) return Set.of(signature);
        // Asking for the shapes starts their build, which needs the finder's templates.
        if (StructureFinder.isReady()) TemplateShapes.shapes(kind);
        return TemplateShapes.triggers(kind);
    }

    /** Once a client tick. */
    public static void tick(class_310 client) {
        // Needs both a player and a loaded world, so nothing happens on menus.
        if (client.field_1724 == null || client.field_1687 == null) return;
        // A stored seed of 0 is taken to mean the seed is not known.
        boolean unknown = ConfigManager.getConfig().worldSeed == 0L;
        // Once the seed is known, spotting continues only while a detection test is running.
        if (!unknown && !DetectionTester.testing()) return;
        class_2338 here = client.field_1724.method_24515();
        // Biome samples are taken before the scan throttle, so travel is checked on every tick,
        // and only while the seed is unknown.
        if (unknown) sampleBiome(client.field_1687, here);
        if (++ticks % SCAN_EVERY_TICKS != 0) return;

        // Passing matched as the skip set means it grows with every resolved block.
        for (Match match : scan(client.field_1687, here, CrackKind.liftableKinds(), matched)) {
            Sighting s = match.sighting();
            // seen.add returns false for a sighting already handled, which is then ignored here.
            if (!seen.add(s)) continue;
            // During a test with a known seed, new sightings reach the tester below but are not
            // added to the crack data or announced.
            if (unknown && CrackData.add(s)) {
                CrackRunner.say("§a[VeinSim] Spotted " + s.describe() + "  §7(" + CrackData.sightings().size() + " total)");
            }
            DetectionTester.noticed(s);
        }

        int sightings = CrackData.sightings().size(), biomes = CrackData.biomes().size();
        // An attempt that ended asking for biome samples is tried again once more have been taken.
        String last = CrackRunner.outcome();
        // A retry needs the last outcome to ask for biomes or for more travel, and at least one
        // sample taken since that attempt. For example, if an attempt began with 3 samples, a 4th
        // sample allows another try.
        boolean retry = last != null && (last.contains("No biomes") || last.contains("travel further")) && biomes > sampledAt;
        // An attempt needs at least MIN_SIGHTINGS sightings, plus either more sightings than at
        // the last attempt or a retry. The counters move only when start returns true, so a
        // refused start is tried again on the next scan.
        if (unknown && sightings >= SeedCrackSolver.MIN_SIGHTINGS && (sightings > attemptedAt || retry) && CrackRunner.start(true)) {
            attemptedAt = sightings;
            sampledAt = biomes;
        }
    }

    /** A biome sample of the player's spot, once every {@link #SAMPLE_EVERY_BLOCKS} blocks travelled. */
    private static void sampleBiome(class_1937 world, class_2338 here) {
        // Samples are taken only in the overworld dimension.
        if (world.method_27983() != class_1937.field_25179) return;
        if (lastSample != null) {
            double dx = here.method_10263() - lastSample.method_10263(), dz = here.method_10260() - lastSample.method_10260();
            // Comparing squared distances avoids a square root: 256 blocks means 65,536. For
            // example, moving 200 east and 160 south gives 65,600, which is enough for a new
            // sample.
            if (dx * dx + dz * dz < (double) SAMPLE_EVERY_BLOCKS * SAMPLE_EVERY_BLOCKS) return;
        }
        // lastSample only moves when the biome has a registry key, so a spot whose biome has no
        // key is tried again on the next tick.
        world.method_23753(here).method_40230().ifPresent(key -> {
            CrackData.addBiome(new WorldSeedLifter.BiomeSample(here.method_10263(), here.method_10264(), here.method_10260(), key));
            lastSample = here;
        });
    }
}
