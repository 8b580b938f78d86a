/*
 * Checks that AutoSpotter spots structures in the world and records them in CrackData, using the
 * Console harness on a client started with the shape self-test. Each test first connects to a
 * server with no known seed and clears sightings and spotter state, so no test sees another's
 * results. Checks read only the output after a Console.mark taken before the action, or from 0 for
 * the whole run. The last two tests call AutoSpotter.resolve directly, with a Ground built over an
 * in-memory map or a single constant block.
 */
package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import name.modid.Console;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_332;

class SpottingTest {
    @BeforeAll
    static void start() throws Exception {
        Console.start("veinsim.shapetest");
        // The whole class depends on the shape self-test finishing. The pattern demands zero
        // failures and zero unreachable shapes, and a null from await within the 120_000 limit
        // fails setup, so no test runs.
        assertNotNull(Console.await(0, "\\[SHAPE\\] ══ \\d+ passed, 0 FAILED, 0 unreachable", 120_000));
    }

    @BeforeEach
    void unknownSeed() {
        // An unknown seed matters because spotting and sampling stop once the seed is known, as
        // onceTheSeedIsKnownNothingIsSpottedOutsideADetectionTest shows.
        Console.run("connect u.example 5");
        CrackData.clear();
        AutoSpotter.reset();
    }

    @Test
    void theShapeTestCoversEveryKindWithShapes() {
        for (CrackKind kind : TemplateShapes.kinds()) {
            // The pattern [1-9]\\d* rejects a count of 0, so every kind that has shapes must have
            // printed at least one rotation.
            assertTrue(Console.printed(0, "\\[SHAPE\\] " + kind.displayName + ": [1-9]\\d* template rotations"), kind.displayName);
        }
    }

    @Test
    void structuresAroundThePlayerAreSpottedAndRecorded() throws Exception {
        int from = Console.mark();
        Console.run("place minecraft:shipwreck/with_mast 20 66 20", "place minecraft:igloo/top 36 66 4 clockwise_90",
                "place minecraft:underwater_ruin/brick_1 4 66 36", "block 40 70 40 minecraft:stone_pressure_plate",
                "block 24 72 40 minecraft:tripwire_hook", "block 40 72 24 minecraft:potted_red_mushroom");
        Console.ticks(25);
        // Three layouts are placed whole, while the pyramid, temple and hut are each given by one
        // block. Each expected chunk is the block position shifted right by 4: the pressure plate
        // at 40, 40 gives chunk 2, 2. The trailing space keeps chunk 2, 2 from matching a longer
        // number such as 2, 20.
        for (String kind : List.of("Igloo @ chunk 2, 0 ", "Shipwreck @ chunk 1, 1 ", "Ocean Ruin @ chunk 0, 2 ", "Desert Pyramid @ chunk 2, 2 ",
                "Jungle Temple @ chunk 1, 2 ", "Swamp Hut @ chunk 2, 1 ")) {
            assertTrue(Console.printed(from, "\\[chat\\] \\[VeinSim\\] Spotted " + kind), kind);
        }
        assertTrue(CrackData.sightings().contains(new Sighting(CrackKind.SHIPWRECK, 1, 1)));

        // Arrived first, the outpost put down after.
        Console.run("tp 540 70 540");
        Console.ticks(25);
        // The mark is taken only after the teleport has settled, so a Spotted line must come from
        // the outpost placed next. That outpost is at 530 >> 4 = chunk 33, 33.
        from = Console.mark();
        Console.run("place minecraft:pillager_outpost/base_plate 530 66 530 counterclockwise_90");
        assertNotNull(Console.await(from, "Spotted Pillager Outpost @ chunk 33, 33 ", 3_000));
    }

    @Test
    void biomeSamplesAreTakenEverySoManyBlocksTravelled() {
        Console.run("tp 0 70 0");
        int before = CrackData.biomes().size();
        Console.run("tp " + (AutoSpotter.SAMPLE_EVERY_BLOCKS - 1) + " 70 0");
        assertEquals(before, CrackData.biomes().size());
        // Exactly SAMPLE_EVERY_BLOCKS along x adds one sample and one block less adds none, so the
        // threshold counts as soon as it is reached.
        Console.run("tp " + AutoSpotter.SAMPLE_EVERY_BLOCKS + " 70 0");
        assertEquals(before + 1, CrackData.biomes().size());
    }

    @Test
    void onceTheSeedIsKnownNothingIsSpottedOutsideADetectionTest() {
        Console.run("join 42");
        int from = Console.mark();
        // A placed layout and a long teleport would each give a spot or a biome sample in the
        // other tests; with the seed known from join 42, neither happens.
        Console.run("place minecraft:shipwreck/with_mast 20 66 20", "tp 500 70 0");
        Console.ticks(25);
        assertFalse(Console.printed(from, "Spotted"));
        assertTrue(CrackData.sightings().isEmpty());
        assertTrue(CrackData.biomes().isEmpty());
    }

    @Test
    void thePickerRecordsTheStructureStoodAtOrTheOwnChunkAsAGuess() {
        // The player stands in chunk 62, 62, but the igloo placed at 1032, 1032 is in chunk 64,
        // 64, and that start is what gets recorded.
        Console.run("tp 1000 70 1000", "place minecraft:igloo/top 1032 66 1032", "key 74",
                "click I'm standing", "click Igloo");
        assertEquals(List.of(new Sighting(CrackKind.IGLOO, 64, 64)), CrackData.sightings());
        assertTrue(drawn().contains("Added Igloo @ chunk 64, 64"));

        // No igloo stands near 1700, 1300, so the player's own chunk, 106, 81, is added with a
        // warning.
        Console.run("tp 1700 70 1300", "click I'm standing", "click Igloo");
        assertTrue(drawn().contains("Added Igloo @ chunk 106, 81"));
        assertTrue(drawn().contains("your own chunk is a guess"));

        // This own chunk is refused as a start and nothing is added, so the count stays at 2.
        Console.run("tp 2000 70 3000", "click I'm standing", "click Igloo");
        assertTrue(drawn().contains("cannot be its start"));
        assertEquals(2, CrackData.sightings().size());
        Console.run("click < Back", "esc");
    }

    /**
     * Draws the client's current screen into a new class_332 and joins the strings it collected,
     * one per line, so tests can search the picker's text.
     */
    private static String drawn() {
        class_332 context = new class_332();
        net.minecraft.class_310.method_1551().field_1755.method_25394(context, 0, 0, 0);
        return String.join("\n", context.drawn);
    }

    /** A shape laid out at an origin where its palette fits. */
    private static Map<class_2338, class_2248> lay(TemplateShapes.Shape shape, class_2338 origin) {
        Map<class_2338, class_2248> world = new HashMap<>();
        for (int i = 0; i < shape.size(); i++) world.put(origin.method_10081(shape.offsets().get(i)), shape.blocks().get(i));
        return world;
    }

    @Test
    void resolveFindsTheStartOfADamagedLayoutAndPicksThePaletteByPosition() {
        TemplateShapes.Shape shape = TemplateShapes.shapes(CrackKind.SHIPWRECK).stream()
                .filter(s -> s.paletteCount() == 2 && s.palette() == 1).findFirst().orElseThrow();
        class_2338 origin = null;
        // Finds the first y from 60 upward at which palette 1 fits at 17, 17. Since 17 >> 4 = 1,
        // the start lies in chunk 1, 1, as the assertion below expects.
        for (int y = 60; origin == null; y++) {
            if (shape.fitsPaletteAt(new class_2338(17, y, 17))) origin = new class_2338(17, y, 17);
        }
        Map<class_2338, class_2248> world = lay(shape, origin);
        int n = 0;
        for (var it = world.keySet().iterator(); it.hasNext(); ) {
            it.next();
            // Removes every sixth entry in iteration order (the 1st, 7th, 13th and so on) to
            // damage the layout.
            if (n++ % 6 == 0) it.remove();
        }
        class_2248 entry = class_2246.field_10504;
        // byBlock lists the shape's offsets that hold the entry block; the first that survived the
        // removal becomes the hit, and orElseThrow fails the test if none did.
        class_2338 hit = shape.byBlock().get(entry).stream().map(origin::method_10081)
                .filter(world::containsKey).findFirst().orElseThrow();
        AutoSpotter.Ground ground = (x, y, z) -> world.getOrDefault(new class_2338(x, y, z), class_2246.field_10340);

        AutoSpotter.Match match = AutoSpotter.resolve(CrackKind.SHIPWRECK, hit, entry, ground);
        assertEquals(new Sighting(CrackKind.SHIPWRECK, 1, 1), match.sighting());
        assertEquals(1, match.shape().palette());

        // One block up, the position picks the other palette, whose cargo differs: no match.
        Map<class_2338, class_2248> raised = lay(shape, origin.method_10069(0, 1, 0));
        // Checked only when palette 1 does not fit one block higher, since only then does the
        // palette chosen there differ from the blocks laid.
        if (!shape.fitsPaletteAt(origin.method_10069(0, 1, 0))) {
            assertNull(AutoSpotter.resolve(CrackKind.SHIPWRECK, hit.method_10069(0, 1, 0), entry,
                    (x, y, z) -> raised.getOrDefault(new class_2338(x, y, z), class_2246.field_10340)));
        }
    }

    @Test
    void fixedLayoutsAreKnownByTheirSignatureInAChunkThatCanHoldAStart() {
        AutoSpotter.Ground air = (x, y, z) -> class_2246.field_10124;
        assertEquals(new Sighting(CrackKind.DESERT_PYRAMID, 2, 3),
                AutoSpotter.resolve(CrackKind.DESERT_PYRAMID, new class_2338(42, 60, 58), class_2246.field_10158, air).sighting());
        // The other block at the same spot gives null for the pyramid, and also for the jungle
        // temple at x -8, which is chunk -1, 3.
        assertNull(AutoSpotter.resolve(CrackKind.DESERT_PYRAMID, new class_2338(42, 60, 58), class_2246.field_10348, air));
        assertNull(AutoSpotter.resolve(CrackKind.JUNGLE_TEMPLE, new class_2338(-8, 60, 58), class_2246.field_10348, air));
    }
}
