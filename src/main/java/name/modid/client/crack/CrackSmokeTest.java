package name.modid.client.crack;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import name.modid.VeinSim;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_5742;
import net.minecraft.class_6880;

/**
 * End-to-end test of the crack, against the real vanilla generator.
 *
 * <p>The test takes a known seed, finds structures for it with a real
 * {@link StructureFinder} call for each sighting, and checks that the cracker
 * gets the seed back.
 *
 * <p>Enabled by passing {@code -Dveinsim.cracktest=<worldSeed>} and is inert
 * otherwise.
 */
@Environment(EnvType.CLIENT)
public final class CrackSmokeTest {

    private static final String PROPERTY = "veinsim.cracktest";

    private CrackSmokeTest() {}

    public static void registerIfEnabled() {
        String raw = System.getProperty(PROPERTY);
        // Without the property nothing is registered and the class does nothing.
        if (raw == null) return;

        long worldSeed;
        try {
            // Surrounding whitespace is allowed. A non-number is logged and the test never
            // registers.
            worldSeed = Long.parseLong(raw.trim());
        } catch (NumberFormatException e) {
            VeinSim.LOGGER.error("[CRACK] -D{} must be a seed, got '{}'", PROPERTY, raw);
            return;
        }

        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // A thread, not client.execute: run() blocks on the searches, and
            // that must not be the render thread.
            Thread t = new Thread(() -> run(worldSeed), "VeinSim crack test");
            t.setDaemon(true);
            t.start();
        });
    }

    private static void run(long worldSeed) {
        VeinSim.LOGGER.info("[CRACK] target seed {}", worldSeed);

        List<Sighting> sightings = gather(worldSeed);
        // 10 is also where gather() stops, so anything less means some searches came up short or
        // failed.
        if (sightings.size() < 10) {
            VeinSim.LOGGER.error("[CRACK] only gathered {} sightings, need 10", sightings.size());
            return;
        }
        sightings.forEach(s -> VeinSim.LOGGER.info("[CRACK] sighting {}", s.describe()));

        List<WorldSeedLifter.BiomeSample> biomes = sampleBiomes(worldSeed);
        VeinSim.LOGGER.info("[CRACK] {} biome samples", biomes.size());

        // Time one biome setup to estimate the cost of each structure seed.
        long probe = System.currentTimeMillis();
        // Averages 50 builds, each for a different seed, so one slow first build does not
        // dominate.
        for (int i = 0; i < 50; i++) StructureFinder.biomeView(
                StructureKind.Dim.OVERWORLD, worldSeed + i);
        double perCheck = (System.currentTimeMillis() - probe) / 50.0;
        int cores = Runtime.getRuntime().availableProcessors();
        VeinSim.LOGGER.info("[CRACK] biome setup {} ms per candidate -> {} s per structure seed on {} cores",
                String.format("%.2f", perCheck), String.format("%.0f", perCheck * 65536 / 1000 / cores), cores);

        SeedCrackSolver.Progress progress = new SeedCrackSolver.Progress();
        long t0 = System.currentTimeMillis();

        // Uses the two-argument crack, not either of the budgets CrackRunner passes.
        SeedCrackSolver.Result structureStage = SeedCrackSolver.crack(sightings, progress);
        if (structureStage.error() != null) {
            VeinSim.LOGGER.error("[CRACK] stage 1-2 failed: {}", structureStage.error());
            return;
        }
        // The structure seed is the low 48 bits of the world seed.
        long correct = worldSeed & SeedCrackSolver.MASK48;
        VeinSim.LOGGER.info("[CRACK] {} structure seeds in {} ms; correct one present: {}",
                structureStage.structureSeeds().size(), structureStage.millis(),
                structureStage.structureSeeds().contains(correct));

        // Every structure seed costs a full biome-setup build in stage 3, so
        // stop above the cap the live path uses.
        int candidates = structureStage.structureSeeds().size();
        // The minute estimate assumes about 13 s per seed with integer division, so 20 seeds
        // reports 4.
        if (candidates > WorldSeedLifter.MAX_STRUCTURE_SEEDS) {
            VeinSim.LOGGER.error("[CRACK] {} structure seeds is over the biome-stage cap of {} — would take {} minutes; needs more sightings",
                    candidates, WorldSeedLifter.MAX_STRUCTURE_SEEDS, candidates * 13 / 60);
            return;
        }
        long t1 = System.currentTimeMillis();
        WorldSeedLifter.Lifted out = WorldSeedLifter.lift(structureStage.structureSeeds(), biomes, progress);
        List<Long> seeds = out.seeds();
        long stage3 = System.currentTimeMillis() - t1;

        VeinSim.LOGGER.info("[CRACK] {} world seeds in {} ms ({} of {} biome samples agreed): {}",
                seeds.size(), stage3, out.agreed(), out.total(),
                seeds.size() <= 4 ? seeds.toString() : "(many)");

        // Passes only on exactly one seed equal to the target. A tie that includes the right seed
        // still fails.
        boolean pass = seeds.size() == 1 && seeds.getFirst() == worldSeed;
        VeinSim.LOGGER.info("[CRACK] RESULT correct={} decisive={} total={} ms",
                pass, out.decisive(), System.currentTimeMillis() - t0);
    }

    /**
     * Ask the real finder where the structures are and record them as
     * sightings, stopping at 10.
     */
    private static List<Sighting> gather(long worldSeed) {
        List<Sighting> out = new ArrayList<>();
        for (StructureKind kind : List.of(
                StructureKind.SHIPWRECK,
                StructureKind.OCEAN_RUIN,
                StructureKind.DESERT_PYRAMID,
                StructureKind.SWAMP_HUT,
                StructureKind.IGLOO,
                StructureKind.JUNGLE_TEMPLE,
                StructureKind.PILLAGER_OUTPOST)) {

            // The default arm covers kinds outside this list. Anything mapping to null is skipped.
            CrackKind crackKind = switch (kind) {
                case SHIPWRECK -> CrackKind.SHIPWRECK;
                case OCEAN_RUIN -> CrackKind.OCEAN_RUIN;
                case DESERT_PYRAMID -> CrackKind.DESERT_PYRAMID;
                case SWAMP_HUT -> CrackKind.SWAMP_HUT;
                case IGLOO -> CrackKind.IGLOO;
                case JUNGLE_TEMPLE -> CrackKind.JUNGLE_TEMPLE;
                case PILLAGER_OUTPOST -> CrackKind.PILLAGER_OUTPOST;
                default -> null;
            };
            if (crackKind == null) continue;

            CompletableFuture<StructureFinder.Result> done = new CompletableFuture<>();
            StructureFinder.searchAsync(kind, worldSeed,
                    class_2338.field_10980, StructureFinder.Mode.RADIUS, 160, done::complete);
            try {
                // Each search gets at most 180 s. A timeout or failure is logged, and the next
                // kind is still tried.
                StructureFinder.Result result = done.get(180, TimeUnit.SECONDS);
                for (StructureFinder.Found f : result.found()) {
                    // An arithmetic shift by 4 turns block coordinates into chunk coordinates and
                    // rounds down: block 100 becomes chunk 6, block -1 becomes chunk -1.
                    Sighting s = new Sighting(crackKind, f.pos().method_10263() >> 4, f.pos().method_10260() >> 4);
                    // Skip implausible and duplicate sightings.
                    if (!s.plausible() || out.contains(s)) continue;
                    out.add(s);
                    if (out.size() >= 10) return out;
                }
            } catch (Exception e) {
                VeinSim.LOGGER.error("[CRACK] gathering {} failed", kind, e);
            }
        }
        return out;
    }

    /** Biome samples at a few fixed spots, at y = 64. */
    private static List<WorldSeedLifter.BiomeSample> sampleBiomes(long worldSeed) {
        StructureFinder.BiomeView bv = StructureFinder.biomeView(
                StructureKind.Dim.OVERWORLD, worldSeed);
        List<WorldSeedLifter.BiomeSample> out = new ArrayList<>();

        int[][] spots = {{0, 0}, {400, -250}, {-600, 350}, {900, 900}, {-1200, -700}, {150, 1400}};
        for (int[] sp : spots) {
            // Spots whose biome has no key are dropped by the ifPresent below, so fewer than 6
            // samples can come back.
            class_6880<class_1959> holder = bv.biomeSource().method_38109(
                    class_5742.method_33100(sp[0]),
                    class_5742.method_33100(64),
                    class_5742.method_33100(sp[1]),
                    bv.randomState().method_42371());
            holder.method_40230().ifPresent(k -> out.add(new WorldSeedLifter.BiomeSample(sp[0], 64, sp[1], k)));
        }
        return out;
    }
}
