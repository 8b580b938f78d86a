/*
 * Predicts where structures start for a known seed and answers nearest or in-radius searches.
 * searchAsync queues each search on one daemon worker thread. A search walks every spacing region
 * that overlaps a chunk radius and asks SeedCrackSolver.offsets for each region's start chunk. It
 * keeps the starts within the radius whose surface biome the kind allows, then sorts them by
 * distance. Worldgen registries and the template manager load once through warmUp, and dimension
 * views are cached for the most recent seed only.
 */
package name.modid.client.structure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import name.modid.VeinSim;
import name.modid.client.crack.SeedCrackSolver;
import name.modid.client.crack.Sighting;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3485;
import net.minecraft.class_4966;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_5363;
import net.minecraft.class_5539;
import net.minecraft.class_5742;
import net.minecraft.class_7138;
import net.minecraft.class_7225;
import net.minecraft.class_7887;
import net.minecraft.class_7924;

/**
 * Finds structure starts from the world seed: per spacing region, the start chunk the placement's
 * random gives (the same random as {@link SeedCrackSolver}), kept where the kind's biome is.
 *
 * <p>Searches run one after another on a single daemon worker, which also does the one-time
 * warm-up of the world generation and the template manager.
 */
@Environment(EnvType.CLIENT)
public final class StructureFinder {
    private StructureFinder() {}

    /** NEAREST: the nearest start within the radius. RADIUS: every start within it, nearest first. */
    @Environment(EnvType.CLIENT)
    public enum Mode { NEAREST, RADIUS }

    /** A start: a block of its start chunk, at the surface. */
    @Environment(EnvType.CLIENT)
    public record Found(StructureKind kind, class_2338 pos, double distance) {}

    /** The starts found, nearest first, or the reason there is no answer. */
    @Environment(EnvType.CLIENT)
    public record Result(List<Found> found, String error) {}

    /** What biomes need: the dimension's biome source and the seed's noise config. */
    @Environment(EnvType.CLIENT)
    public interface BiomeView {
        class_1966 biomeSource();

        class_7138 randomState();
    }

    /** A dimension generated for one seed. */
    @Environment(EnvType.CLIENT)
    public record DimensionView(class_2794 generator, class_7138 randomState, class_5539 heightAccessor)
            implements BiomeView {
        @Override
        public class_1966 biomeSource() { return generator.method_12098(); }

        public int surfaceY(int x, int z) {
            // Computes the column's surface height from this seed's noise, without any loaded
            // chunk.
            return generator.method_16397(x, z, class_2902.class_2903.field_13194, heightAccessor, randomState);
        }

        public class_4966 column(int x, int z) {
            // Generates the column's blocks from noise for this seed.
            return generator.method_26261(x, z, heightAccessor, randomState);
        }
    }

    /**
     * The registries and template manager that warmUp produces once.
     */
    private record Loaded(class_7225.class_7874 registries, class_3485 templates) {}

    /**
     * A single thread runs the warm-up and the searches strictly in queue order; as a daemon, it
     * does not keep the game process alive on exit.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "VeinSim-StructureFinder");
        t.setDaemon(true);
        return t;
    });

    /**
     * Set once by warmUp under the class lock; volatile so that templates and loaded can read it
     * without taking the lock.
     */
    private static volatile CompletableFuture<Loaded> loading;
    /**
     * Views for the seed in viewsSeed only, one per dimension, guarded by the class lock.
     */
    private static final Map<StructureKind.Dim, DimensionView> views = new EnumMap<>(StructureKind.Dim.class);
    /**
     * The seed the cached views were built for.
     */
    private static long viewsSeed;

    /** Starts, once, loading what the views and the templates need. */
    public static synchronized void warmUp() {
        // Later calls find loading already set and return, so the load is queued only once.
        if (loading != null) return;
        loading = CompletableFuture.supplyAsync(() -> {
            long started = System.currentTimeMillis();
            // Building the registries and the template manager is the slow step; it runs on the
            // worker, so the game thread does not wait for it.
            Loaded loaded = new Loaded(class_7887.method_46817(), new class_3485(class_310.method_1551().method_1478()));
            VeinSim.LOGGER.info("[VeinSim] Worldgen ready in {} ms.", System.currentTimeMillis() - started);
            return loaded;
        }, WORKER);
    }

    public static synchronized boolean isReady() {
        // False while loading and also after a failed load, so templates() never joins a failed
        // future.
        return loading != null && loading.isDone() && !loading.isCompletedExceptionally();
    }

    /** The template manager, or null until ready. */
    public static class_3485 templates() {
        // Once loading is done, join returns at once without blocking.
        return isReady() ? loading.join().templates() : null;
    }

    /** Drops the views kept for the last seed. */
    public static synchronized void clearCache() { views.clear(); }

    private static Loaded loaded() {
        // A caller that gets here before warmUp starts it. join then blocks until the load
        // finishes, and rethrows if the load failed.
        if (loading == null) warmUp();
        return loading.join();
    }

    /** The dimension generated for a seed; the last seed's views are kept. */
    public static DimensionView dimensionView(StructureKind.Dim dim, long seed) {
        synchronized (StructureFinder.class) {
            // The check and the build take the lock separately, so a slow build does not block
            // other callers. Two callers asking for the same view may both build it, and the later
            // put wins.
            if (viewsSeed == seed && views.containsKey(dim)) return views.get(dim);
        }
        DimensionView view = newView(dim, seed);
        synchronized (StructureFinder.class) {
            // A new seed discards every dimension cached for the previous seed, so at most one
            // seed's views are held.
            if (viewsSeed != seed) views.clear();
            viewsSeed = seed;
            views.put(dim, view);
        }
        return view;
    }

    /** A fresh view for a seed, not kept: the crack asks for tens of thousands. */
    public static BiomeView biomeView(StructureKind.Dim dim, long seed) { return newView(dim, seed); }

    private static DimensionView newView(StructureKind.Dim dim, long seed) {
        class_7225.class_7874 registries = loaded().registries();
        class_5321<class_5363> key = switch (dim) {
            case OVERWORLD -> class_5363.field_25412;
            case NETHER -> class_5363.field_25413;
            case END -> class_5363.field_25414;
        };
        class_5321<class_5284> settings = switch (dim) {
            case OVERWORLD -> class_5284.field_26355;
            case NETHER -> class_5284.field_26357;
            case END -> class_5284.field_26358;
        };
        // The generator comes from the built-in registries' dimension entry for the chosen key.
        class_2794 generator = registries.method_46762(class_7924.field_41224).method_46747(key).comp_349().comp_1013();
        // The overworld starts at y = -64 with height 384, reaching y = 319; the nether and the
        // end start at 0 with height 256.
        class_5539 height = dim == StructureKind.Dim.OVERWORLD ? class_5539.method_39034(-64, 384) : class_5539.method_39034(0, 256);
        // The noise config is built for this seed, which is what makes biomes and heights differ
        // between seeds.
        return new DimensionView(generator, class_7138.method_41557(registries, settings, seed), height);
    }

    /** The player's position in the coordinates of the kind's dimension. */
    public static class_2338 originFor(StructureKind kind, class_2338 pos, boolean inNether) {
        return originFor(kind.dim, pos, inNether);
    }

    /** The position in the target dimension's coordinates: x and z divided by 8 into the nether, times 8 out of it. */
    public static class_2338 originFor(StructureKind.Dim target, class_2338 pos, boolean inNether) {
        boolean toNether = target == StructureKind.Dim.NETHER;
        // No conversion is needed when the position is already in the target's frame; the end
        // shares the overworld's scale here.
        if (toNether == inNether) return pos;
        // floorDiv rounds toward negative infinity, so x = -9 becomes -2 in the nether, not -1.
        return toNether
                ? new class_2338(Math.floorDiv(pos.method_10263(), 8), pos.method_10264(), Math.floorDiv(pos.method_10260(), 8))
                : new class_2338(pos.method_10263() * 8, pos.method_10264(), pos.method_10260() * 8);
    }

    /** Searches on the worker; the callback runs there too. {@code radius} is in chunks. */
    public static void searchAsync(StructureKind kind, long seed, class_2338 origin, Mode mode, int radius,
                                   Consumer<Result> callback) {
        // warmUp's task is queued on the same single worker before this one, so it has finished by
        // the time the search calls loaded(), and the join there never waits on a task queued
        // behind it.
        warmUp();
        WORKER.submit(() -> {
            Result result;
            try {
                result = search(kind, seed, origin, mode, radius);
            } catch (Throwable t) {
                VeinSim.LOGGER.error("[VeinSim] Structure search failed for {}", kind, t);
                result = new Result(List.of(), "Search failed: " + t);
            }
            // The callback runs on the worker thread, not on the game thread.
            callback.accept(result);
        });
    }

    private static Result search(StructureKind kind, long seed, class_2338 origin, Mode mode, int radius) {
        DimensionView view = dimensionView(kind.dim, seed);
        int spacing = kind.placement.spacing;
        int originX = origin.method_10263() >> 4;
        int originZ = origin.method_10260() >> 4;
        List<Found> found = new ArrayList<>();
        // Region rx covers chunks rx·spacing up to rx·spacing + spacing − 1, and floorDiv of the
        // radius box's edges picks every region that overlaps the box. For example, origin chunk
        // 10 with radius 50 and spacing 32 gives rx from -2 to 1.
        for (int rx = Math.floorDiv(originX - radius, spacing); rx <= Math.floorDiv(originX + radius, spacing); rx++) {
            for (int rz = Math.floorDiv(originZ - radius, spacing); rz <= Math.floorDiv(originZ + radius, spacing); rz++) {
                // The region's first chunk stands for the whole region; offsets returns the
                // start's position inside that region for this seed.
                int[] offset = SeedCrackSolver.offsets(seed, new Sighting(kind.placement, rx * spacing, rz * spacing));
                int chunkX = rx * spacing + offset[0];
                int chunkZ = rz * spacing + offset[1];
                long dx = chunkX - originX, dz = chunkZ - originZ;
                // Long arithmetic keeps the squared distances from overflowing. The test is in
                // chunks, so radius 50 keeps starts within 50 chunks of the origin chunk.
                if (dx * dx + dz * dz > (long) radius * radius) continue;
                // The reported block is the centre of the start chunk, so chunk 3 gives x = 56.
                int x = (chunkX << 4) + 8, z = (chunkZ << 4) + 8;
                int y = view.surfaceY(x, z);
                // method_33100 turns block coordinates into the 4-block biome grid; a biome with
                // no registry key counts as not allowed.
                boolean inBiome = view.biomeSource().method_38109(class_5742.method_33100(x), class_5742.method_33100(y),
                        class_5742.method_33100(z), view.randomState().method_42371()).method_40230()
                        .map(kind.biomes::contains).orElse(false);
                if (!inBiome) continue;
                class_2338 pos = new class_2338(x, y, z);
                // The distance is horizontal only, in blocks, and ignores the height difference.
                found.add(new Found(kind, pos, Math.sqrt(horizontal(origin, pos))));
            }
        }
        found.sort(Comparator.comparingDouble(Found::distance));
        // NEAREST still scans the whole radius and keeps only the first start after sorting.
        if (mode == Mode.NEAREST && found.size() > 1) found = List.of(found.getFirst());
        // An empty list with a null error means the search ran and found nothing.
        return new Result(List.copyOf(found), null);
    }

    private static double horizontal(class_2338 a, class_2338 b) {
        double dx = a.method_10263() - b.method_10263(), dz = a.method_10260() - b.method_10260();
        return dx * dx + dz * dz;
    }
}
