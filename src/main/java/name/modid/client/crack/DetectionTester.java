package name.modid.client.crack;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import name.modid.VeinSim;
import name.modid.client.VeinSimClient;
import name.modid.client.config.ConfigManager;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2338;
import net.minecraft.class_304;
import net.minecraft.class_310;

/**
 * Measures detection against structures whose positions are known. Teleports
 * the player to a structure found by {@link StructureFinder} from the world
 * seed, then watches for {@value #DWELL_MS} ms for the detector to report it.
 * A report in that time scores as found, silence as missed.
 *
 * <p>Opt-in: only active when the {@code veinsim.detectiontest} system property
 * is set.</p>
 */
@Environment(EnvType.CLIENT)
public final class DetectionTester {

    private DetectionTester() {}

    /** The structure kinds the test cycles through. */
    private static final List<StructureKind> KINDS = List.of(
            StructureKind.SHIPWRECK, StructureKind.OCEAN_RUIN,
            StructureKind.PILLAGER_OUTPOST, StructureKind.IGLOO,
            StructureKind.DESERT_PYRAMID, StructureKind.JUNGLE_TEMPLE,
            StructureKind.SWAMP_HUT);

    /** Chunk radius around the target that must be loaded before it counts as
     *  arrived. */
    private static final int NEED_LOADED = 2;

    /**
     * A teleport that never lands within this time drops the target unscored. Without operator
     * rights the tp command does nothing, so this is the usual case.
     */
    private static final int TRAVEL_TIMEOUT_MS = 20_000;

    /** How long to watch after arrival before scoring a miss. */
    private static final int DWELL_MS = 9000;

    private static final int SEARCH_RADIUS = 4000;

    /** Blocks above the structure's position the player is teleported to. */
    private static final int ARRIVE_ABOVE = 12;

    @Environment(EnvType.CLIENT)
    private record Target(StructureKind kind, class_2338 pos, long sent, long arrived) {
        /**
         * Arithmetic shift floors toward negative infinity, so block -1 is chunk -1 and block 17
         * is chunk 1. This matches how sightings store chunks.
         */
        int chunkX() { return pos.method_10263() >> 4; }
        int chunkZ() { return pos.method_10260() >> 4; }
    }
    /** Every structure this session has been sent to, whether or not it was
     *  caught — so none is visited twice. */
    private static final Set<Long> visited = new HashSet<>();
    /** Found structures not yet visited, per kind. */
    private static final Map<StructureKind, List<class_2338>> pool = new EnumMap<>(StructureKind.class);
    /** Per kind: found count in [0], missed count in [1]. */
    private static final Map<StructureKind, int[]> tally = new EnumMap<>(StructureKind.class);

    private static final String PROPERTY = "veinsim.detectiontest";
    /**
     * The one target under watch. An arrived time of 0 means the player is still travelling to it.
     */
    private static Target pending;
    /**
     * Round-robin index into KINDS, reduced modulo its size only where it is used.
     */
    private static int nextKind;
    private static boolean running;
    /** A search is in flight — the keypress is locked out until it finishes. */
    private static boolean loading;
    /** Kinds whose search came up empty in a row since the last teleport. */
    private static int skipped;
    private static boolean enabled;
    private static class_304 key;
    private static final Random RANDOM = new Random();

    /** Registers the test key if the system property is set. Returns true when
     *  the tester is enabled. */
    public static boolean registerIfEnabled() {
        if (System.getProperty(PROPERTY) == null) return false;
        enabled = true;
        // 78 is the N key
        key = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.vein-sim.detection_test", 78, VeinSimClient.CATEGORY));
        VeinSim.LOGGER.info("[VeinSim] Detection tester enabled — press N, or /VeinSim test.");
        return true;
    }

    /** True while a run is in progress. */
    public static boolean testing() { return enabled && running; }

    /** A detector sighting; scores the pending target as found if it matches
     *  its kind and chunk. */
    public static void noticed(Sighting sighting) {
        // Sightings outside a run, or with no target under watch, are not scored.
        if (!running || pending == null) return;
        if (sighting.kind() != crackKind(pending.kind())) return;
        // Matched by chunk, not exact block, since sightings carry only chunk coordinates.
        if (sighting.chunkX() != pending.chunkX() || sighting.chunkZ() != pending.chunkZ()) return;
        judge(pending, true);
    }

    /** Starts a run, or stops the one in progress. */
    public static void toggle() {
        if (!enabled) return;
        if (running) { stop(); return; }
        long seed = ConfigManager.getConfig().worldSeed;
        // A zero seed is treated as unset.
        if (seed == 0L) {
            say("§c[VeinSim] The test needs the seed. Crack it or set it with §f/VeinSim seed§c first.");
            return;
        }
        running = true;
        visited.clear();
        pool.clear();
        tally.clear();
        pending = null;
        skipped = 0;
        // Random starting kind, so runs do not always begin with the same kind.
        nextKind = RANDOM.nextInt(KINDS.size());
        say("§a[VeinSim] Detection test started. §7Press again to stop; press the key to visit a structure.");
        next();
    }

    /** Ends the run, scoring any pending target as missed, and reports. Safe to
     *  call when not running. */
    public static void stop() {
        if (!running) return;
        // Judge before clearing pending: judge ignores any target that is no longer pending.
        if (pending != null) judge(pending, false);
        running = false;
        pending = null;
        report(true);
    }

    /** Moves on to the next structure. With no run in progress, this starts
     *  one instead. */
    public static void next() {
        if (!running) { toggle(); return; }
        // Pressing again during an async search would start a second search.
        if (loading) return;
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (pending != null) {
            // Skipping is refused until arrival and a full dwell, so every scored target gets the
            // same watch time.
            if (pending.arrived() == 0L) {
                say("§7[VeinSim] Still on the way to this one.");
                return;
            }
            if (System.currentTimeMillis() - pending.arrived() < DWELL_MS) {
                say("§7[VeinSim] Still watching this one — " + remaining() + "s left.");
                return;
            }
            judge(pending, false);
        }
        StructureKind kind = KINDS.get(nextKind % KINDS.size());
        // Advances even when this kind's pool turns out empty, so the next call tries the
        // following kind.
        nextKind++;
        class_2338 target = take(kind);
        if (target == null) {
            // Async: the search callback itself calls goTo or next when it finishes.
            fill(kind);
            return;
        }
        goTo(kind, target);
    }

    private static int remaining() {
        // For example, 3200 ms left rounds up to 4 s.
        long left = DWELL_MS - (System.currentTimeMillis() - pending.arrived());
        return (int) Math.ceil(left / 1000.0);
    }

    /** A random untried structure of this kind, or null if its pool is empty
     *  (never searched, or exhausted). */
    private static class_2338 take(StructureKind kind) {
        List<class_2338> list = pool.get(kind);
        if (list == null) return null;
        while (!list.isEmpty()) {
            class_2338 pos = list.remove(RANDOM.nextInt(list.size()));
            // Positions already visited, or in the same kind and chunk as a visited one, are
            // discarded.
            if (visited.add(key(kind, pos))) return pos;
        }
        return null;
    }

    /** Load this kind's pool, then move the player to one of them. */
    private static void fill(StructureKind kind) {
        class_310 mc = class_310.method_1551();
        long seed = ConfigManager.getConfig().worldSeed;
        // The search centres on the player's current spot, which moves as the run teleports
        // around.
        class_2338 origin = mc.field_1724.method_24515();
        loading = true;
        say("§7[VeinSim] Looking for " + kind.displayName + "s near you…");
        StructureFinder.searchAsync(kind, seed, origin, StructureFinder.Mode.RADIUS,
                SEARCH_RADIUS, result -> mc.execute(() -> {
                    loading = false;
                    // The run was stopped during the search, so the results are dropped.
                    if (!running) return;
                    List<class_2338> found = new ArrayList<>();
                    for (StructureFinder.Found f : result.found()) {
                        if (!visited.contains(key(kind, f.pos()))) found.add(f.pos());
                    }
                    if (found.isEmpty()) {
                        say("§e[VeinSim] No more " + kind.displayName + "s within "
                                + SEARCH_RADIUS + " blocks — skipping that kind.");
                        // Every kind came up empty from here, so nothing is left to visit.
                        if (++skipped < KINDS.size()) next();
                        else { say("§e[VeinSim] Nothing left to visit — test stopped."); stop(); }
                        return;
                    }
                    pool.put(kind, found);
                    class_2338 pos = take(kind);
                    // take can still return null if every found position shares a key with one
                    // taken earlier.
                    if (pos != null) goTo(kind, pos);
                    else next();
                }));
    }

    private static void goTo(StructureKind kind, class_2338 start) {
        class_310 mc = class_310.method_1551();
        // With no player or connection, nothing is sent and no target becomes pending.
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null) return;
        // take has already added this target, so the count includes it.
        int n = visited.size();
        pending = new Target(kind, start, System.currentTimeMillis(), 0L);
        skipped = 0;
        // Sent as a chat command, so it needs permission to teleport. tick times out if it never
        // lands.
        mc.field_1724.field_3944.method_45730(String.format(Locale.ROOT,
                "minecraft:tp @s %d %d %d", start.method_10263(), start.method_10264() + ARRIVE_ABOVE,
                start.method_10260()));
        say("§b[VeinSim] §f#" + n + " §b" + kind.displayName + " §7at "
                + start.method_10263() + ", " + start.method_10260() + " — going there…");
        VeinSim.LOGGER.info("[VeinSim] Detection test #{}: {} at {}, {}, {}",
                n, kind.displayName, start.method_10263(), start.method_10264(), start.method_10260());
    }

    private static void judge(Target t, boolean found) {
        // Scores each target at most once. A sighting and a dwell timeout in the same tick cannot
        // both count.
        if (pending != t) return;
        pending = null;
        int[] row = tally.computeIfAbsent(t.kind(), k -> new int[2]);
        row[found ? 0 : 1]++;
        if (found) {
            say("§a[VeinSim] ✓ found §7" + t.kind().displayName
                    + " at " + t.pos().method_10263() + ", " + t.pos().method_10260());
        } else {
            say("§c[VeinSim] ✗ MISSED §7" + t.kind().displayName
                    + " at " + t.pos().method_10263() + ", " + t.pos().method_10260()
                    + " §8— /VeinSim inspect says why");
        }
        VeinSim.LOGGER.info("[VeinSim] Detection test verdict: {} {} at {}, {}",
                found ? "FOUND" : "MISSED", t.kind().displayName, t.pos().method_10263(), t.pos().method_10260());
        report(false);
    }

    public static void tick() {
        if (!enabled) return;
        while (key.method_1436()) next();
        Target t = pending;
        if (!running || t == null) return;

        if (t.arrived() == 0L) {
            if (arrived(t)) {
                // Dwell starts at arrival, not at sending, so chunk loading does not eat into the
                // watch time.
                pending = t = new Target(t.kind(), t.pos(), t.sent(), System.currentTimeMillis());
                say("§7[VeinSim] Arrived — watching for " + (DWELL_MS / 1000) + "s…");
            } else if (System.currentTimeMillis() - t.sent() > TRAVEL_TIMEOUT_MS) {
                // Cleared without a tally entry, so a failed teleport is neither found nor missed.
                pending = null;
                say("§c[VeinSim] Could not teleport. §7You need to be an operator: §f/op "
                        + class_310.method_1551().method_1548().method_1676()
                        + "§7. (not scored)");
                VeinSim.LOGGER.warn("[VeinSim] Detection test: teleport to {}, {} never arrived",
                        t.pos().method_10263(), t.pos().method_10260());
            }
            return;
        }

        // No sighting within the dwell: this one is missed.
        if (System.currentTimeMillis() - t.arrived() >= DWELL_MS) judge(t, false);
    }

    /** True once the player is within 128 blocks of the target and the chunks
     *  within {@link #NEED_LOADED} of it are loaded. A missing player or world
     *  reads as false. */
    private static boolean arrived(Target t) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1687 == null) return false;
        // Squared distance against 128² = 16384, avoiding a square root.
        if (mc.field_1724.method_24515().method_10262(t.pos()) > 128.0 * 128.0) return false;
        // NEED_LOADED 2 checks a 5×5 square of chunks around the target.
        for (int dx = -NEED_LOADED; dx <= NEED_LOADED; dx++) {
            for (int dz = -NEED_LOADED; dz <= NEED_LOADED; dz++) {
                if (!mc.field_1687.method_8393(t.chunkX() + dx, t.chunkZ() + dz)) return false;
            }
        }
        return true;
    }

    /** {@code verbose} adds the per-kind breakdown. */
    private static void report(boolean verbose) {
        int caught = 0, missed = 0;
        for (int[] row : tally.values()) {
            caught += row[0];
            missed += row[1];
        }
        int total = caught + missed;
        // Nothing scored yet, so no report and no division by zero.
        if (total == 0) return;
        // For example, 7 found of 9 prints 78%.
        say("§7[VeinSim] Score: §f" + caught + "§7/§f" + total + " §7(" + Math.round(100.0 * caught / total) + "%)");
        if (!verbose) return;
        for (Map.Entry<StructureKind, int[]> entry : tally.entrySet()) {
            int[] row = entry.getValue();
            int n = row[0] + row[1];
            if (n == 0) continue;
            say("§7  " + entry.getKey().displayName + ": §f" + row[0] + "§7/§f" + n);
        }
    }

    private static long key(StructureKind kind, class_2338 pos) {
        // Kind ordinal in the top byte, chunk x shifted up 28 bits, chunk z in the low bits,
        // combined by XOR.
        return ((long) kind.ordinal() << 56)
                ^ ((long) (pos.method_10263() >> 4) << 28)
                ^ ((pos.method_10260() >> 4));
    }

    /** The crack's kind for a structure kind; kinds without one map to null. */
    private static CrackKind crackKind(StructureKind k) {
        // Every kind in KINDS has a mapping here, so each tested kind can be matched by noticed.
        return switch (k) {
            case SHIPWRECK        -> CrackKind.SHIPWRECK;
            case OCEAN_RUIN       -> CrackKind.OCEAN_RUIN;
            case PILLAGER_OUTPOST -> CrackKind.PILLAGER_OUTPOST;
            case IGLOO            -> CrackKind.IGLOO;
            case SWAMP_HUT        -> CrackKind.SWAMP_HUT;
            case JUNGLE_TEMPLE    -> CrackKind.JUNGLE_TEMPLE;
            case DESERT_PYRAMID   -> CrackKind.DESERT_PYRAMID;
            default               -> null;
        };
    }

    /** Chat through the crack tool's own output. */
    private static void say(String message) {
        CrackRunner.say(message);
    }
}
