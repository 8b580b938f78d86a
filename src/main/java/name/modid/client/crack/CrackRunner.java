package name.modid.client.crack;

import java.util.List;

import name.modid.VeinSim;
import name.modid.client.biome.BiomeFinder;
import name.modid.client.config.ConfigManager;
import name.modid.client.seed.SeedSource;
import name.modid.client.structure.StructureFinder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/**
 * Runs the crack off the render thread and reports the answer in chat.
 *
 * <p>Two ways in, same worker. {@link #start(boolean)} with
 * {@code automatic = true} keeps most results out of chat and gives the solver
 * a smaller budget. Both share the {@link #running} guard, so a manual click
 * while one is running is a no-op rather than a racing second attempt.
 */
@Environment(EnvType.CLIENT)
public final class CrackRunner {

    private CrackRunner() {}

    /**
     * Non-null exactly while a worker is alive. The worker clears it in its finally block, so a
     * failed run never leaves start() locked out.
     */
    private static volatile SeedCrackSolver.Progress running;

    /** Last line to show next to the buttons, or null. */
    private static volatile String outcome;

    public static SeedCrackSolver.Progress running() { return running; }
    public static String outcome() { return outcome; }
    public static void clearOutcome() { outcome = null; }

    public static void cancel() {
        // Read once into a local, because the worker may null the field between the check and the
        // set.
        SeedCrackSolver.Progress p = running;
        if (p != null) p.cancelled.set(true);
    }

    /**
     * Kick off an attempt. Returns false if one is already running.
     *
     * <p>{@code automatic} runs quietly with a smaller solver budget.
     */
    public static boolean start(boolean automatic) {
        // The field is cleared only by the worker's finally block, so this refuses every start
        // until the previous attempt has fully ended.
        if (running != null) return false;

        List<Sighting> sightings = CrackData.sightings();
        List<WorldSeedLifter.BiomeSample> biomes = CrackData.biomes();

        SeedCrackSolver.Progress p = new SeedCrackSolver.Progress();
        // Set before the thread starts, so running() is already non-null when start returns true.
        running = p;
        outcome = null;

        VeinSim.LOGGER.info("[VeinSim] Crack started on {} structures ({}).",
                sightings.size(), automatic ? "automatic" : "asked for");

        Thread t = new Thread(() -> {
            try {
                // Automatic attempts get a smaller budget: nobody is waiting
                // on the screen.
                SeedCrackSolver.Result structures = SeedCrackSolver.crack(sightings, p,
                        automatic ? SeedCrackSolver.AUTOMATIC_LOW_BIT_BUDGET : SeedCrackSolver.MANUAL_LOW_BIT_BUDGET);

                if (structures.error() != null) {
                    if (automatic) quiet("§7[VeinSim] " + structures.error());
                    else           finish("§c[VeinSim] " + structures.error());
                    return;
                }
                VeinSim.LOGGER.info("[VeinSim] {} partial seed(s) after {}s. Checking biomes…",
                        structures.structureSeeds().size(), structures.millis() / 1000);

                if (biomes.isEmpty()) {
                    if (automatic) quiet("§7[VeinSim] No biomes recorded yet.");
                    else           finish("§e[VeinSim] No biomes recorded — travel a bit, then try again.");
                    return;
                }

                // Too many candidates for the biome stage; wait for more
                // sightings instead.
                if (structures.structureSeeds().size() > WorldSeedLifter.MAX_STRUCTURE_SEEDS) {
                    // Always quiet, even for a manual run: this asks for more sightings rather
                    // than reporting a failure.
                    quiet("§e[VeinSim] " + structures.structureSeeds().size()
                            + " partial seeds still in play — keep exploring, it'll retry when you find more.");
                    return;
                }

                WorldSeedLifter.Lifted lifted = WorldSeedLifter.lift(structures.structureSeeds(), biomes, p);

                // A cancel that lands during the biome stage is reported here, ahead of any lift
                // result.
                if (p.cancelled.get()) { finish("§7[VeinSim] Cancelled."); return; }

                if (lifted.decisive()) {
                    long seed = lifted.seeds().getFirst();
                    // applySeed writes config and clears caches, so it is queued onto the client
                    // thread rather than run on this worker.
                    class_310.method_1551().execute(() -> applySeed(seed));
                    finish("§a[VeinSim] §lSeed cracked: §f" + seed
                            + " §7(agreed with " + lifted.agreed() + " of " + lifted.total() + " biome samples)");

                } else if (lifted.plausibleButTied()) {
                    quiet("§e[VeinSim] " + lifted.seeds().size()
                            + " seeds fit your biomes equally well — one more structure should settle it.");

                } else {
                    // Under 8 samples, low agreement is put down to too little data. At 8 or more,
                    // the samples themselves are doubted.
                    String why = lifted.total() < 8
                            ? " — travel further and it will try again."
                            : " — that is too few to trust. If you have been in more than one world on this server, clear the notes and start again.";
                    String msg = "§e[VeinSim] Best seed only reproduced " + lifted.agreed() + " of your "
                            + lifted.total() + " biome samples" + why;
                    if (automatic) quiet(msg);
                    else           finish(msg);
                }

            } catch (Throwable e) {
                // Catching Throwable means even an Error ends as a chat line, and the finally
                // block still releases the guard.
                finish("§c[VeinSim] Crack failed: " + e);
            } finally {
                running = null;
            }
        }, "VeinSim-SeedCracker");
        // Daemon, so a crack still in progress does not keep the game process alive on exit.
        t.setDaemon(true);
        t.start();
        return true;
    }

    /** Keep the line as the outcome and show it in chat. */
    private static void finish(String text) {
        outcome = text;
        say(text);
    }

    /**
     * Result of a run nobody asked for.
     *
     * <p>Kept off chat: it is stored as the outcome and written to the log.
     */
    private static void quiet(String text) {
        outcome = text;
        // Each § and the character after it are removed, so "§7No biomes" is logged as "No
        // biomes".
        VeinSim.LOGGER.info("[VeinSim] automatic attempt: {}", text.replaceAll("§.", ""));
    }

    /**
     * Fill in the world seed and clear everything computed without it.
     */
    private static void applySeed(long seed) {
        ConfigManager.getConfig().worldSeed = seed;
        SeedSource.remember(seed);
        ConfigManager.save();
        StructureFinder.clearCache();
        BiomeFinder.clearCache();
        // Done with the hard part. Next time starts clean.
        CrackData.forgetProgress();
        AutoSpotter.reset();
    }

    static void say(String text) {
        // Chat is posted on the client thread. When field_1724 is null the line is dropped, but
        // finish() has still stored it as the outcome.
        class_310.method_1551().execute(() -> {
            class_310 mc = class_310.method_1551();
            if (mc.field_1724 != null) {
                mc.field_1724.method_7353(class_2561.method_43470(text), false);
            }
        });
    }
}
