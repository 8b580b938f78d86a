/*
 * Checks StructureFinder searches for every StructureKind against SeedCrackSolver and the
 * dimension's own biome source, on a client started with the smoke test for seed 42. search turns
 * the callback of searchAsync into a blocking call, so each check sees one complete Result.
 */
package name.modid.client.structure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import name.modid.Console;
import name.modid.client.crack.SeedCrackSolver;
import name.modid.client.crack.Sighting;

import net.minecraft.class_2338;
import net.minecraft.class_5742;

class StructureFinderTest {
    @BeforeAll
    static void start() throws Exception {
        Console.start("veinsim.smoketest=42");
    }

    private static StructureFinder.Result search(StructureKind kind, long seed, class_2338 origin,
                                                 StructureFinder.Mode mode, int radius) throws Exception {
        CompletableFuture<StructureFinder.Result> result = new CompletableFuture<>();
        StructureFinder.searchAsync(kind, seed, origin, mode, radius, result::complete);
        // Waits at most 60 seconds; a callback that never arrives ends in a TimeoutException,
        // which fails the test.
        return result.get(60, TimeUnit.SECONDS);
    }

    @Test
    void theSmokeTestLogsEveryKindThenDone() throws Exception {
        // Searches from 0 because the smoke test runs at start-up and may already be done before
        // this test begins.
        int from = 0;
        assertNotNull(Console.await(from, "\\[SMOKE\\] done", 60_000));
        for (StructureKind kind : StructureKind.values()) {
            // Each kind must log either three coordinates or NONE, followed by a space and an
            // opening parenthesis.
            assertTrue(Console.printed(from, "\\[SMOKE\\] " + kind + " (-?\\d+ -?\\d+ -?\\d+|NONE) \\("), kind.toString());
        }
    }

    @Test
    void everyStartLiesInItsRegionsStartChunkInItsBiomeWithinTheRadiusNearestFirst() throws Exception {
        long seed = 987654321L;
        class_2338 origin = new class_2338(1000, 70, -3000);
        for (StructureKind kind : StructureKind.values()) {
            StructureFinder.Result result = search(kind, seed, origin, StructureFinder.Mode.RADIUS, 100);
            assertNull(result.error());
            assertFalse(result.found().isEmpty(), kind.toString());
            StructureFinder.DimensionView view = StructureFinder.dimensionView(kind.dim, seed);
            double last = 0;
            for (StructureFinder.Found f : result.found()) {
                // The found chunk (block x and z shifted right by 4) must be where
                // SeedCrackSolver.offsets puts the start of its region for this seed.
                Sighting s = new Sighting(kind.placement, f.pos().method_10263() >> 4, f.pos().method_10260() >> 4);
                int[] start = SeedCrackSolver.offsets(seed, s);
                assertEquals(start[0], s.offsetX());
                assertEquals(start[1], s.offsetZ());
                // The biome is read at the found position, converted to quart coordinates by
                // class_5742.method_33100 as class_1937 does, and must be one the kind allows.
                var biome = view.biomeSource().method_38109(class_5742.method_33100(f.pos().method_10263()),
                        class_5742.method_33100(f.pos().method_10264()), class_5742.method_33100(f.pos().method_10260()),
                        view.randomState().method_42371());
                assertTrue(kind.biomes.contains(biome.method_40230().orElseThrow()));
                // The radius is counted in chunks from the origin's chunk, 1000 >> 4 = 62 and
                // -3000 >> 4 = -188, and a found chunk must lie within 100 of it by squared
                // distance.
                long dx = s.chunkX() - (origin.method_10263() >> 4), dz = s.chunkZ() - (origin.method_10260() >> 4);
                assertTrue(dx * dx + dz * dz <= 100 * 100);
                // Distances must never decrease, so results come nearest first.
                assertTrue(f.distance() >= last);
                last = f.distance();
            }
            List<StructureFinder.Found> nearest = search(kind, seed, origin, StructureFinder.Mode.NEAREST, 100).found();
            // NEAREST gives only the first RADIUS result.
            assertEquals(List.of(result.found().getFirst()), nearest);
        }
    }

    @Test
    void originForScalesByEightBetweenTheNetherAndTheOthers() {
        class_2338 pos = new class_2338(-100, 64, 817);
        // Scaling divides by 8 and rounds down: -100 gives -13, not -12, and 817 gives 102, while
        // y stays 64.
        assertEquals(new class_2338(-13, 64, 102), StructureFinder.originFor(StructureKind.Dim.NETHER, pos, false));
        // For an overworld kind with the flag true, x and z are multiplied by 8.
        assertEquals(new class_2338(-800, 64, 6536), StructureFinder.originFor(StructureKind.IGLOO, pos, true));
        // The opposite flag leaves the position unchanged in both cases.
        assertEquals(pos, StructureFinder.originFor(StructureKind.Dim.NETHER, pos, true));
        assertEquals(pos, StructureFinder.originFor(StructureKind.IGLOO, pos, false));
    }
}
