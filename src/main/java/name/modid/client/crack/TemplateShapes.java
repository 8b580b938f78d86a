package name.modid.client.crack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import name.modid.VeinSim;
import name.modid.client.mixin.StructureTemplateAccessor;
import name.modid.client.structure.StructureFinder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2470;
import net.minecraft.class_2960;
import net.minecraft.class_3351;
import net.minecraft.class_3409;
import net.minecraft.class_3411;
import net.minecraft.class_3415;
import net.minecraft.class_3470;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_3532;
import net.minecraft.class_3748;
import net.minecraft.class_5819;

/**
 * Turns structure templates into the block offsets each piece fills, once per
 * palette per rotation, so a sighting can be checked against a precomputed
 * shape.
 *
 * <p>Building reads every template, so it runs off the client thread and every
 * consumer checks {@link #ready} first.
 */
@Environment(EnvType.CLIENT)
public final class TemplateShapes {

    /** One template at one rotation and palette: the offsets it fills. */
    @Environment(EnvType.CLIENT)
    public record Shape(CrackKind kind, String label, class_2470 rotation,
                        /**
                         * Which of {@link #paletteCount paletteCount} palettes
                         * this shape describes.
                         */
                        int palette, int paletteCount,
                        /** Every offset the piece places one of the kept blocks at. */
                        List<class_2338> offsets,
                        List<class_2248> blocks,
                        /** Offsets grouped by block. */
                        Map<class_2248, List<class_2338>> byBlock,
                        int minX, int maxX, int minY, int maxY, int minZ, int maxZ) {

        public int size() { return this.offsets.size(); }

        /** Whether this shape's palette is the one the structure picks at {@code origin}. */
        public boolean fitsPaletteAt(class_2338 origin) {
            // A template with a single palette fits at any origin. Otherwise palette 1 of 3 fits
            // only the origins where paletteFor comes out 1.
            return paletteCount <= 1 || palette == TemplateShapes.paletteFor(origin, paletteCount);
        }

        public String name() { return this.label; }
    }

    /**
     * The same two calls as seedForPalette, with the origin in place of the seed, so a shape built
     * from that seed agrees with this pick for the same palette count.
     */
    public static int paletteFor(class_2338 origin, int paletteCount) {
        return class_5819.method_43049(class_3532.method_15389(origin))
                .method_43048(paletteCount);
    }

    /**
     * A seed whose random picks palette {@code type} of {@code typeCount}, found
     * by trying the seeds from zero up.
     */
    private static long seedForPalette(int type, int typeCount) {
        // Only the first 65536 seeds are tried. If none of them picks the palette, the exception
        // below ends the build, and the build thread counts that as a failed attempt.
        for (long s = 0; s < 65536; s++) {
            if (class_5819.method_43049(s).method_43048(typeCount) == type) return s;
        }
        throw new IllegalStateException("no seed picks palette " + type + " of " + typeCount);
    }

    private TemplateShapes() {}

    // ---------------------------------------------------------------------
    //  The shapes, and the blocks worth looking for in them.
    // ---------------------------------------------------------------------

    /** Computed off the client thread; the client only ever reads whatever is published. */
    private static volatile Map<CrackKind, List<Shape>> shapes;
    /**
     * Keeps a second build thread from starting while one runs. The thread clears it in its
     * finally block, whether the build succeeded or not.
     */
    private static volatile boolean building;

    /** How many times the build is tried before it is given up on. */
    private static final int MAX_ATTEMPTS = 3;
    /**
     * Counts the builds started. failed is set only once MAX_ATTEMPTS builds have thrown, and
     * after that no build starts again.
     */
    private static volatile int attempts;
    private static volatile boolean failed;

    /** Commoner blocks are still kept while fewer copies than this have been kept. */
    private static final int MIN_WAYS_IN = 6;

    /** The most copies a block may have to be kept for want of rarer ones. */
    private static final int FALLBACK_AT_MOST = 512;

    /**
     * Derived from shapes on first request, by triggers() and palette(). Stays null until shapes
     * has been published.
     */
    private static volatile Map<CrackKind, Set<class_2248>> triggers;

    private static volatile Map<CrackKind, Set<class_2248>> palettes;

    /** The shapes of a structure; empty until built, and asking starts the build. */
    public static List<Shape> shapes(CrackKind kind) {
        // The volatile field is read once, so the null check and the lookup see the same map.
        var local = shapes;
        if (local == null) {
            // Every call made while the map is null asks for a build. buildInBackground ignores
            // the request while a build runs or after the last attempt has failed.
            buildInBackground();
            return List.of();
        }
        return local.getOrDefault(kind, List.of());
    }

    /** The structures that have shapes. */
    public static Set<CrackKind> kinds() {
        // PILLAGER_OUTPOST is listed even though kindOf never returns it. Its shapes come from
        // addOutpost.
        return Set.of(CrackKind.SHIPWRECK, CrackKind.IGLOO, CrackKind.OCEAN_RUIN,
                CrackKind.PILLAGER_OUTPOST);
    }

    /** Whether {@link #shapes} has been computed. */
    public static boolean ready() { return shapes != null; }

    /** The blocks worth looking for at a structure: what {@link #waysInto} picks from each of its shapes. */
    public static Set<class_2248> triggers(CrackKind kind) {
        var local = triggers;
        if (local == null) {
            var built = shapes;
            // Nothing is cached before shapes exist. An early call returns empty, and a later call
            // derives the sets.
            if (built == null) return Set.of();
            var derived = new EnumMap<CrackKind, Set<class_2248>>(CrackKind.class);
            for (var entry : built.entrySet()) {
                Set<class_2248> found = new LinkedHashSet<>();
                for (var shape : entry.getValue()) found.addAll(waysInto(shape));
                derived.put(entry.getKey(), Set.copyOf(found));
            }
            local = Map.copyOf(derived);
            // A concurrent caller may derive the map again from the same shapes and get equal
            // sets.
            triggers = local;
        }
        return local.getOrDefault(kind, Set.of());
    }

    /** Every block any of a structure's shapes uses. */
    public static Set<class_2248> palette(CrackKind kind) {
        var local = palettes;
        if (local == null) {
            var built = shapes;
            if (built == null) return Set.of();
            var derived = new EnumMap<CrackKind, Set<class_2248>>(CrackKind.class);
            for (var entry : built.entrySet()) {
                Set<class_2248> found = new LinkedHashSet<>();
                for (var shape : entry.getValue()) found.addAll(shape.byBlock().keySet());
                derived.put(entry.getKey(), Set.copyOf(found));
            }
            local = Map.copyOf(derived);
            palettes = local;
        }
        return local.getOrDefault(kind, Set.of());
    }

    /**
     * The blocks that set this shape apart from ordinary terrain, rarest first:
     * every block with at most {@link #RARE_AT_MOST} copies, and commoner ones
     * while fewer than {@link #MIN_WAYS_IN} copies have been kept.
     */
    private static Set<class_2248> waysInto(Shape shape) {
        // Ordinary terrain never counts, so a shape made only of it yields an empty set.
        List<Map.Entry<class_2248, List<class_2338>>> ranked = new ArrayList<>();
        for (var e : shape.byBlock().entrySet()) {
            if (ordinaryTerrain(e.getKey())) continue;
            ranked.add(e);
        }
        // Sorted by ascending copy count. The rarest blocks are kept first and fill the
        // MIN_WAYS_IN quota before commoner ones are considered.
        ranked.sort(Comparator.comparingInt(e -> e.getValue().size()));
        Set<class_2248> found = new LinkedHashSet<>();
        int ways = 0;
        for (var e : ranked) {
            int copies = e.getValue().size();
            boolean rare = copies <= RARE_AT_MOST;
            // ways counts copies, not blocks. Take blocks with 3, 40 and 600 copies. The 3 is rare
            // (ways 3). The 40 is needed because 3 < 6 (ways 43). The 600 is dropped, being
            // neither rare nor needed.
            boolean needed = ways < MIN_WAYS_IN && copies <= FALLBACK_AT_MOST;
            if (!(rare || needed)) continue;
            found.add(e.getKey());
            ways += copies;
        }
        return found;
    }

    /** A block with at most this many copies in a shape is always kept. */
    private static final int RARE_AT_MOST = 10;

    /** Fittings common to many kinds of building. */
    private static boolean commonFitting(String id) {
        return id.equals("torch") || id.equals("wall_torch")
                || id.equals("soul_torch") || id.equals("soul_wall_torch")
                || id.equals("chest") || id.equals("crafting_table")
                || id.equals("furnace") || id.equals("cobblestone_wall")
                || id.equals("mossy_cobblestone_wall");
    }

    /** Blocks too common in the world to point at a structure. */
    private static boolean ordinaryTerrain(class_2248 b) {
        // Only the path of the block's id is compared, so a block from any namespace with a
        // matching path counts as terrain.
        String id = b.method_40142().method_40237().method_29177().method_12832();
        return commonFitting(id)

                || id.equals("magma_block") || id.equals("obsidian")

                || id.endsWith("_terracotta") || id.equals("terracotta")

                || id.endsWith("_planks") || id.endsWith("_log") || id.endsWith("_wood")
                || id.endsWith("_leaves") || id.endsWith("_sapling")

                || id.equals("dirt") || id.equals("coarse_dirt") || id.equals("rooted_dirt")
                || id.equals("grass_block") || id.equals("podzol") || id.equals("mycelium")
                || id.equals("sand") || id.equals("red_sand") || id.equals("gravel")
                || id.equals("clay")

                || id.equals("stone") || id.equals("cobblestone") || id.equals("mossy_cobblestone")
                || id.equals("granite") || id.equals("diorite") || id.equals("andesite")
                || id.equals("deepslate") || id.equals("tuff") || id.equals("sandstone")
                || id.equals("red_sandstone") || id.equals("smooth_sandstone")

                || id.equals("ice") || id.equals("packed_ice") || id.equals("blue_ice")
                || id.equals("snow") || id.equals("snow_block")

                || id.equals("moss_block") || id.equals("kelp") || id.equals("kelp_plant")
                || id.equals("seagrass") || id.equals("tall_seagrass")

                || id.equals("netherrack") || id.equals("dripstone_block");
    }

    /**
     * Starts the build on a background thread, unless one is running, it has
     * finished, or it has failed {@link #MAX_ATTEMPTS} times.
     */
    private static synchronized void buildInBackground() {
        // Synchronized, so two callers cannot both pass this check and start two threads.
        if (building || failed || shapes != null) return;
        building = true;
        // Counted before the thread starts, so the failure branch reads the number of this
        // attempt.
        attempts++;

        Thread thread = new Thread(() -> {
            try {
                Map<CrackKind, List<Shape>> built = build();
                // This also covers the case where there is no template manager, since build() then
                // returns an empty map.
                if (built.isEmpty()) {
                    // An empty result counts as a failure, so it is retried.
                    throw new IllegalStateException("no templates found");
                }

                // Assigned only after the whole map is built, so readers never see a partly filled
                // one.
                shapes = built;
                int total = built.values().stream().mapToInt(List::size).sum();
                VeinSim.LOGGER.info("[VeinSim] Structure shapes ready ({} template rotations).", total);
            } catch (Throwable t) {
                // Earlier failures leave failed false, so the next shapes() call starts another
                // attempt.
                failed = attempts >= MAX_ATTEMPTS;
                VeinSim.LOGGER.warn("[VeinSim] Could not build structure shapes (attempt {} of {}){}",
                        attempts, MAX_ATTEMPTS,
                        failed
                                ? "; automatic detection will be limited to the fixed-layout structures."
                                : ", retrying.", t);
            } finally {
                // Cleared on failure too, otherwise no retry could ever start.
                building = false;
            }
        }, "VeinSim-Shapes");
        // A daemon thread does not keep the JVM alive when the game exits.
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<CrackKind, List<Shape>> build() {
        var manager = StructureFinder.templates();
        Map<CrackKind, List<Shape>> out = new EnumMap<>(CrackKind.class);
        if (manager == null) return out;

        for (var id : manager.method_44226().toList()) {
            // Templates outside the minecraft namespace are skipped, even when their path matches.
            if (!"minecraft".equals(id.method_12836())) continue;
            CrackKind kind = kindOf(id.method_12832());
            if (kind == null) continue;
            for (var rotation : class_2470.values()) {
                // Each rotation adds one shape per palette that places anything.
                out.computeIfAbsent(kind, k -> new ArrayList<>()).addAll(shapeOf(manager, kind, id, rotation));
            }
        }

        // Outposts are added after the loop, since kindOf never maps a template to them.
        addOutpost(manager, out);
        return out;
    }

    // ---------------------------------------------------------------------
    //  The pillager outpost.
    //
    //  Its towers are not templates placed on their own: each hangs off a
    //  jigsaw of the base plate, so the towers are read where those jigsaws
    //  attach them.
    // ---------------------------------------------------------------------

    private static final class_2960 OUTPOST_PLATE = class_2960.method_60656("pillager_outpost/base_plate");

    /** The pool the base plate's tower jigsaws draw from. */
    private static final String TOWER_POOL = "minecraft:pillager_outpost/towers";
    private static final List<class_2960> OUTPOST_TOWERS = List.of(
            class_2960.method_60656("pillager_outpost/watchtower"),
            class_2960.method_60656("pillager_outpost/watchtower_overgrown"));

    /** Adds a shape for each tower at each tower entrance of the base plate, at every rotation. */
    private static void addOutpost(class_3485 manager,
                                   Map<CrackKind, List<Shape>> out) {
        var plate = manager.method_15094(OUTPOST_PLATE).orElse(null);
        if (plate == null) return;

        var palettes = ((StructureTemplateAccessor) plate).veinSim$palettes();

        if (palettes.isEmpty()) return;

        // Only the jigsaws that draw from the tower pool.
        List<class_3499.class_3501> entrances = new ArrayList<>();
        // Only the jigsaws of the plate's first palette are read.
        for (var info : palettes.getFirst().method_27125()) {
            // The nbt null check guards the pool lookup. A missing pool reads as the empty default
            // and never matches.
            if (info.comp_1342().method_26204() == class_2246.field_16540 && info.comp_1343() != null
                    && TOWER_POOL.equals(info.comp_1343().method_68564("pool", ""))) {
                entrances.add(info);
            }
        }
        if (entrances.isEmpty()) {
            VeinSim.LOGGER.warn("[VeinSim] No tower jigsaw in {} — outposts cannot be recognised from blocks.",
                    OUTPOST_PLATE);
            return;
        }

        List<class_3499> towers = new ArrayList<>();
        for (var id : OUTPOST_TOWERS) {
            manager.method_15094(id).ifPresent(towers::add);
        }
        if (towers.isEmpty()) {
            return;
        }

        // Placement lines the tower's own jigsaw up with the entrance it
        // attaches to, so the tower's origin is offset by that jigsaw.
        class_2338 towerJigsaw = onlyJigsaw(towers.getFirst());
        // The first tower loaded supplies the attach point for every tower. If that tower has no
        // jigsaw or several, no outpost shapes are made at all.
        if (towerJigsaw == null) {
            VeinSim.LOGGER.warn("[VeinSim] {} has no single jigsaw to attach by.", OUTPOST_TOWERS.getFirst());
            return;
        }

        for (var rotation : class_2470.values()) {
            class_3492 settings =
                    new class_3492().method_15123(rotation);
            // The same settings turn the tower's jigsaw, each entrance and the facing below, so
            // all three agree for this rotation.
            class_2338 jigsawTurned = class_3499.method_15171(settings, towerJigsaw);

            for (var entrance : entrances) {
                class_2338 entranceTurned = class_3499.method_15171(settings, entrance.comp_1341());

                // The jigsaw points at the space it fills, so the tower
                // hangs off that space.
                class_2350 facing = rotation.method_10503(
                        class_3748.method_26378(entrance.comp_1342()));
                // One block out from the entrance, in its turned facing.
                class_2338 join = entranceTurned.method_10093(facing);

                // Shifts the tower so its own turned jigsaw lands on join. For example, join (5,
                // 0, 3) with the jigsaw turned to (2, 0, 0) puts the tower origin at (3, 0, 3).
                class_2338 anchor = join.method_10059(jigsawTurned);
                VeinSim.LOGGER.debug("[VeinSim] Outpost tower at {}: entrance {} facing {} → tower origin {}, {}, {} from the start chunk's corner",
                        rotation, entrance.comp_1341(), facing, anchor.method_10263(), anchor.method_10264(),
                        anchor.method_10260());

                // The first tower loaded gets the plain label and any other gets "_overgrown".
                // Labels use the entrance's unturned x and z, so one entrance keeps the same name
                // at every rotation.
                for (class_3499 tower : towers) {
                    // A tower of either kind at this entrance, at this rotation.
                    out.computeIfAbsent(CrackKind.PILLAGER_OUTPOST, k -> new ArrayList<>())
                            .addAll(shapeOf(CrackKind.PILLAGER_OUTPOST,
                                    "outpost_tower@" + entrance.comp_1341().method_10263() + ","
                                            + entrance.comp_1341().method_10260()
                                            + (tower == towers.getFirst() ? "" : "_overgrown"),
                                    rotation, tower, settings, anchor));
                }
            }
        }
    }

    /** The template's only jigsaw, or null when it has none or several. */
    private static class_2338 onlyJigsaw(class_3499 template) {
        var palettes = ((StructureTemplateAccessor) template).veinSim$palettes();
        if (palettes.isEmpty()) return null;
        class_2338 found = null;
        for (var info : palettes.getFirst().method_27125()) {
            if (info.comp_1342().method_26204() != class_2246.field_16540) continue;
            // A second jigsaw leaves the attach point ambiguous.
            if (found != null) return null;
            found = info.comp_1341();
        }
        return found;
    }

    /** The structure a template path belongs to, or null for one not handled here. */
    private static CrackKind kindOf(String path) {
        if (path.startsWith("shipwreck/")) return CrackKind.SHIPWRECK;
        // Only the igloo's top template is handled; any other igloo path is skipped.
        if (path.equals("igloo/top")) return CrackKind.IGLOO;
        if (path.startsWith("underwater_ruin/")) return CrackKind.OCEAN_RUIN;
        return null;
    }

    /** Reads one template at one rotation through the piece its structure places it with. */
    private static List<Shape> shapeOf(class_3485 manager,
                                       CrackKind kind, class_2960 id, class_2470 rotation) {
        class_3470 placer = switch (kind) {
            case SHIPWRECK -> new class_3415.class_3416(manager, id, class_2338.field_10980, rotation, false);
            case IGLOO -> new class_3351.class_3352(manager, id, class_2338.field_10980, rotation, 0);
            case OCEAN_RUIN -> new class_3409.class_3410(manager, id, class_2338.field_10980, rotation, 1.0f,
                    class_3411.class_3413.field_14532, true);

            // PILLAGER_OUTPOST, and any other kind not listed, gets no piece here and so no
            // shapes.
            default -> null;
        };
        if (placer == null) return List.of();
        return shapeOf(kind, id.method_12832(), rotation,
                placer.method_41624(),
                placer.method_41626(),
                placer.method_41625());
    }

    private static List<Shape> shapeOf(CrackKind kind, String baseName, class_2470 rotation, class_3499 template,
                                       class_3492 placed, class_2338 position) {
        var palettes = ((StructureTemplateAccessor) template).veinSim$palettes();
        if (palettes.isEmpty()) return List.of();

        List<Shape> out = new ArrayList<>();
        for (int index = 0; index < palettes.size(); index++) {
            // The "#index" suffix is added only when the template has several palettes.
            Shape shape = onePalette(kind, palettes.size() == 1 ? baseName : baseName + "#" + index,
                    rotation, template, placed, position, palettes.get(index), index, palettes.size());
            if (shape != null) out.add(shape);
        }
        return out;
    }

    /**
     * The offsets one palette fills, block by block, placed with a random that
     * picks this palette.
     */
    private static Shape onePalette(CrackKind kind, String label, class_2470 rotation, class_3499 template,
                                    class_3492 placed, class_2338 position,
                                    class_3499.class_5162 palette, int index, int count) {
        // Each distinct block of this palette appears once. Air, fluids and markers are left out.
        var used = palette.method_27125().stream().map(info -> info.comp_1342().method_26204())
                .filter(b -> !ignorable(b))
                .distinct()
                .toList();
        // A palette made only of ignorable blocks gives no shape.
        if (used.isEmpty()) return null;

        // Recomputed for every palette at every rotation, at up to 65536 draws each time.
        long seed = seedForPalette(index, count);

        List<class_2338> offsets = new ArrayList<>();
        List<class_2248> blocks = new ArrayList<>();
        Map<class_2248, List<class_2338>> byBlock = new HashMap<>();
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;

        for (class_2248 block : used) {
            // A fresh random from the same seed before every block. Each block's pass then starts
            // from the same state, not from one advanced by the blocks before it.
            placed.method_15112(class_5819.method_43049(seed));
            for (var info : template.method_16445(position, placed, block)) {
                class_2338 p = info.comp_1341();
                offsets.add(p);
                blocks.add(block);
                byBlock.computeIfAbsent(block, b -> new ArrayList<>()).add(p);
                minX = Math.min(minX, p.method_10263());
                maxX = Math.max(maxX, p.method_10263());
                minY = Math.min(minY, p.method_10264());
                maxY = Math.max(maxY, p.method_10264());
                minZ = Math.min(minZ, p.method_10260());
                maxZ = Math.max(maxZ, p.method_10260());
            }
        }
        // The palette's blocks may still be placed nowhere, and then there is no shape. Once any
        // offset exists, the bounds are real coordinates, never the starting extremes.
        if (offsets.isEmpty()) return null;
        return new Shape(kind, label, rotation, index, count, List.copyOf(offsets), List.copyOf(blocks), Map.copyOf(byBlock),
                minX, maxX, minY, maxY, minZ, maxZ);
    }

    /**
     * Blocks that describe nothing: air of every kind, fluids, and the
     * structure and jigsaw markers a template carries.
     */
    private static boolean ignorable(class_2248 b) {
        return b == class_2246.field_10124 || b == class_2246.field_10543 || b == class_2246.field_10243
                || b == class_2246.field_10369 || b == class_2246.field_10465
                || b == class_2246.field_16540 || b == class_2246.field_10382
                || b == class_2246.field_10164;
    }
}
