/*
 * Drives the crack screen and CrackData through console lines. Locate replies in both translated
 * and plain form become sightings, while repeats and impossible or unknown structures are dropped.
 * The screen's rows, counters and buttons follow the recorded data. The tests also check the bit
 * estimate, the liftable kinds, when a world-seed lift is decisive, and picking a placed structure
 * by standing in it. Before each test, seed 42 is joined and CrackData is cleared on the one
 * shared client.
 */
package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import name.modid.Console;
import name.modid.client.structure.StructureFinder;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

class CrackScreenTest {
    private static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        client = Console.start();
    }

    @BeforeEach
    void clean() {
        Console.run("join 42");
        CrackData.clear();
    }

    private static void locate(String id, int x, int z) {
        // The reply's fields are the id, the block position with y as ~, and 100, joined by '|'.
        Console.run("servertr commands.locate.structure.success minecraft:" + id + "|[" + x + ", ~, " + z + "]|100");
    }

    private static List<class_4185> buttons() {
        return client.field_1755.method_25396().stream().filter(c -> c instanceof class_4185).map(c -> (class_4185) c).toList();
    }

    private static String drawn() {
        class_332 context = new class_332();
        client.field_1755.method_25394(context, 0, 0, 0);
        return String.join("\n", context.drawn);
    }

    @Test
    void locateRepliesAreRecordedOnceAndImpossibleOrUnknownOnesAreNot() {
        int from = Console.mark();
        locate("shipwreck", 56, -168);
        // 56 >> 4 is 3 and -168 >> 4 is -11, and the recorded block is that chunk times 16: 48,
        // -176.
        assertTrue(Console.printed(from, "Recorded Shipwreck @ chunk 3, -11  \\(block 48, -176\\)  \\(1 total\\)"));
        from = Console.mark();
        locate("shipwreck", 56, -168);
        // A second identical reply prints nothing from the mod, so each sighting is kept once.
        assertFalse(Console.printed(from, "VeinSim"));

        Console.run("server The nearest minecraft:igloo is at [300, ~, 200] (90 blocks away)");
        assertTrue(Console.printed(from, "Recorded Igloo @ chunk 18, 12"));
        Console.run("servertr commands.locate.structure.success #minecraft:village (minecraft:village_plains)|[300, ~, 200]|100");
        assertTrue(Console.printed(from, "Recorded Village @ chunk 18, 12"));
        // 600 >> 4 is 37, so this second village becomes a separate sighting from the one at chunk
        // 18.
        Console.run("server The nearest #minecraft:village (minecraft:village_plains) is at [600, ~, 200] (90 blocks away)");
        assertTrue(Console.printed(from, "Recorded Village @ chunk 37, 12"));
        from = Console.mark();
        locate("igloo", -100, 200);
        // -100 >> 4 is chunk -7, which is refused for an igloo with a message, whereas the
        // stronghold is dropped without one.
        assertTrue(Console.printed(from, "Igloo at chunk -7, 12 cannot be a structure start — ignored."));
        locate("stronghold", 16, 16);
        assertFalse(Console.printed(from, "Recorded"));
        assertEquals(List.of(new Sighting(CrackKind.SHIPWRECK, 3, -11), new Sighting(CrackKind.IGLOO, 18, 12),
                new Sighting(CrackKind.VILLAGE, 18, 12), new Sighting(CrackKind.VILLAGE, 37, 12)),
                CrackData.sightings());
    }

    @Test
    void theListScrollsRowsAreRemovedAndForgetAllClearsIt() {
        // At 16 + 384 i blocks, the five shipwrecks fall in chunks 1, 25, 49, 73 and 97, all on
        // chunk row 1.
        for (int i = 0; i < 5; i++) locate("shipwreck", 16 + 384 * i, 16);
        Console.run("key 74");
        assertTrue(drawn().contains("5 structures · 0 biome samples · 43/48 bits"));
        assertTrue(drawn().contains("Find 1 more"));
        assertFalse(crackButton().field_22763);

        // These bring the count to seven. The screen is reopened, then shows five rows at a time.
        locate("ocean_ruin_warm", 16, 16);
        locate("desert_pyramid", 16, 16);
        Console.run("esc", "key 74");
        assertTrue(drawn().contains("Only 0 biome samples"));
        assertTrue(crackButton().field_22763);
        assertEquals(5, rows().size());
        assertTrue(rows().getFirst().contains("Shipwreck @ chunk 1, 1 "));

        Console.run("scroll -1");
        assertTrue(rows().getFirst().contains("Shipwreck @ chunk 25, 1 "));
        assertTrue(rows().getLast().contains("Ocean Ruin"));

        // Scrolling back to the top puts chunk 1, 1 first again, so the x that is clicked removes
        // it and six sightings remain.
        Console.run("scroll 5", "click x");
        assertEquals(6, CrackData.sightings().size());
        assertFalse(CrackData.sightings().contains(new Sighting(CrackKind.SHIPWRECK, 1, 1)));

        Console.run("click Forget all");
        assertTrue(CrackData.sightings().isEmpty());
        assertTrue(drawn().contains("0 structures · 0 biome samples · 0/48 bits"));
        Console.run("click Done");
    }

    @Test
    void aPickWhileTheShapesAreStillLoadingRecordsNothingAndThePickAfterFindsTheStart() throws Exception {
        // Waiting for the finder first leaves TemplateShapes as the only thing still loading,
        // which is what the first pick must report.
        Console.until(StructureFinder::isReady);
        Console.run("place minecraft:shipwreck/sideways_full 32 100 32 clockwise_180", "tp 28 101 28", "key 74",
                "click I'm standing", "click Shipwreck");
        assertTrue(drawn().contains("The structure shapes are still loading — try again in a moment."));
        assertTrue(CrackData.sightings().isEmpty());
        Console.until(TemplateShapes::ready);
        Console.run("click Shipwreck");
        // The shipwreck placed at 32, 100, 32 has its start in chunk 2, 2, since 32 >> 4 is 2.
        assertEquals(List.of(new Sighting(CrackKind.SHIPWRECK, 2, 2)), CrackData.sightings());
        Console.run("esc");
    }

    private static class_4185 crackButton() {
        return buttons().stream().filter(b -> b.method_25369().getString().contains("Crack the seed")).findFirst().orElseThrow();
    }

    private static List<String> rows() {
        return buttons().stream().map(b -> b.method_25369().getString()).filter(l -> l.contains(" @ chunk")).toList();
    }

    @Test
    void bitsGatheredAddEachRangeSquaredAndStopAt48() {
        CrackData.add(new Sighting(CrackKind.SHIPWRECK, 1, 1));
        // One shipwreck adds log2 of 20 squared, about 8.64 bits. Seven of them would exceed 48,
        // and the total is capped there.
        assertEquals(2 * Math.log(20) / Math.log(2), CrackData.bitsGathered(), 1e-9);
        for (int i = 2; i < 8; i++) CrackData.add(new Sighting(CrackKind.SHIPWRECK, i, 1));
        assertEquals(48, CrackData.bitsGathered());
    }

    @Test
    void exactlyTheSevenLinearKindsWithRangesOfFourCanBeLifted() {
        assertEquals(List.of(CrackKind.DESERT_PYRAMID, CrackKind.IGLOO, CrackKind.JUNGLE_TEMPLE, CrackKind.SWAMP_HUT,
                CrackKind.PILLAGER_OUTPOST, CrackKind.OCEAN_RUIN, CrackKind.SHIPWRECK), CrackKind.liftableKinds());
    }

    @Test
    void aLiftIsDecisiveOnlyForOneSeedAgreeingWithEnoughSamples() {
        // Reading the numbers as agreeing samples out of samples: one seed at 4 of 5 is decisive,
        // while 3 of 5 and 11 of 20 are not. Two seeds at 5 of 5 are plausible but tied.
        assertTrue(new WorldSeedLifter.Lifted(List.of(7L), 4, 5, List.of()).decisive());
        assertFalse(new WorldSeedLifter.Lifted(List.of(7L), 3, 5, List.of()).decisive());
        assertFalse(new WorldSeedLifter.Lifted(List.of(7L), 11, 20, List.of()).decisive());
        WorldSeedLifter.Lifted tied = new WorldSeedLifter.Lifted(List.of(7L, 8L), 5, 5, List.of());
        assertFalse(tied.decisive());
        assertTrue(tied.plausibleButTied());
    }
}
