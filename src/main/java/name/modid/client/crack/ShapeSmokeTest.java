package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import name.modid.VeinSim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2470;

/**
 * Lays every structure template out in memory, once intact and once with part of its blocks
 * removed, and checks that {@link AutoSpotter} names the chunk it was laid out in.
 *
 * <p>Runs after the client starts when {@code -Dveinsim.shapetest} is set. A crash here is
 * logged as well.</p>
 */
@Environment(EnvType.CLIENT)
public final class ShapeSmokeTest {
    /**
     * Only whether this property is set matters, not its value.
     */
    private static final String PROPERTY = "veinsim.shapetest";

    /** Chunk the templates are laid out in. */
    private static final int CHUNK_X = -32;
    private static final int CHUNK_Z = 40;

    /** Lowest height tried when seating a template. */
    private static final int ANCHOR_Y = 48;

    /** How many entries are tried per variant on the intact layout, not how many exist. */
    private static final int MAX_ENTRIES = 5;

    /** The share of blocks removed for the damaged layout. */
    private static final double DAMAGE = 0.15;

    private static int passed;
    private static int failed;

    /** Variants with no usable entry. */
    private static int skipped;

    /** Variants where the damage removed every entry. */
    private static int lost;

    private ShapeSmokeTest() {}

    public static void registerIfEnabled() {
        if (System.getProperty(PROPERTY) == null) return;
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            // Runs off the client thread because it sleeps. As a daemon it never keeps the game
            // from exiting.
            Thread thread = new Thread(ShapeSmokeTest::run, "VeinSim shape test");
            thread.setDaemon(true);
            thread.start();
        });
    }

    private static void run() {
        try {
            // Waits up to 240 × 500 ms = 2 minutes for the templates.
            for (int i = 0; i < 240 && !TemplateShapes.ready(); i++) {
                TemplateShapes.shapes(CrackKind.SHIPWRECK); // nudges the background load
                Thread.sleep(500);
            }
            if (!TemplateShapes.ready()) {
                VeinSim.LOGGER.error("[SHAPE] Templates never became ready.");
                return;
            }

            for (CrackKind kind : TemplateShapes.kinds()) {
                List<TemplateShapes.Shape> shapes = TemplateShapes.shapes(kind);
                VeinSim.LOGGER.info("[SHAPE] {}: {} template rotations, {} trigger blocks",
                        kind.displayName, shapes.size(),
                        TemplateShapes.triggers(kind).size());

                reportCommonBlocks(kind, shapes);

                for (TemplateShapes.Shape shape : shapes) examine(kind, shape);
            }

            VeinSim.LOGGER.info("[SHAPE] ══ {} passed, {} FAILED, {} unreachable, {} lost to damage ══",
                    passed, failed, skipped, lost);
        } catch (Throwable t) {
            VeinSim.LOGGER.error("[SHAPE] harness blew up", t);
        }
    }

    /** The kind's trigger and hand-picked blocks present in the shape, rarest first. */
    private static List<class_2248> entries(CrackKind kind, TemplateShapes.Shape shape) {
        // Triggers come first, then hand-picked blocks; the set drops a block listed in both.
        Set<class_2248> all = new LinkedHashSet<>(TemplateShapes.triggers(kind));
        all.addAll(handPicked(kind));

        List<class_2248> present = new ArrayList<>();
        for (class_2248 block : all) {
            List<class_2338> where = shape.byBlock().get(block);
            if (where != null && !where.isEmpty()) present.add(block);
        }
        // Fewest occurrences first. List.sort is stable, so ties keep the trigger-first order.
        present.sort(Comparator.comparingInt(b -> shape.byBlock().get(b).size()));
        return present;
    }

    private static void examine(CrackKind kind, TemplateShapes.Shape shape) {
        List<class_2248> entries = entries(kind, shape);
        if (entries.isEmpty()) {
            // Only this rotation logs the warning, so the block list is not repeated for every
            // rotation. Every rotation still counts as skipped.
            if (shape.rotation() == class_2470.field_11467) {
                String made = shape.byBlock().entrySet().stream()
                        .sorted(Map.Entry.comparingByValue(
                                Comparator.comparingInt(List::size)))
                        .limit(10)
                        .map(e -> name(e.getKey()) + " x" + e.getValue().size())
                        .reduce((a, b) -> a + ", " + b).orElse("?");
                VeinSim.LOGGER.warn("[SHAPE] {} can never be noticed — made of: {}",
                        shape.name(), made);
            }
            skipped++;
            return;
        }

        // Intact first, damaged second — two layouts built from the same template.
        Map<Long, class_2248> intact = lay(shape);
        // The intact layout tries at most MAX_ENTRIES entries, rarest first, each a separate pass
        // or fail.
        for (int i = 0; i < Math.min(MAX_ENTRIES, entries.size()); i++) {
            check(shape, intact, entries.get(i), "intact");
        }

        // A second, independent layout, so the damage does not touch the intact map.
        Map<Long, class_2248> damaged = lay(shape);
        // Seeded from name and rotation, so the same blocks are removed on every run.
        Random random = new Random(shape.name().hashCode() * 31L + shape.rotation().ordinal());
        List<Long> keys = new ArrayList<>(damaged.keySet()); // sorted, so the removal is
        keys.sort(null);                                     // deterministic run to run
        // Each block is dropped independently with chance DAMAGE, so about 15% go.
        for (Long key : keys) if (random.nextDouble() < DAMAGE) damaged.remove(key);
        // Only the first entry that survived is checked, and only once.
        for (class_2248 entry : entries) {
            if (!stillThere(shape, damaged, entry)) continue;
            check(shape, damaged, entry, String.format("%.0f%% destroyed", DAMAGE * 100));
            return;
        }
        // Counted apart from failures: with no trigger left, nothing could be noticed.
        lost++;
        VeinSim.LOGGER.warn("[SHAPE] {} {} loses every trigger at {}% damage",
                shape.name(), shape.rotation(), Math.round(DAMAGE * 100));
    }

    /** The lowest anchor height from {@link #ANCHOR_Y} up at which the shape fits its palette. */
    private static int anchorY(TemplateShapes.Shape shape) {
        int anchorX = CHUNK_X * 16, anchorZ = CHUNK_Z * 16;
        // Tries y from 48 up to 559 (16 × 35 = 560, exclusive).
        for (int y = ANCHOR_Y; y < 16 * 35; y++) {
            if (shape.fitsPaletteAt(new class_2338(anchorX, y, anchorZ))) return y;
        }
        // lay and surviving both call this, so they always agree on the height, fallback included.
        return ANCHOR_Y; // no fitting height found
    }

    /** The structure laid out at the test anchor, keyed by packed position. */
    private static Map<Long, class_2248> lay(TemplateShapes.Shape shape) {
        int anchorX = CHUNK_X * 16, anchorZ = CHUNK_Z * 16;
        int anchorY = anchorY(shape);
        Map<Long, class_2248> world = new HashMap<>();
        for (int i = 0; i < shape.size(); i++) {
            // offsets and blocks are parallel lists, indexed alike.
            class_2338 offset = shape.offsets().get(i);
            world.put(key(anchorX + offset.method_10263(), anchorY + offset.method_10264(),
                            anchorZ + offset.method_10260()), shape.blocks().get(i));
        }
        return world;
    }

    /** Whichever of {@code entry}'s positions in {@code world} still holds the block, or null. */
    private static class_2338 surviving(TemplateShapes.Shape shape,
                                       Map<Long, class_2248> world, class_2248 entry) {
        int anchorX = CHUNK_X * 16, anchorZ = CHUNK_Z * 16;
        int anchorY = anchorY(shape);
        List<class_2338> offsets = shape.byBlock().get(entry);
        // The entry may not occur in this shape at all.
        if (offsets == null) return null;
        for (class_2338 offset : offsets) {
            class_2338 at = new class_2338(anchorX + offset.method_10263(),
                    anchorY + offset.method_10264(), anchorZ + offset.method_10260());
            // A position counts only if the damage left the same block there.
            if (world.get(key(at.method_10263(), at.method_10264(),
                    at.method_10260())) == entry) return at;
        }
        return null;
    }

    private static boolean stillThere(TemplateShapes.Shape shape,
                                      Map<Long, class_2248> world, class_2248 entry) {
        return surviving(shape, world, entry) != null;
    }

    private static void check(TemplateShapes.Shape shape, Map<Long, class_2248> world,
                              class_2248 entry, String state) {
        class_2338 hit = surviving(shape, world, entry);
        // The damage removed every position of the entry, so this counts as a failure.
        if (hit == null) {
            failed++;
            VeinSim.LOGGER.error("[SHAPE] FAIL {} {} [{}]: no {} left to enter from",
                    shape.name(), shape.rotation(), state, name(entry));
            return;
        }
        // Anything outside the laid-out structure reads as stone.
        AutoSpotter.Ground ground = (x, y, z) -> {
            class_2248 block = world.get(key(x, y, z));
            return block == null ? class_2246.field_10340 : block;
        };
        AutoSpotter.Match match = AutoSpotter.resolve(shape.kind(), hit, entry, ground);

        if (match == null) {
            failed++;
            VeinSim.LOGGER.error("[SHAPE] FAIL {} {} [{}] via {}: no match at all",
                    shape.name(), shape.rotation(), state, name(entry));
            return;
        }
        // A match passes only when it names the exact chunk the template was laid out in.
        if (match.sighting().chunkX() != CHUNK_X || match.sighting().chunkZ() != CHUNK_Z) {
            failed++;
            VeinSim.LOGGER.error("[SHAPE] FAIL {} {} [{}] via {}: said chunk {},{} — should be {},{}",
                    shape.name(), shape.rotation(), state, name(entry),
                    match.sighting().chunkX(), match.sighting().chunkZ(), CHUNK_X, CHUNK_Z);
            return;
        }
        passed++;
    }

    /**
     * Logs the blocks that every variant of a kind contains, each with the highest count any
     * variant has of it.
     */
    private static void reportCommonBlocks(CrackKind kind, List<TemplateShapes.Shape> shapes) {
        if (shapes.isEmpty()) return;

        Map<class_2248, Integer> worstCase = new HashMap<>();
        boolean first = true;
        for (TemplateShapes.Shape shape : shapes) {
            Map<class_2248, Integer> here = new HashMap<>();
            for (Map.Entry<class_2248, List<class_2338>> entry
                    : shape.byBlock().entrySet()) {
                here.put(entry.getKey(), entry.getValue().size());
            }
            // The first shape fills the map; later ones can only shrink it.
            if (first) {
                worstCase.putAll(here);
                first = false;
                continue;
            }
            // Keeps the blocks every shape has, each at its highest count. A block seen ×2 in one
            // shape and ×5 in another shows 5; a block missing from any shape is dropped.
            worstCase.keySet().retainAll(here.keySet());
            here.forEach((block, count) -> worstCase.computeIfPresent(block,
                    (b, c) -> Math.max(c, count)));
        }

        // Fewest first, eight at most.
        String summary = worstCase.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .limit(8)
                .map(e -> name(e.getKey()) + " x" + e.getValue())
                .reduce((a, b) -> a + ", " + b).orElse("(nothing in common)");
        VeinSim.LOGGER.info("[SHAPE] {} blocks present in every variant: {}",
                kind.displayName, summary);
    }

    /** Blocks tried as entries in addition to the kind's triggers. */
    private static List<class_2248> handPicked(CrackKind kind) {
        return switch (kind) {
            case SHIPWRECK -> List.of(class_2246.field_10034);
            case IGLOO -> List.of(class_2246.field_10181, class_2246.field_9980);
            case OCEAN_RUIN -> List.of(
                    class_2246.field_10092, class_2246.field_10034, class_2246.field_10174,
                    class_2246.field_10289, class_2246.field_10361, class_2246.field_10552,
                    class_2246.field_10416, class_2246.field_9989);
            default -> List.of();
        };
    }

    private static String name(class_2248 block) {
        return block.method_40142().method_40237()
                .method_29177().method_12832();
    }

    private static long key(int x, int y, int z) {
        // Packs x and z into 26 bits each and y into 12: x at bit 38, y at bit 26, z at bit 0.
        // Negative values wrap, so y -1 becomes 4095. Positions differing by a multiple of 2^26 in
        // x or z, or of 4096 in y, collide.
        return (long) (x & 0x3FFFFFF) << 38 | (long) (y & 0xFFF) << 26
                | (z & 0x3FFFFFFL);
    }

}
