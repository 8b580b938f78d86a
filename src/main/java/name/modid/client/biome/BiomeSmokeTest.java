package name.modid.client.biome;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.VeinSim;
import name.modid.client.structure.StructureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_2338;

/**
 * Passive smoke harness for the biome finder: lists every biome of every dimension for a given seed, searches
 * each one from a fixed origin and logs the outcome and how long it took.
 *
 * <p>Gated behind {@code -Dveinsim.biomesmoketest=<seed>}. Searches are asynchronous, so it waits on futures
 * from a helper thread.
 */
@Environment(EnvType.CLIENT)
public final class BiomeSmokeTest {
	/** Set it to the seed to sweep. No value means "do not run". */
	private static final String PROPERTY = "veinsim.biomesmoketest";

	/** The radius, in blocks, every search is asked to cover. */
	private static final int RADIUS = 6400;

	private BiomeSmokeTest() {
	}

	private static final class_2338 ORIGIN = new class_2338(0, 64, 0);

	/**
	 * With the property absent nothing is registered. A non-numeric value is logged and nothing
	 * runs, because only numeric seeds parse.
	 */
	public static void registerIfEnabled() {
		String value = System.getProperty(PROPERTY);
		if (value == null) {
			return;
		}
		long seed;
		try {
			seed = Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			VeinSim.LOGGER.error("[BIOME-SMOKE] -D{} must be a seed, got '{}'", PROPERTY, value);
			return;
		}
		// Results arrive through the client's own executor. Blocking on them from the client
		// thread would stop them ever being delivered, so the waiting happens on a separate
		// thread.
		ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
			Thread thread = new Thread(() -> run(seed), "VeinSim biome smoke test");
			thread.setDaemon(true);
			thread.start();
		});
	}

	private static void run(long seed) {
		VeinSim.LOGGER.info("[BIOME-SMOKE] begin seed={} origin={} radius={}", seed, ORIGIN, RADIUS);
		long startedAll = System.currentTimeMillis();

		CompletableFuture<Map<StructureKind.Dim, List<BiomeFinder.Entry>>> listing =
				new CompletableFuture<>();
		BiomeFinder.listAsync(seed, listing::complete);
		Map<StructureKind.Dim, List<BiomeFinder.Entry>> lists;
		try {
			// A failed listing arrives as an empty map, so the sweep below then logs nothing but
			// "done".
			lists = listing.get(300, TimeUnit.SECONDS);
		} catch (Exception e) {
			VeinSim.LOGGER.error("[BIOME-SMOKE] could not list biomes", e);
			return;
		}

		for (StructureKind.Dim dim : StructureKind.Dim.values()) {
			for (BiomeFinder.Entry entry : lists.getOrDefault(dim, List.of())) {
				String id = entry.key().method_29177().toString();
				CompletableFuture<BiomeFinder.Result> future = new CompletableFuture<>();
				long started = System.currentTimeMillis();
				// Searches go one at a time so each timing covers a single search. The 120 s wait
				// exceeds the 60 s deadline to allow for overrun. A timed-out search is not
				// cancelled, so the next one queues behind it.
				BiomeFinder.searchAsync(entry, seed, ORIGIN, RADIUS, future::complete);
				try {
					BiomeFinder.Result result = future.get(120, TimeUnit.SECONDS);
					long took = System.currentTimeMillis() - started;
					// An error takes precedence; found() is null whenever error() is set.
					if (result.error() != null) {
						VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} ERROR {} ({} ms)", dim, id, result.error(), took);
					} else if (result.found() == null) {
						VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} NONE ({} ms)", dim, id, took);
					} else {
						class_2338 p = result.found().pos();
						VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} {} {} {} ({} ms)",
								dim, id, p.method_10263(), p.method_10264(), p.method_10260(), took);
					}
				} catch (Exception e) {
					// Timeouts and interruptions land here; the sweep moves on to the next biome.
					VeinSim.LOGGER.info("[BIOME-SMOKE] {} {} FAILED {}", dim, id, e.toString());
				}
			}
		}
		VeinSim.LOGGER.info("[BIOME-SMOKE] done in {} ms", System.currentTimeMillis() - startedAll);
	}
}
