// Stand-in for Minecraft's StructureTemplateManager. It holds a few small templates made up for
// the stand-in (not the game's own): two shipwrecks (one with two palettes), the igloo top, two
// ocean ruins and the pillager outpost's base plate with its two towers, joined by jigsaws.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

public final class class_3485 {
    private final Map<class_2960, class_3499> templates = new LinkedHashMap<>();

    /**
     * The resource manager is never read: every template here is built up front in this
     * constructor, whereas the game loads templates from resources and data packs when they are
     * first asked for.
     */
    public class_3485(class_3300 resourceManager) {
        List<class_3499.class_3501> mast = new ArrayList<>();
        hull(mast, class_2246.field_9975);
        box(mast, 2, 1, 6, 2, 6, 6, class_2246.field_9975);
        box(mast, 1, 4, 5, 3, 5, 5, class_2246.field_10446);
        put(mast, 3, 1, 1, class_2246.field_10034);
        add("shipwreck/with_mast", mast);

        List<class_3499.class_3501> spruce = new ArrayList<>();
        List<class_3499.class_3501> oak = new ArrayList<>();
        sideways(spruce, class_2246.field_9975, class_2246.field_10359);
        sideways(oak, class_2246.field_10161, class_2246.field_10504);
        put(oak, 5, 2, 7, class_2246.field_10033);
        add("shipwreck/sideways_full", spruce, oak);

        List<class_3499.class_3501> igloo = new ArrayList<>();
        box(igloo, 0, 0, 0, 6, 0, 6, class_2246.field_10491);
        for (int y = 1; y <= 2; y++) {
            for (int i = 0; i <= 6; i++) {
                if (i != 3) put(igloo, i, y, 0, class_2246.field_10491);
                put(igloo, i, y, 6, i == 3 && y == 2 ? class_2246.field_10033 : class_2246.field_10491);
                if (i > 0 && i < 6) {
                    put(igloo, 0, y, i, y == 2 && i == 3 ? class_2246.field_10295 : class_2246.field_10491);
                    put(igloo, 6, y, i, class_2246.field_10491);
                }
            }
        }
        box(igloo, 1, 3, 1, 5, 3, 5, class_2246.field_10491);
        put(igloo, 2, 1, 5, class_2246.field_9980);
        put(igloo, 4, 1, 5, class_2246.field_10181);
        box(igloo, 1, 1, 2, 1, 1, 3, class_2246.field_10446);
        add("igloo/top", igloo);

        List<class_3499.class_3501> brick = new ArrayList<>();
        box(brick, 0, 0, 0, 5, 0, 3, class_2246.field_10056);
        box(brick, 0, 1, 0, 0, 2, 3, class_2246.field_10056);
        box(brick, 1, 1, 3, 5, 1, 3, class_2246.field_10056);
        put(brick, 0, 3, 0, class_2246.field_10552);
        put(brick, 3, 1, 3, class_2246.field_10416);
        put(brick, 5, 1, 3, class_2246.field_10416);
        put(brick, 2, 1, 1, class_2246.field_10034);
        put(brick, 4, 1, 1, class_2246.field_10174);
        box(brick, 1, 1, 0, 3, 1, 0, class_2246.field_9989);
        add("underwater_ruin/brick_1", brick);

        List<class_3499.class_3501> warm = new ArrayList<>();
        box(warm, 0, 0, 0, 4, 0, 4, class_2246.field_10361);
        box(warm, 0, 1, 4, 4, 2, 4, class_2246.field_10361);
        box(warm, 4, 1, 0, 4, 1, 3, class_2246.field_10361);
        put(warm, 1, 1, 1, class_2246.field_10092);
        put(warm, 2, 1, 3, class_2246.field_10092);
        put(warm, 0, 3, 4, class_2246.field_10289);
        put(warm, 3, 1, 1, class_2246.field_10135);
        put(warm, 4, 2, 0, class_2246.field_10135);
        add("underwater_ruin/warm_1", warm);

        List<class_3499.class_3501> plate = new ArrayList<>();
        box(plate, 0, 0, 0, 14, 0, 14, class_2246.field_10566);
        plate.removeIf(info -> info.comp_1341().method_10263() == 7 && info.comp_1341().method_10260() == 7);
        plate.add(jigsaw(7, 0, 7, class_2350.field_11036, "minecraft:pillager_outpost/towers"));
        add("pillager_outpost/base_plate", plate);

        add("pillager_outpost/watchtower", tower(class_2246.field_10445, class_2246.field_10033));
        add("pillager_outpost/watchtower_overgrown", tower(class_2246.field_9989, class_2246.field_10359));
    }

    /** streamTemplates */
    public Stream<class_2960> method_44226() { return templates.keySet().stream(); }

    /** getTemplate */
    public Optional<class_3499> method_15094(class_2960 id) { return Optional.ofNullable(templates.get(id)); }

    /** getTemplateOrBlank */
    public class_3499 method_15091(class_2960 id) { return templates.getOrDefault(id, new class_3499()); }

    @SafeVarargs
    private void add(String path, List<class_3499.class_3501>... palettes) {
        class_3499 template = new class_3499();
        for (List<class_3499.class_3501> palette : palettes) template.field_15586.add(new class_3499.class_5162(palette));
        templates.put(class_2960.method_60656(path), template);
    }

    private static void hull(List<class_3499.class_3501> out, class_2248 planks) {
        box(out, 0, 0, 0, 4, 0, 8, planks);
        box(out, 1, 0, 9, 3, 0, 10, planks);
        box(out, 0, 1, 0, 0, 1, 8, planks);
        box(out, 4, 1, 0, 4, 2, 8, planks);
    }

    private static void sideways(List<class_3499.class_3501> out, class_2248 planks, class_2248 cargo) {
        box(out, 0, 0, 0, 6, 0, 8, planks);
        box(out, 0, 1, 0, 0, 3, 8, planks);
        box(out, 1, 3, 0, 3, 3, 5, planks);
        put(out, 1, 1, 1, cargo);
        put(out, 1, 1, 2, cargo);
        put(out, 2, 1, 1, cargo);
    }

    private static List<class_3499.class_3501> tower(class_2248 walls, class_2248 window) {
        List<class_3499.class_3501> out = new ArrayList<>();
        for (int y = 0; y <= 7; y++) {
            for (int i = 0; i <= 4; i++) {
                put(out, i, y, 0, walls);
                put(out, i, y, 4, walls);
                if (i > 0 && i < 4) {
                    put(out, 0, y, i, y == 4 && i == 2 ? window : walls);
                    put(out, 4, y, i, walls);
                }
            }
        }
        box(out, 0, 8, 0, 4, 8, 4, class_2246.field_10161);
        put(out, 1, 9, 1, class_2246.field_10446);
        put(out, 3, 9, 3, class_2246.field_10034);
        out.removeIf(info -> info.comp_1341().equals(new class_2338(2, 0, 0)));
        out.add(jigsaw(2, 0, 0, class_2350.field_11033, "minecraft:empty"));
        return out;
    }

    private static class_3499.class_3501 jigsaw(int x, int y, int z, class_2350 facing, String pool) {
        class_2487 nbt = new class_2487();
        nbt.method_10582("pool", pool);
        return new class_3499.class_3501(new class_2338(x, y, z), new class_2680(class_2246.field_16540, facing), nbt);
    }

    private static void box(List<class_3499.class_3501> out, int x0, int y0, int z0, int x1, int y1, int z1, class_2248 block) {
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++) put(out, x, y, z, block);
    }

    private static void put(List<class_3499.class_3501> out, int x, int y, int z, class_2248 block) {
        out.removeIf(info -> info.comp_1341().equals(new class_2338(x, y, z)));
        out.add(new class_3499.class_3501(new class_2338(x, y, z), block.method_9564(), null));
    }
}
