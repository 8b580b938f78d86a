package name.modid.client.crack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.IntStream;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_5321;
import net.minecraft.class_5742;
import net.minecraft.class_6880;

/**
 * The last step: extends structure seeds to full world seeds.
 *
 * <p>Each structure seed is tried with every value of its 16 free high bits,
 * and each candidate is scored by how many known biome samples of the world it
 * reproduces.
 */
@Environment(EnvType.CLIENT)
public final class WorldSeedLifter {

    private WorldSeedLifter() {}

    /** A known position of the world, and the biome the world has there. */
    @Environment(EnvType.CLIENT)
    public record BiomeSample(int x, int y, int z, class_5321<class_1959> biome) {}

    /** The most structure seeds carried into this stage. */
    public static final int MAX_STRUCTURE_SEEDS = 6;

    /** The fraction that must agree before there is anything to report. */
    public static final double MIN_AGREEMENT = 0.6;

    /** Fewer agreeing samples than this means nothing, whatever the percentage. */
    private static final int MIN_AGREED = 4;

    /** Most tied candidates kept at once. */
    private static final int MAX_TIED = 64;

    /**
     * @param seeds     the candidates with the best agreement; empty when there
     *                  were no samples or no candidate could be scored
     * @param agreed    samples the best candidates agree with
     * @param total     samples tested
     * @param disagreed the samples the winner disagrees with; empty unless there
     *                  is exactly one winner
     */
    @Environment(EnvType.CLIENT)
    public record Lifted(List<Long> seeds, int agreed, int total, List<BiomeSample> disagreed) {

        /** A clear winner: one long, agreeing with enough of the samples. */
        public boolean decisive() {
            // With 5 samples, 60% asks for 3, but MIN_AGREED raises the bar to 4. With 20 samples,
            // 12 must agree.
            return seeds.size() == 1 && agreed >= Math.max(MIN_AGREED, (int) Math.ceil(total * MIN_AGREEMENT));
        }

        /** Several longs tied at a rate that would otherwise be decisive. */
        public boolean plausibleButTied() {
            return seeds.size() > 1 && agreed >= Math.max(MIN_AGREED, (int) Math.ceil(total * MIN_AGREEMENT));
        }
    }

    /** Candidates counted per {@link SeedCrackSolver.Progress#done} tick. */
    private static final int DONE_PER_TICK = 256;

    /**
     * Expands each structure seed over its 2^16 high bits and keeps the
     * candidates that agree with the most samples. A candidate stops being
     * checked as soon as it can no longer reach the best count found so far.
     */
    public static Lifted lift(List<Long> structureSeeds, List<BiomeSample> samples,
                              SeedCrackSolver.Progress progress) {
        // With no samples nothing is scored, and neither decisive() nor plausibleButTied() holds.
        if (samples.isEmpty()) return new Lifted(List.of(), 0, 0, List.of());

        // Copied so the workers read a list the caller cannot change midway.
        List<BiomeSample> checked = List.copyOf(samples);
        // Shared across all structure seeds, so a later seed's candidates are cut off against the
        // best score of earlier ones.
        AtomicInteger bound = new AtomicInteger(0);
        Object lock = new Object();
        final int[] top = { -1 };
        List<Long> leaders = new ArrayList<>();

        progress.stage = "Checking biomes";
        progress.total = (long) structureSeeds.size() * 65536L;
        progress.done.set(0);

        for (long core : structureSeeds) {
            // Cancelling stops before the next structure seed. The leaders found so far are still
            // reported.
            if (progress.cancelled.get()) break;
            SeedCrackSolver.onPool(() -> {
                IntStream.range(0, 65536).parallel().forEach(high -> {
                    if (progress.cancelled.get()) return;
                    // 256 of the 65536 values have a zero low byte, and each adds 256. Every
                    // structure seed therefore adds exactly 65536, matching the total set above.
                    if ((high & 0xFF) == 0) progress.done.addAndGet(DONE_PER_TICK);
                    // Cast through short and then widened, the value keeps its 16 bits at the top
                    // of the long: high 0xFFFF becomes 0xFFFF000000000000. core must fit in the
                    // low 48 bits, or its upper bits are ORed into every candidate.
                    long candidate = ((long) (short) high << 48) | core;
                    int score = agreement(candidate, checked, bound);
                    if (score < 0) return; // failed, or cannot reach the best so far
                    // Raise the bound other candidates are cut off against.
                    bound.accumulateAndGet(score, Math::max);
                    synchronized (lock) {
                        // A higher score replaces the leaders; an equal one
                        // joins them, up to MAX_TIED.
                        if (score > top[0]) {
                            top[0] = score;
                            leaders.clear();
                        }
                        // Ties beyond MAX_TIED are dropped, but a higher score still clears the
                        // list and starts it over.
                        if (score == top[0] && leaders.size() < MAX_TIED) leaders.add(candidate);
                    }
                });
                return null;
            });
        }

        List<Long> winners;
        int agreed;
        synchronized (lock) {
            winners = List.copyOf(leaders);
            // top stays -1 when no candidate was scored; report 0.
            agreed = Math.max(0, top[0]);
        }
        List<BiomeSample> disagreed = winners.size() == 1
                ? disagreements(winners.getFirst(), checked) : List.of();

        VeinSim.LOGGER.info("[VeinSim] Biome stage: best agreement {} of {} sample(s), {} candidate(s) at that level.",
                agreed, checked.size(), winners.size());
        for (var sample : disagreed) {
            VeinSim.LOGGER.info("[VeinSim]   sample at {}, {}, {} says {} — the winning seed generates something else there (a biome edge, most likely).",
                    sample.x(), sample.y(), sample.z(), sample.biome().method_29177());
        }

        return new Lifted(winners, agreed, checked.size(), disagreed);
    }

    /** The samples a seed agrees with, or -1 when it fails or cannot reach {@code bound}. */
    private static int agreement(long seed, List<BiomeSample> samples, AtomicInteger bound) {
        try {
            var view = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, seed);
            int agreed = 0;
            int left = samples.size();
            for (var sample : samples) {
                left--;
                class_6880<class_1959> here = view.biomeSource().method_38109(
                        class_5742.method_33100(sample.x()), class_5742.method_33100(sample.y()),
                        class_5742.method_33100(sample.z()), view.randomState().method_42371());
                // The cut-off is tested only after a miss and uses strictly-less-than. A candidate
                // that can still tie the bound is scored in full and may join the leaders.
                if (here.method_40225(sample.biome())) {
                    agreed++;
                } else if (agreed + left < bound.get()) {
                    // Even agreeing with every sample left cannot reach the
                    // best count already found.
                    return -1;
                }
            }
            return agreed;
        } catch (Throwable t) {
            VeinSim.LOGGER.debug("[VeinSim] Biome check failed for candidate", t);
            // A candidate whose biome view throws is simply left unscored.
            return -1;
        }
    }

    /** The samples one seed disagrees with — recomputed, because only the winners are kept. */
    private static List<BiomeSample> disagreements(long seed, List<BiomeSample> samples) {
        List<BiomeSample> out = new ArrayList<>();
        try {
            var view = StructureFinder.biomeView(StructureKind.Dim.OVERWORLD, seed);
            for (var sample : samples) {
                class_6880<class_1959> here = view.biomeSource().method_38109(
                        class_5742.method_33100(sample.x()), class_5742.method_33100(sample.y()),
                        class_5742.method_33100(sample.z()), view.randomState().method_42371());
                if (!here.method_40225(sample.biome())) out.add(sample);
            }
        } catch (Throwable t) {
            VeinSim.LOGGER.debug("[VeinSim] Could not list biome disagreements", t);
        }
        // After a failure, the disagreements listed before it are still returned.
        return out;
    }
}
