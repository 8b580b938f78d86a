/*
 * Reads a seed from a system property and, once the client has started, searches every structure
 * kind on a background worker. For each kind, the StructureFinder.searchAsync callback completes a
 * future that the worker blocks on, so kinds are searched one after another. The outcome and
 * elapsed time for each kind are logged.
 */
package name.modid.client.structure;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.VeinSim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_2338;

/**
 * Headless acceptance test: `-Dveinsim.smoketest=<seed>` makes the client, once started,
 * finder-search every structure kind around the world origin and log a fixed-format
 * `[SMOKE]` line per kind with a per-kind wall-clock. No-op when the property is unset.
 */
@Environment(EnvType.CLIENT)
public final class StructureSmokeTest {
    private static final String PROPERTY = "veinsim.smoketest";

    private StructureSmokeTest() {}

    public static void registerIfEnabled() {
        String raw = System.getProperty(PROPERTY);
        // When the property is unset, no listener is registered at all.
        if (raw == null) return;
        final long seed;
        try {
            // Surrounding whitespace is tolerated, but text that is not a number or falls outside
            // the long range is logged and the test is skipped.
            seed = Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            VeinSim.LOGGER.error("[SMOKE] -D{} must be a seed, got '{}'", PROPERTY, raw);
            return;
        }
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            Thread worker = new Thread(() -> run(seed), "VeinSim smoke test");
            // Daemon status keeps an unfinished test from holding the JVM open when the client
            // exits.
            worker.setDaemon(true);
            worker.start();
        });
    }

    private static void run(long seed) {
        VeinSim.LOGGER.info("[SMOKE] begin seed={} origin=0,0", seed);
        long startedAll = System.currentTimeMillis();
        class_2338 origin = class_2338.field_10980;
        for (StructureKind kind : StructureKind.values()) {
            class_2338 start = StructureFinder.originFor(kind, origin, false);
            // Bridges the callback-based search to a blocking wait on this worker thread.
            CompletableFuture<StructureFinder.Result> box = new CompletableFuture<>();
            long t = System.currentTimeMillis();
            StructureFinder.searchAsync(kind, seed, start, StructureFinder.Mode.NEAREST, 64, box::complete);
            try {
                // A search still pending after 120 seconds throws TimeoutException, which is
                // logged as FAILED before the next kind starts.
                StructureFinder.Result result = box.get(120, TimeUnit.SECONDS);
                long took = System.currentTimeMillis() - t;
                // The error check comes first, so an error result logs ERROR even if found has
                // entries.
                if (result.error() != null) {
                    VeinSim.LOGGER.info("[SMOKE] {} ERROR {} ({} ms)", kind, result.error(), took);
                } else if (result.found().isEmpty()) {
                    VeinSim.LOGGER.info("[SMOKE] {} NONE ({} ms)", kind, took);
                } else {
                    class_2338 p = result.found().getFirst().pos();
                    VeinSim.LOGGER.info("[SMOKE] {} {} {} {} ({} ms)", kind, p.method_10263(), p.method_10264(), p.method_10260(), took);
                }
            } catch (Exception e) {
                // Catching every exception keeps one failing kind from stopping the loop over the
                // remaining kinds.
                VeinSim.LOGGER.info("[SMOKE] {} FAILED {}", kind, e.toString());
            }
        }
        VeinSim.LOGGER.info("[SMOKE] done in {} ms", System.currentTimeMillis() - startedAll);
    }
}
