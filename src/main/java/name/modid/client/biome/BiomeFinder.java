package name.modid.client.biome;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4966;
import net.minecraft.class_5321;
import net.minecraft.class_5539;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6880;

/**
 * The biome finder's heavy lifting: listing what a dimension generates and locating the nearest stretch of one.
 *
 * <p><b>Threading.</b> Both entry points return immediately; the work runs on a single daemon worker, so
 * requests are handled one after another in submission order. Result handlers are hopped back onto the client
 * thread.
 *
 * <p>Each search gives up after a fixed deadline so a large radius cannot keep the worker busy indefinitely.
 */
@Environment(EnvType.CLIENT)
public final class BiomeFinder {
	/** One XZ lattice step, in blocks. */
	private static final int HORIZONTAL_STEP = 32;

	/** One Y lattice step, in blocks. */
	private static final int VERTICAL_STEP = 64;

	/** Columns handed to the parallel scan per batch. */
	private static final int BATCH = 4096;

	/** Hard stop for one search. */
	private static final long SEARCH_DEADLINE_MS = 60_000;

	/**
	 * One biome the current dimension can actually generate.
	 *
	 * @param key         identifies the biome
	 * @param displayName localized name, e.g. "Warped Forest"
	 * @param dim         the dimension it was listed for - decides surface handling when it is found
	 */
	@Environment(EnvType.CLIENT)
	public record Entry(class_5321<class_1959> key, String displayName, StructureKind.Dim dim) {
	}

	/** The nearest matching stretch that was found. */
	@Environment(EnvType.CLIENT)
	public record Found(Entry entry, class_2338 pos, double distance, boolean surface) {
	}

	/**
	 * The outcome of a search.
	 *
	 * @param found {@code null} when nothing was found
	 * @param error {@code null} unless the search could not give an answer; then the reason
	 */
	@Environment(EnvType.CLIENT)
	public record Result(Entry entry, Found found, String error) {
	}

	/**
	 * Daemon so a search still running never keeps the JVM alive at exit. A single thread means
	 * requests queue behind each other instead of running concurrently.
	 */
	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "VeinSim-BiomeFinder");
		t.setDaemon(true);
		return t;
	});

	/** Lists are a property of the dimension plus the seed, so they are cached per seed. */
	private static volatile Map<StructureKind.Dim, List<Entry>> cachedLists;
	/**
	 * Only list() reads or writes the pair, and it runs only on the single worker. So one
	 * check-then-rebuild never interleaves with another.
	 */
	private static volatile long cachedForSeed = Long.MIN_VALUE;

	private BiomeFinder() {
	}

	/** Drops the cached lists. */
	public static void clearCache() {
		// Nulling the lists alone forces a rebuild, because list() checks them before the seed.
		cachedLists = null;
		cachedForSeed = Long.MIN_VALUE;
	}

	/**
	 * Asynchronously builds the per-dimension biome lists for {@code seed} and hands them to {@code callback} on
	 * the client thread. On failure the callback receives an empty map.
	 */
	public static void listAsync(long seed, Consumer<Map<StructureKind.Dim, List<Entry>>> callback) {
		WORKER.submit(() -> {
			Map<StructureKind.Dim, List<Entry>> lists;
			try {
				lists = list(seed);
			} catch (Throwable t) {
				VeinSim.LOGGER.error("[VeinSim] Failed to list biomes", t);
				// The callback still fires with an empty map, so anyone waiting on it is not left
				// hanging.
				lists = Map.of();
			}
			// Copied into a local that is never reassigned so the lambda below can capture it.
			Map<StructureKind.Dim, List<Entry>> delivered = lists;
			class_310.method_1551().execute(() -> callback.accept(delivered));
		});
	}

	private static Map<StructureKind.Dim, List<Entry>> list(long seed) {
		Map<StructureKind.Dim, List<Entry>> cached = cachedLists;
		if (cached != null && cachedForSeed == seed) {
			return cached;
		}

		Map<StructureKind.Dim, List<Entry>> lists = new EnumMap<>(StructureKind.Dim.class);
		for (StructureKind.Dim dim : StructureKind.Dim.values()) {
			List<Entry> entries = new ArrayList<>();
			for (class_6880<class_1959> holder : StructureFinder.dimensionView(dim, seed).biomeSource().method_28443()) {
				// Holders without a key are skipped and never listed.
				holder.method_40230().ifPresent(key -> entries.add(new Entry(key, displayName(key), dim)));
			}
			// The order follows the localized names, so it changes with the game language.
			entries.sort(Comparator.comparing(Entry::displayName));
			lists.put(dim, List.copyOf(entries));
		}
		// Map.copyOf drops EnumMap's ordering. Iterate Dim.values() for a stable order. Everything
		// here is immutable, so the cached instance is handed out as is.
		Map<StructureKind.Dim, List<Entry>> result = Map.copyOf(lists);
		cachedLists = result;
		cachedForSeed = seed;
		return result;
	}

	/**
	 * The biome's localised name, falling back on the id's path (underscores as spaces) when the translation key
	 * has no translation.
	 */
	private static String displayName(class_5321<class_1959> key) {
		class_2960 id = key.method_29177();
		String translationKey = "biome." + id.method_12836() + "." + id.method_12832();
		String localized = class_2561.method_43471(translationKey).getString();
		// For example, an untranslated "minecraft:cherry_grove" comes back as the key itself and
		// shows as "cherry grove".
		return localized.equals(translationKey) ? id.method_12832().replace('_', ' ') : localized;
	}

	/**
	 * Asynchronously searches outward from {@code origin}, within {@code radiusBlocks}, for a column that has
	 * {@code entry}'s biome at any of the sampled heights, and hands the result to {@code callback} on the client
	 * thread. Nothing at all being found is a normal answer, not an error.
	 */
	public static void searchAsync(Entry entry, long seed, class_2338 origin, int radiusBlocks, Consumer<Result> callback) {
		WORKER.submit(() -> {
			Result result;
			try {
				result = search(entry, seed, origin, radiusBlocks);
			} catch (Throwable t) {
				VeinSim.LOGGER.error("[VeinSim] Biome search failed for {}", entry.key(), t);
				result = new Result(entry, null, "Search failed: " + t);
			}
			Result delivered = result;
			class_310.method_1551().execute(() -> callback.accept(delivered));
		});
	}

	private static Result search(Entry entry, long seed, class_2338 origin, int radiusBlocks) {
		StructureFinder.DimensionView view = StructureFinder.dimensionView(entry.dim(), seed);
		class_1966 source = view.biomeSource();
		class_6544.class_6552 sampler = view.randomState().method_42371();

		// Collect the source's own holders for the wanted biome so each probe is a set lookup.
		Set<class_6880<class_1959>> targets = new HashSet<>();
		for (class_6880<class_1959> holder : source.method_28443()) {
			if (holder.method_40225(entry.key())) {
				targets.add(holder);
			}
		}
		// An empty target set would make every probe miss, so it is reported as an error instead
		// of a long search that finds nothing.
		if (targets.isEmpty()) {
			return new Result(entry, null, "That biome does not generate in this dimension.");
		}

		class_5539 height = view.heightAccessor();
		int[] levels = class_3532.method_42117(
				origin.method_10264(), height.method_31607() + 1, height.method_31600() + 1, VERTICAL_STEP).toArray();

		// For example, 6400 blocks / 32 = 200 steps. A radius under 32 gives 0, so only the origin
		// column is probed.
		int spiralRadius = Math.floorDiv(radiusBlocks, HORIZONTAL_STEP);
		long deadline = System.currentTimeMillis() + SEARCH_DEADLINE_MS;

		List<int[]> batch = new ArrayList<>(BATCH);
		// The batch keeps this iteration order, and scan's lowest-index rule depends on it. The
		// first hit returned is the earliest in this order.
		for (class_2338.class_2339 offset : class_2338.method_30512(class_2338.field_10980, spiralRadius, class_2350.field_11034, class_2350.field_11035)) {
			batch.add(new int[]{offset.method_10263(), offset.method_10260()});
			if (batch.size() < BATCH) {
				continue;
			}
			int[] hit = scan(batch, origin, levels, targets, source, sampler);
			if (hit != null) {
				return found(entry, view, origin, targets, sampler, hit);
			}
			batch.clear();
			// Checked only between full batches, so a search can overrun 60 s by one batch's scan
			// time. The message text must match SEARCH_DEADLINE_MS.
			if (System.currentTimeMillis() > deadline) {
				return new Result(entry, null, "Gave up after 60s \u2014 try a smaller radius.");
			}
		}
		// The last, partial batch is scanned without a deadline check after it.
		if (!batch.isEmpty()) {
			int[] hit = scan(batch, origin, levels, targets, source, sampler);
			if (hit != null) {
				return found(entry, view, origin, targets, sampler, hit);
			}
		}
		// No entry found and no error together mean nothing was found within the radius.
		return new Result(entry, null, null);
	}

	/**
	 * Parallel kernel: the offsets are in spiral order, and the match with the lowest index wins, so the result
	 * is the earliest matching column in the batch regardless of thread scheduling.
	 *
	 * @return {@code [x, firstMatchingY, z]} or {@code null}
	 */
	private static int[] scan(List<int[]> batch, class_2338 origin, int[] levels,
			Set<class_6880<class_1959>> targets, class_1966 source, class_6544.class_6552 sampler) {
		return IntStream.range(0, batch.size())
				.parallel()
				.mapToObj(i -> {
					int[] offset = batch.get(i);
					// For example, offset (3, -2) from x = 100 gives x = 196 and z = origin z -
					// 64.
					int x = origin.method_10263() + offset[0] * HORIZONTAL_STEP;
					int z = origin.method_10260() + offset[1] * HORIZONTAL_STEP;
					int quartX = class_5742.method_33100(x);
					int quartZ = class_5742.method_33100(z);
					// The first level in the order of levels that matches is reported. The
					// remaining levels of that column are not probed.
					for (int y : levels) {
						if (targets.contains(source.method_38109(quartX, class_5742.method_33100(y), quartZ, sampler))) {
							return new int[]{i, x, y, z};
						}
					}
					return null;
				})
				.filter(Objects::nonNull)
				.min(Comparator.comparingInt(a -> a[0]))
				.map(a -> new int[]{a[1], a[2], a[3]})
				.orElse(null);
	}

	/**
	 * Turns the raw hit into a reported position: outside the nether, if the biome also holds at the surface the
	 * surface is reported; otherwise an open air spot nearby is looked for, keeping the raw hit if none is found.
	 */
	private static Result found(Entry entry, StructureFinder.DimensionView view, class_2338 origin,
			Set<class_6880<class_1959>> targets, class_6544.class_6552 sampler, int[] hit) {
		int x = hit[0];
		int y = hit[1];
		int z = hit[2];

		boolean surface = false;
		// In the nether the surface height is never tried; the hit goes straight to the open-spot
		// search.
		if (entry.dim() != StructureKind.Dim.NETHER) {
			int surfaceY = view.surfaceY(x, z);
			if (matches(view, targets, sampler, x, surfaceY, z)) {
				y = surfaceY;
				surface = true;
			}
		}
		// If no spot is found, the raw hit's height is kept and surface stays false.
		if (!surface) {
			class_2338 open = openSpot(view, targets, sampler, entry, x, z);
			if (open != null) {
				x = open.method_10263();
				y = open.method_10264();
				z = open.method_10260();
			}
		}
		class_2338 pos = new class_2338(x, y, z);
		// The distance is to the final position, which openSpot may have moved up to 96 blocks
		// along each axis from the hit.
		return new Result(entry, new Found(entry, pos, horizontalDistance(origin, pos), surface), null);
	}

	private static boolean matches(StructureFinder.DimensionView view, Set<class_6880<class_1959>> targets,
			class_6544.class_6552 sampler, int x, int y, int z) {
		return targets.contains(view.biomeSource()
				.method_38109(class_5742.method_33100(x), class_5742.method_33100(y), class_5742.method_33100(z), sampler));
	}

	/**
	 * An air block inside the biome near {@code (x, z)}, searched in rings of cells around the hit, each column
	 * from the top down.
	 *
	 * <p>Two tiers run in one walk: an air block with headroom <em>and</em> a floor ends the search; the first
	 * matching air block of any kind is remembered as a fallback.
	 *
	 * @return the spot, or {@code null} if no matching air block was found
	 */
	private static class_2338 openSpot(StructureFinder.DimensionView view, Set<class_6880<class_1959>> targets,
			class_6544.class_6552 sampler, Entry entry, int x, int z) {
		// The Y range is the overlap of both ranges. maxY is inclusive, hence the - 1.
		int minY = Math.max(view.heightAccessor().method_31607(), view.generator().method_33730());
		int maxY = Math.min(view.heightAccessor().method_31600(),
				view.generator().method_33730() + view.generator().method_12104() - 1);
		class_2338 anyAir = null;
		// Rings 0..6 cover 13 x 13 = 169 columns, each walked over its full height.
		for (int ring = 0; ring <= OPEN_SEARCH_RINGS; ring++) {
			for (int[] cell : ringOffsets(ring)) {
				int cx = x + cell[0] * OPEN_SEARCH_STEP;
				int cz = z + cell[1] * OPEN_SEARCH_STEP;
				class_4966 column = view.column(cx, cz);
				// Top-down, so the highest matching air in a column is seen first. anyAir keeps
				// the first one found in walk order.
				for (int y = maxY; y >= minY; y--) {
					if (column.method_32892(y).method_26215() && matches(view, targets, sampler, cx, y, cz)) {
						// A neighbour outside the range counts as headroom or floor, so blocks at
						// maxY and minY can still qualify.
						boolean headroom = y + 1 > maxY || column.method_32892(y + 1).method_26215();
						boolean floor = y - 1 < minY || !column.method_32892(y - 1).method_26215();
						if (headroom && floor) {
							return new class_2338(cx, y, cz);
						}
						if (anyAir == null) {
							anyAir = new class_2338(cx, y, cz);
						}
					}
				}
			}
		}
		return anyAir;
	}

	/** Spacing between candidate cells of the open-spot search, in blocks. */
	private static final int OPEN_SEARCH_STEP = 16;

	/** How many rings of {@link #OPEN_SEARCH_STEP} cells around the hit the open-spot search covers. */
	private static final int OPEN_SEARCH_RINGS = 6;

	/** The cells on the square ring at distance {@code ring} from the centre, as {@code {dx, dz}} cell multiples. */
	private static List<int[]> ringOffsets(int ring) {
		List<int[]> cells = new ArrayList<>();
		if (ring == 0) {
			cells.add(new int[]{0, 0});
			return cells;
		}
		// The rows include the corners and the columns exclude them, so no cell repeats. That
		// gives 8 * ring cells, e.g. 48 for ring 6.
		for (int i = -ring; i <= ring; i++) {
			cells.add(new int[]{i, -ring});
			cells.add(new int[]{i, ring});
		}
		for (int i = -ring + 1; i <= ring - 1; i++) {
			cells.add(new int[]{-ring, i});
			cells.add(new int[]{ring, i});
		}
		return cells;
	}

	/**
	 * Y is ignored, so a hit directly below the origin has distance 0.
	 */
	private static double horizontalDistance(class_2338 a, class_2338 b) {
		double dx = a.method_10263() - b.method_10263();
		double dz = a.method_10260() - b.method_10260();
		return Math.sqrt(dx * dx + dz * dz);
	}
}
