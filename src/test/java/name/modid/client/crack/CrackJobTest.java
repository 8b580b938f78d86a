/*
 * Runs the mod's crack test for seed 33 and then replays its ten shipwreck sightings as locate
 * replies. It cracks the same seed by hand on one server, and again on a second, where biome
 * samples have to be gathered by travelling. On a third it checks how a crack is refused and how
 * it is cancelled. CrackData, the saved config and the last solve carry over between these steps,
 * so the steps must run in this order.
 */
package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import name.modid.Console;
import name.modid.client.config.ConfigManager;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/** The smoke test's full crack, whose solve the by-hand crack then builds on; then one afresh that the automatic attempts finish. */
class CrackJobTest {
    private static final long SEED = 33L;

    @Test
    void theCrackTestFindsTheSeedAndTheSameSightingsCrackItByHand() throws Exception {
        class_310 client = Console.start("veinsim.cracktest=" + SEED);
        assertNotNull(Console.await(0, "\\[CRACK\\] RESULT correct=true decisive=true", 300_000));

        List<Sighting> ten = new ArrayList<>();
        List<String> locates = new ArrayList<>();
        // The crack test prints each sighting it used. Each match becomes both a Sighting and a
        // locate reply carrying its block coordinates.
        Pattern sighting = Pattern.compile("\\[CRACK\\] sighting Shipwreck @ chunk (-?\\d+), (-?\\d+)  \\(block (-?\\d+), (-?\\d+)\\)");
        for (String line : Console.lines) {
            Matcher m = sighting.matcher(line);
            if (!m.find()) continue;
            ten.add(new Sighting(CrackKind.SHIPWRECK, Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
            locates.add("servertr commands.locate.structure.success minecraft:shipwreck|[" + m.group(3) + ", ~, " + m.group(4) + "]|0");
        }
        assertEquals(10, ten.size());

        // A superset of the last solve's sightings narrows its seeds with no new search.
        CompletableFuture<StructureFinder.Result> ruins = new CompletableFuture<>();
        StructureFinder.searchAsync(StructureKind.OCEAN_RUIN, SEED, class_2338.field_10980, StructureFinder.Mode.NEAREST, 160, ruins::complete);
        class_2338 ruin = ruins.get(30, TimeUnit.SECONDS).found().getFirst().pos();
        List<Sighting> eleven = new ArrayList<>(ten);
        // Chunk coordinates are block coordinates shifted right by 4, which floors, so block -1
        // gives chunk -1, not 0.
        eleven.add(new Sighting(CrackKind.OCEAN_RUIN, ruin.method_10263() >> 4, ruin.method_10260() >> 4));
        SeedCrackSolver.Result narrowed = SeedCrackSolver.crack(eleven, new SeedCrackSolver.Progress());
        assertNull(narrowed.error());
        assertTrue(narrowed.millis() < 5_000);
        assertTrue(narrowed.structureSeeds().contains(SEED));
        locates.add("servertr commands.locate.structure.success minecraft:ocean_ruin_cold|[" + ruin.method_10263()
                + ", ~, " + ruin.method_10260() + "]|0");

        // By hand: the samples taken first, then the sightings, then the crack, before any tick.
        Console.run("connect s.example " + SEED);
        // Nine teleports, with x stepping by 300 up to 2700 and z cycling 300, 600, 0, bring the
        // sample count to the ten checked next.
        for (int i = 1; i <= 9; i++) Console.run("tp " + (i * 300) + " 80 " + (i % 3) * 300);
        assertEquals(10, CrackData.biomes().size());
        // Main.perform queues the replies without ticking, so all eleven sightings are recorded
        // before the crack starts.
        locates.forEach(line -> Main.perform(client, line));
        int from = Console.mark();
        assertTrue(CrackRunner.start(false));
        assertNotNull(Console.await(from, "Seed cracked: " + SEED + " \\(agreed with 10 of 10 biome samples\\)", 60_000));
        Console.ticks(2);
        // A cracked seed is stored both as the world seed and under the server name, and the
        // sighting list is emptied.
        assertEquals(SEED, ConfigManager.getConfig().worldSeed);
        assertEquals(SEED, ConfigManager.getConfig().serverSeeds.get("s.example"));
        assertTrue(CrackData.sightings().isEmpty());

        // Recorded before any tick, so no biome sample is taken yet; the solve starts afresh.
        Main.perform(client, "connect r.example " + SEED);
        locates.forEach(line -> Main.perform(client, line));
        assertEquals(11, CrackData.sightings().size());
        from = Console.mark();
        assertTrue(CrackRunner.start(false));
        assertNotNull(Console.await(from, "No biomes recorded — travel a bit, then try again.", 120_000));

        // Once a tick has sampled the spot, the automatic attempt runs, quietly.
        from = Console.mark();
        assertNotNull(Console.await(from, "automatic attempt: ", 10_000));
        assertFalse(Console.printed(from, "^\\[chat\\] \\[VeinSim\\] (Best|Seed cracked|No biomes)"));

        // Travelling brings more samples, and the automatic attempt tries again until they settle it.
        from = Console.mark();
        for (int i = 1; i <= 9; i++) Console.run("tp " + (i * 300) + " 80 " + (i % 3) * 300);
        assertNotNull(Console.await(from, "^\\[chat\\] \\[VeinSim\\] Seed cracked: " + SEED + " ", 30_000));
        Console.ticks(2);
        assertEquals(SEED, ConfigManager.getConfig().serverSeeds.get("r.example"));

        // The ways a crack is refused, and Stop.
        Main.perform(client, "connect t.example " + SEED);
        List<Sighting> six = new ArrayList<>(ten.subList(0, 5));
        // Five real sightings plus one at chunk 23, 0 make six, enough for the count check, so the
        // refusal can only come from that one sighting.
        six.add(new Sighting(CrackKind.SHIPWRECK, 23, 0));
        six.forEach(CrackData::add);
        from = Console.mark();
        assertTrue(CrackRunner.start(false));
        assertNotNull(Console.await(from, "Impossible sighting: Shipwreck @ chunk 23, 0 .* cannot be a structure start", 10_000));

        // Index 5 is the sixth sighting added, the impossible one, so removing it leaves one short
        // of the six required.
        CrackData.remove(5);
        from = Console.mark();
        // A crack may start only after the previous run has ended, hence the wait for running() to
        // return null.
        Console.until(() -> CrackRunner.running() == null);
        assertTrue(CrackRunner.start(false));
        assertNotNull(Console.await(from, "Need at least 6 structures — found 5.", 10_000));

        // With a final argument of 0, six sightings that pass the count check are still refused,
        // with a "too little" error.
        SeedCrackSolver.Result refused = SeedCrackSolver.crack(ten.subList(0, 6), new SeedCrackSolver.Progress(), 0);
        assertTrue(refused.error().startsWith("Too little to go on ("), refused.error());

        CrackData.add(ten.get(5));
        Console.until(() -> CrackRunner.running() == null);
        assertTrue(CrackRunner.start(false));
        // Stop is clicked on the crack screen just after the start, and the cancel message may
        // take up to a minute to reach chat.
        Console.run("key 74", "click Stop");
        assertNotNull(Console.await(from, "^\\[chat\\] \\[VeinSim\\] Cancelled\\.", 60_000));
    }
}
