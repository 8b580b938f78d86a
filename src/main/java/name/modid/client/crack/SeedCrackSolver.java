package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;
import java.util.stream.LongStream;

import name.modid.VeinSim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Recovers structure seeds from structure sightings.
 *
 * <ol>
 *   <li><strong>Low bits</strong> ({@code seed mod 524288}). All 2^19 low seeds are tested
 *       against every liftable sighting, comparing the structure's offset within its region
 *       mod 4.</li>
 *   <li><strong>High bits</strong> ({@code seed &gt;&gt; 19}). For each surviving low-bit
 *       candidate the remaining 2^29 high seeds are searched, and every seed must match
 *       <em>all</em> sightings exactly.</li>
 * </ol>
 *
 * <p>Both stages run on a bounded {@link ForkJoinPool} so the game stays playable while they
 * run.</p>
 */
@Environment(EnvType.CLIENT)
public final class SeedCrackSolver {
    private SeedCrackSolver() {}

    /** Worker count. The game gets the remaining cores, so it stays playable. */
    private static final int PARALLELISM =
            Math.max(1, Runtime.getRuntime().availableProcessors() - 2);

    /** Shared by every solve — same reasoning. */
    static final ForkJoinPool POOL = new ForkJoinPool(PARALLELISM);

    /**
     * Runs {@code work} on {@link #POOL} and waits, returning its value. Parallel streams
     * started inside it run on this pool instead of the common one.
     */
    static <T> T onPool(Supplier<T> work) {
        try {
            // A parallel stream started inside a task of this pool splits onto this pool's
            // workers, which keeps both stages off the common pool.
            return POOL.submit(work::get).get();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the blocking get() cleared, before turning it into
            // an unchecked exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted", e);
        } catch (ExecutionException e) {
            // Rethrows the work's own failure rather than the wrapper, so the log shows where the
            // stream threw.
            throw new IllegalStateException(e.getCause());
        }
    }

    private static final int LIFT_BITS = 19;
    static final long MASK48 = (1L << 48) - 1;

    /** Fewest sightings a crack accepts. */
    public static final int MIN_SIGHTINGS = 6;

    /**
     * How many low-bit candidates automatic mode will carry into the 2^29 search.
     *
     * <p>One candidate costs a full pass over that search, so this is measured in passes.</p>
     */
    public static final int AUTOMATIC_LOW_BIT_BUDGET = 8;

    /** Manual mode's cap. */
    public static final int MANUAL_LOW_BIT_BUDGET = 64;

    /** Progress for the UI. Counters are updated from the worker threads. */
    @Environment(EnvType.CLIENT)
    public static final class Progress {
        public final AtomicBoolean cancelled = new AtomicBoolean();
        public final AtomicLong done = new AtomicLong();
        public volatile long total = 1;
        public volatile String stage = "";

        public double fraction() {
            // total is replaced before done is reset, so a reader can briefly see an old count
            // against a new total. The cap keeps that at 100%, and max(1, …) avoids dividing by
            // zero.
            return Math.min(1, (double) done.get() / Math.max(1, total));
        }
    }

    @Environment(EnvType.CLIENT)
    public record Result(List<Long> structureSeeds, List<Long> worldSeeds,
                         String error, long millis) {}

    /** Seed of the random source that places a structure in the given region. */
    private static long regionSeed(long worldSeed, int regionX, int regionZ, int salt) {
        // The multiplications are done in long. Addition only carries upward, so the low 19 bits
        // of the result depend only on the low 19 bits of worldSeed; stage 1 relies on this.
        return regionX * 341873128712L + regionZ * 132897987541L + worldSeed + salt;
    }

    /** The structure's offset within the sighting's region for the given seed. */
    public static int[] offsets(long worldSeed, Sighting s) {
        // A fresh Random on every call, because this runs on many worker threads at once.
        Random random = new Random();
        random.setSeed(regionSeed(worldSeed, s.regionX(), s.regionZ(), s.kind().salt));
        int range = s.kind().range();
        if (s.kind().spread == CrackKind.Spread.TRIANGULAR) {
            // Two draws averaged with floor division, x's pair before z's; 3 and 6 give 4.
            int x = (random.nextInt(range) + random.nextInt(range)) / 2;
            int z = (random.nextInt(range) + random.nextInt(range)) / 2;
            return new int[] {x, z};
        }
        return new int[] {random.nextInt(range), random.nextInt(range)};
    }

    /** Stage 1: the low 19 bits, checked mod 4 against every liftable sighting. */
    private static long[] liftLowBits(List<Sighting> sightings, Progress progress) {
        // Only liftable sightings are used here; the others are still checked in full by stage 2.
        List<Sighting> usable = sightings.stream().filter(s -> s.kind().liftable()).toList();
        progress.stage = "Lifting low bits";
        progress.total = 1L << LIFT_BITS;
        progress.done.set(0);
        // Filtering an ordered range and collecting with toArray keeps the survivors in ascending
        // order, even in parallel.
        return onPool(() -> LongStream.range(0, 1L << LIFT_BITS).parallel()
                .filter(low -> {
                    // After a cancel, the remaining values are rejected cheaply. The caller sees
                    // the flag and discards the partial array.
                    if (progress.cancelled.get()) return false;
                    // One update per 4096 values: 2^19 / 4096 = 128 updates, which add up to
                    // exactly total.
                    if ((low & 0xFFF) == 0) progress.done.addAndGet(0x1000);
                    for (Sighting s : usable) {
                        int[] o = offsets(low, s);
                        // In java.util.Random the low state bits after each step depend only on
                        // the low seed bits, so a residue mod 4 can be tested before the high bits
                        // are known.
                        if (o[0] % 4 != s.offsetX() % 4) return false;
                        if (o[1] % 4 != s.offsetZ() % 4) return false;
                    }
                    return true;
                }).toArray());
    }

    /** Stage 2: a full 48-bit search for each low-bit candidate, verifying everything. */
    private static List<Long> completeSeeds(long[] lowBitCandidates, List<Sighting> sightings,
                                            Progress progress) {
        // Workers add concurrently, so the list is synchronized. The seeds come out in whatever
        // order the workers found them.
        List<Long> out = Collections.synchronizedList(new ArrayList<>());
        long highSpace = 1L << (48 - LIFT_BITS);
        progress.stage = "Searching structure seeds";
        // One full pass per candidate; 8 candidates give 8 × 2^29 = 2^32.
        progress.total = (long) lowBitCandidates.length * highSpace;
        progress.done.set(0);

        for (long low : lowBitCandidates) {
            if (progress.cancelled.get()) break;
            // Candidates are searched one after another, each spread over the whole pool. The
            // blocking wait makes each pass finish before the next starts.
            onPool(() -> {
                LongStream.range(0, highSpace).parallel().forEach(high -> {
                    if (progress.cancelled.get()) return;
                    // 2^29 / 2^20 = 512 updates per candidate.
                    if ((high & 0xFFFFF) == 0) progress.done.addAndGet(0x100000);
                    // high is below 2^29, so the seed stays within 48 bits.
                    long seed = (high << LIFT_BITS) | low;
                    for (Sighting s : sightings) {
                        int[] o = offsets(seed, s);
                        // A seed survives only if every sighting, liftable or not, matches
                        // exactly.
                        if (o[0] != s.offsetX() || o[1] != s.offsetZ()) return;
                    }
                    out.add(seed);
                });
                return null;
            });
        }
        return out;
    }

    public static Result crack(List<Sighting> sightings, Progress progress) {
        // Uses the manual budget by default.
        return crack(sightings, progress, MANUAL_LOW_BIT_BUDGET);
    }

    /** The last solve's sightings and surviving seeds, so a refinement can build on them. */
    private static volatile List<Sighting> lastSightings = List.of();
    private static volatile List<Long> lastSeeds = List.of();

    /** Drop the memory of past solves. */
    public static synchronized void forget() {
        lastSightings = List.of();
        lastSeeds = List.of();
    }

    private static synchronized void remember(List<Sighting> sightings, List<Long> seeds) {
        // Copies, so later edits to the caller's list cannot change what a refinement compares
        // against.
        lastSightings = List.copyOf(sightings);
        lastSeeds = List.copyOf(seeds);
    }

    /**
     * Incremental solve. When the sightings contain all of the last solve's, every previous
     * seed already matched those, so only the new sightings are tested against it. Returns
     * null when the last solve cannot be reused.
     */
    private static List<Long> narrowPrevious(List<Sighting> sightings) {
        // Each field is read once, so the checks below work on the same lists.
        List<Sighting> before = lastSightings;
        List<Long> seeds = lastSeeds;
        // With no earlier solve, or with a sighting dropped or changed, the old seeds may miss
        // valid ones, so a full search is needed. containsAll ignores duplicates.
        if (before.isEmpty() || !sightings.containsAll(before)) return null;
        List<Sighting> added = sightings.stream().filter(s -> !before.contains(s)).toList();
        // Same sightings as before give the same seeds, with no search.
        if (added.isEmpty()) return seeds;
        List<Long> out = new ArrayList<>();
        for (long seed : seeds) {
            boolean fits = true;
            for (Sighting s : added) {
                int[] o = offsets(seed, s);
                if (o[0] != s.offsetX() || o[1] != s.offsetZ()) {
                    fits = false;
                    break;
                }
            }
            if (fits) out.add(seed);
        }
        return out;
    }

    /** Cracks the sightings and returns <em>every</em> structure seed that fits them. */
    public static Result crack(List<Sighting> sightings, Progress progress, int lowBitBudget) {
        long started = System.currentTimeMillis();

        // A sighting whose offset lies outside the structure's range cannot be a start chunk.
        List<Sighting> bad = sightings.stream().filter(s -> !s.plausible()).toList();
        if (!bad.isEmpty()) {
            return new Result(List.of(), List.of(), "Impossible sighting: "
                    + bad.getFirst().describe() + " cannot be a structure start. Remove it.", 0);
        }

        long liftable = sightings.stream().filter(s -> s.kind().liftable()).count();
        // Each liftable sighting fixes two bits per axis. Four of them fix 16 of the 19 low bits,
        // leaving roughly 2^3 = 8 candidates, the automatic budget.
        if (liftable < 4) {
            return new Result(List.of(), List.of(),
                    "Need at least 4 liftable structures to narrow the low bits.", 0);
        }
        if (sightings.size() < MIN_SIGHTINGS) {
            return new Result(List.of(), List.of(),
                    "Need at least " + MIN_SIGHTINGS + " structures — found " + sightings.size() + ".", 0);
        }

        // Build on the last solve when it covers a subset of these sightings.
        List<Long> reused = narrowPrevious(sightings);
        // The reuse path skips stage 1, the budget and all progress updates.
        if (reused != null) {
            long took = System.currentTimeMillis() - started;
            VeinSim.LOGGER.info("[VeinSim] Crack reused the last search: {} structure seeds in {} ms",
                    reused.size(), took);
            if (reused.isEmpty()) {
                // If an empty result were remembered, every later superset would reuse it and fail
                // too, so the next attempt must search afresh.
                forget();
                return new Result(List.of(), List.of(),
                        "No seed matches those sightings — one of them is probably off by a chunk.", took);
            }
            remember(sightings, reused);
            return new Result(reused, List.of(), null, took);
        }

        long[] low = liftLowBits(sightings, progress);
        VeinSim.LOGGER.info("[VeinSim] Crack stage 1: {} low-bit candidates", low.length);
        // Checked before the empty test, so a cancel is not reported as a mismatch.
        if (progress.cancelled.get()) return new Result(List.of(), List.of(), "Cancelled.", 0);
        if (low.length == 0) {
            return new Result(List.of(), List.of(),
                    "No seed matches those sightings — one of them is probably off by a chunk.", 0);
        }
        // Each candidate costs a 2^29 pass, so too many are refused rather than run.
        if (low.length > lowBitBudget) {
            return new Result(List.of(), List.of(),
                    "Too little to go on (" + low.length
                            + " low-bit candidates). Find more structures.", 0);
        }

        List<Long> seeds = completeSeeds(low, sightings, progress);
        long took = System.currentTimeMillis() - started;
        VeinSim.LOGGER.info("[VeinSim] Crack stage 2: {} structure seeds in {} ms", seeds.size(), took);

        if (progress.cancelled.get()) return new Result(List.of(), List.of(), "Cancelled.", took);
        if (seeds.isEmpty()) {
            return new Result(List.of(), List.of(),
                    "No seed matches those sightings — one of them is probably off by a chunk.", took);
        }
        remember(sightings, seeds);
        // World seeds are always empty here.
        return new Result(seeds, List.of(), null, took);
    }
}
