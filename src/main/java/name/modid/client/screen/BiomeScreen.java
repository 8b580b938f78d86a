/*
 * Builds a client screen with two views: a picker that lists biomes grouped by dimension, and a
 * result view for one chosen biome. Opening starts an async load of the biome lists for the
 * configured seed, and picking a biome starts an async search around an origin from
 * StructureFinder. Both callbacks call rebuild, which clears the widgets and reruns method_25426,
 * so the view chosen by `selected` is rebuilt from the state fields. Picker layout stores header
 * positions, band bounds and scroll limits in fields that method_25394 reads when drawing. A found
 * patch can be copied to chat and the clipboard, or bound to the held compass through
 * CompassBindings.
 */
package name.modid.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import name.modid.client.biome.BiomeFinder;
import name.modid.client.compass.CompassBindings;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Biome locator. Lists biomes by dimension, searches the world seed asynchronously, and lets you
 * bind or announce any of them.
 */
@Environment(EnvType.CLIENT)
public class BiomeScreen extends class_437 implements VeinSimScreen {
    /**
     * Shared config object: the radius stepper mutates it and saves it, and its worldSeed gates
     * both the list load and the search.
     */
    private final VeinSimConfig config = ConfigManager.getConfig();

    /**
     * Stays null until the async load calls back; listRequested stops method_25426, which reruns
     * on every rebuild, from issuing a second request while the first is pending.
     */
    private Map<StructureKind.Dim, List<BiomeFinder.Entry>> lists;
    private boolean listRequested;

    /**
     * A non-null selection switches the screen to the result view; result is null while a search
     * is in flight.
     */
    private BiomeFinder.Entry selected;
    private BiomeFinder.Result result;
    private boolean searching;

    // Name filter for the picker.
    private String filter = "";
    /**
     * Set on the first edit so each rebuild, which recreates filterBox, hands focus back to the
     * new box.
     */
    private boolean filterFocused;
    private class_342 filterBox;
    private class_4185 radiusStepper;
    /**
     * Written by buildPicker and read by method_25394 to place the seed line.
     */
    private int seedLineY;

    /** Section headers in the picker: {x, y} + text. */
    private final List<int[]> headerRows = new ArrayList<>();
    /**
     * Parallel to headerRows by index; both lists are cleared at the start of method_25426 and
     * refilled by the picker layout.
     */
    private final List<String> headerText = new ArrayList<>();

    /** Empty/status message shown in the picker when there's nothing to list. */
    private String emptyNote;

    /** Vertical band (picker) that scrolls: everything between the filter/seed rows and the footer. */
    private int bandTop;
    private int bandBottom;
    /**
     * Serves as both the per-row vertical advance and the scroll step, and maxScroll is rounded up
     * to a multiple of it, so scroll stays row-aligned.
     */
    private static final int ROW_H = 21;
    /**
     * Pixel offset subtracted from content y; clamped to 0..maxScroll.
     */
    private int scroll = 0;
    private int maxScroll = 0;

    public BiomeScreen() {
        super(class_2561.method_43470("VeinSim Biomes"));
        GuiScaleLock.apply();
    }

    @Override
    protected void method_25426() {
        // Cleared because rebuild reruns this method, and stale headers or notes would otherwise
        // be drawn again.
        headerRows.clear();
        headerText.clear();
        emptyNote = null;

        // Start the worldgen warmup.
        StructureFinder.warmUp();

        // Kick off the (async) per-world biome-list load the first time we open.
        if (lists == null && !listRequested && config.worldSeed != 0L) {
            // A worldSeed of 0 is treated as unset, so no load is requested until a seed exists.
            listRequested = true;
            BiomeFinder.listAsync(config.worldSeed, loaded -> {
                lists = loaded;
                rebuild();
            });
        }

        // The same method builds either view, and the choice depends only on whether a biome is
        // selected.
        if (selected == null) {
            buildPicker();
        } else {
            buildResult();
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling is handled only in the picker when the content overflows. For example, scrollY
        // 1.0 with scroll 42 gives 42 - 21 = 21, clamped to 0..maxScroll. The event is consumed
        // even when already at a limit.
        if (selected == null && maxScroll > 0) {
            int next = scroll - (int) Math.round(scrollY) * ROW_H;
            next = Math.max(0, Math.min(maxScroll, next));
            if (next != scroll) {
                scroll = next;
                rebuild();
            }
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    private void buildPicker() {
        // Margin is at least 14 or a eighteenth of the width, and the bar is capped at 360. For
        // example, width 480 gives margin 26, usable 428 and barW 360.
        int cx = this.field_22789 / 2;
        int margin = Math.max(14, this.field_22789 / 18);
        int usable = this.field_22789 - 2 * margin;
        int barW = Math.min(usable, 360);

        // Search radius stepper.
        int y = 22;
        int bw = 22;
        method_37063(class_4185.method_46430(class_2561.method_43470("−"), b -> changeRadius(-1))
                .method_46434(cx - barW / 2, y, bw, 20).method_46431());
        // The middle button only shows the current radius; it is made inactive, and changeRadius
        // relabels it in place.
        radiusStepper = class_4185.method_46430(radiusLabel(), b -> { }).method_46434(cx - barW / 2 + bw + 2, y, barW - 2 * (bw + 2), 20).method_46431();
        radiusStepper.field_22763 = false;
        method_37063(radiusStepper);
        method_37063(class_4185.method_46430(class_2561.method_43470("+"), b -> changeRadius(1))
                .method_46434(cx + barW / 2 - bw, y, bw, 20).method_46431());

        // ---- Filter box. ----
        y += 23;
        // Rebuilt on every rebuild, so the typed text survives only through the filter field
        // restored by method_1852.
        filterBox = new class_342(this.field_22793, cx - barW / 2, y, barW, 18, class_2561.method_43470("Search"));
        filterBox.method_1880(48);
        filterBox.method_1852(filter);
        filterBox.method_47404(class_2561.method_43470("Search biomes…"));
        // A change stores the filter, keeps focus and resets scroll to the top, because the
        // matching list may now be shorter; an equal value exits early without rebuilding.
        filterBox.method_1863(value -> {
            if (value.equals(filter)) {
                return; // Unchanged value, nothing to rebuild.
            }
            filter = value;
            filterFocused = true;
            scroll = 0;
            rebuild();
        });
        method_37063(filterBox);
        if (filterFocused) {
            this.method_25395(filterBox);
            filterBox.method_25365(true);
            filterBox.method_1872(false);
        }

        // ---- List of biomes by dimension, filtered and flowed. ----
        y += 21;
        // Row positions: stepper at 22, filter at 45, seed line at 66 and list band from 80 down
        // to 56 above the bottom edge.
        seedLineY = y;
        y += 14;
        bandTop = y;
        bandBottom = this.field_22790 - 56;

        // Notes are chosen in order: missing seed, then lists still loading, then nothing matching
        // the filter.
        if (config.worldSeed == 0L) {
            emptyNote = "§cNo world seed set — join a world or run /VeinSim seed <seed>.";
        } else if (lists == null) {
            emptyNote = "§7Preparing worldgen…";
        } else {
            int cy = bandTop - scroll; // content coordinate; drawn only when inside the band
            int shown = 0;
            for (StructureKind.Dim dim : StructureKind.Dim.values()) {
                List<BiomeFinder.Entry> list = matching(dim);
                if (list.isEmpty()) {
                    continue;
                }
                // A header is added only when fully inside the band, but cy advances by 13 either
                // way, so rows scrolled out of view still take up layout space.
                if (visible(cy, 13)) {
                    headerRows.add(new int[] { cx, cy });
                    headerText.add(switch (dim) {
                        case OVERWORLD -> "§6§l── Overworld ──";
                        case NETHER -> "§c§l── Nether ──";
                        case END -> "§d§l── End ──";
                    });
                }
                cy += 13;
                // Rows are flowed across the usable width minus 10, starting at the left margin.
                cy = flowEntries(list, margin, cy, usable - 10);
                cy += 4;
                shown += list.size();
            }
            if (shown == 0) {
                emptyNote = "§7Nothing matches \"" + filter + "\".";
            }
            // Adding scroll back gives the full content height. For example, content 250 in a
            // 200-pixel band leaves 50, which rounds up to 63.
            int contentHeight = cy + scroll - bandTop;
            int bandHeight = bandBottom - bandTop;
            maxScroll = Math.max(0, contentHeight - bandHeight);
            maxScroll = (maxScroll + ROW_H - 1) / ROW_H * ROW_H;
            // Re-clamped because a narrower filter or resize can shrink maxScroll below the
            // current scroll.
            scroll = Math.max(0, Math.min(scroll, maxScroll));
        }

        // ---- Bottom bar. ----
        addUnbindRow(cx);
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    /** True when a row at content-space {@code y} of {@code rowH} height is on-screen. */
    private boolean visible(int y, int rowH) {
        // Requires the whole row inside the band, so partly clipped rows are skipped rather than
        // drawn over the filter or footer.
        return y >= bandTop && y + rowH <= bandBottom;
    }

    /** The biomes for a dimension, narrowed by the name filter. */
    private List<BiomeFinder.Entry> matching(StructureKind.Dim dim) {
        // A dimension missing from the map yields an empty list, which the picker skips.
        List<BiomeFinder.Entry> all = lists.getOrDefault(dim, List.of());
        // Matching is case-insensitive on the display name; the needle is also compared with the
        // key's id path from method_12832, which is not lowercased here.
        if (filter.isBlank()) {
            return all;
        }
        String needle = filter.toLowerCase(Locale.ROOT).trim();
        return all.stream()
                .filter(e -> e.displayName().toLowerCase(Locale.ROOT).contains(needle)
                        || e.key().method_29177().method_12832().contains(needle))
                .toList();
    }

    /** Flows entry buttons into centred rows that wrap at {@code areaW}. Returns the next free y. */
    private int flowEntries(List<BiomeFinder.Entry> entries, int areaX, int y, int areaW) {
        // Greedy row packing: each button is its text width plus 16, at least 56 wide. For
        // example, with areaW 300 and widths 100, 120 and 90, the row holds 100 + 126 = 226 and
        // the third would reach 322, so it wraps. The row then starts at areaX + 37. A row's first
        // entry is always taken, even if wider than areaW.
        final int gap = 6;
        final int pad = 16;
        final int minW = 56;
        final int btnH = 19;
        int i = 0;
        while (i < entries.size()) {
            List<BiomeFinder.Entry> row = new ArrayList<>();
            List<Integer> widths = new ArrayList<>();
            int rowW = 0;
            while (i < entries.size()) {
                int w = Math.max(minW, this.field_22793.method_1727(entries.get(i).displayName()) + pad);
                int add = (row.isEmpty() ? 0 : gap) + w;
                if (!row.isEmpty() && rowW + add > areaW) {
                    break;
                }
                rowW += add;
                row.add(entries.get(i));
                widths.add(w);
                i++;
            }
            // Off-band rows add no buttons but still advance y by 21, leaving 2 pixels between
            // 19-pixel buttons.
            if (visible(y, btnH)) {
                int x = areaX + (areaW - rowW) / 2;
                for (int k = 0; k < row.size(); k++) {
                    BiomeFinder.Entry entry = row.get(k);
                    method_37063(class_4185.method_46430(class_2561.method_43470(entry.displayName()),
                                    b -> select(entry))
                            .method_46434(x, y, widths.get(k), btnH).method_46431());
                    x += widths.get(k) + gap;
                }
            }
            y += ROW_H;
        }
        return y;
    }

    private void buildResult() {
        int cx = this.field_22789 / 2;
        int margin = Math.max(14, this.field_22789 / 18);
        int usable = this.field_22789 - 2 * margin;

        // Action buttons appear only for a successful search; errors and empty results show just
        // the status line from statusLine.
        if (result != null && result.error() == null && result.found() != null) {
            BiomeFinder.Found found = result.found();
            int bindW = 92;
            // Wide result button copies the coords; the narrow one binds the held compass.
            method_37063(class_4185.method_46430(class_2561.method_43470(describe(found)), b -> announce(found))
                    .method_46434(margin, 52, usable - bindW - 4, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43470("§bBind"), b -> bind(found))
                    .method_46434(margin + usable - bindW, 52, bindW, 20).method_46431());
        }
        addUnbindRow(cx);
        // Clearing selected also makes any pending search callback see a different selection and
        // drop its result.
        method_37063(class_4185.method_46430(class_2561.method_43470("< Back"), b -> {
            selected = null;
            result = null;
            rebuild();
        }).method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    /** Unbind row shared by both views. */
    private void addUnbindRow(int cx) {
        // Two 118-wide buttons sit on either side of the centre with a 4-pixel gap, 50 pixels
        // above the bottom edge, in both views.
        int unbindY = this.field_22790 - 50;
        int half = 118;
        method_37063(class_4185.method_46430(class_2561.method_43470("Unbind held"), b -> unbindHeld())
                .method_46434(cx - half - 2, unbindY, half, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Unbind all"), b -> unbindAll())
                .method_46434(cx + 2, unbindY, half, 20).method_46431());
    }

    /** Bind the held compass to this biome patch in the current dimension. */
    private void bind(BiomeFinder.Found found) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        // Binding targets the selected hotbar slot and only when its item matches
        // class_1802.field_8251. The stored binding carries a label with coordinates, the position
        // and the id of the player's current world key.
        int slot = mc.field_1724.method_31548().method_67532();
        if (!mc.field_1724.method_31548().method_5438(slot).method_31574(class_1802.field_8251)) {
            toast("§cHold a compass in your hand first.");
            return;
        }
        class_2338 p = found.pos();
        String label = found.entry().displayName() + " (" + p.method_10263() + ", " + p.method_10264() + ", " + p.method_10260() + ")";
        CompassBindings.bind(slot, new CompassBindings.Binding(label, p.method_10263(), p.method_10264(), p.method_10260(),
                mc.field_1724.method_73183().method_27983().method_29177().toString()));
        toast("§aBound to " + label);
    }

    private void unbindHeld() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        int slot = mc.field_1724.method_31548().method_67532();
        // The lookup comes first so an empty slot gets its own message instead of a silent unbind.
        if (CompassBindings.get(slot) == null) {
            toast("§7That slot has no binding.");
            return;
        }
        CompassBindings.unbind(slot);
        toast("§aUnbound the held compass.");
    }

    private void unbindAll() {
        // The returned count picks the message, so zero reports that nothing was bound.
        int removed = CompassBindings.unbindAll();
        toast(removed == 0 ? "§7Nothing was bound." : "§aUnbound " + removed + " compass(es).");
    }

    private void toast(String message) {
        class_310 mc = class_310.method_1551();
        // Messages go to chat (second argument false) and are dropped when there is no player.
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("§6[VeinSim] " + message), false);
        }
    }

    /** Coordinates, distance and rough bearing of a found patch. */
    private String describe(BiomeFinder.Found found) {
        class_2338 p = found.pos();
        // Distance is rounded to whole blocks and followed by the compass bearing from bearing.
        return "§f" + p.method_10263() + ", " + p.method_10264() + ", " + p.method_10260() + "  §7(" + (int) Math.round(found.distance()) + " blocks " + bearing(found) + ")";
    }

    private String bearing(BiomeFinder.Found found) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return "away";
        }
        // Offsets are measured from the search origin for the biome's dimension, with a 32-block
        // dead zone per axis. For example, dx 100 and dz -10 give "E", dx 40 and dz -40 give "NE",
        // and both within 32 give "away".
        class_2338 origin = StructureFinder.originFor(found.entry().dim(), mc.field_1724.method_24515(), inNether());
        int dx = found.pos().method_10263() - origin.method_10263();
        int dz = found.pos().method_10260() - origin.method_10260();
        String ns = dz < -32 ? "N" : dz > 32 ? "S" : "";
        String ew = dx > 32 ? "E" : dx < -32 ? "W" : "";
        String dir = ns + ew;
        return dir.isEmpty() ? "away" : dir;
    }

    private void announce(BiomeFinder.Found found) {
        class_2338 p = found.pos();
        String coords = p.method_10263() + " " + p.method_10264() + " " + p.method_10260();
        class_310 mc = class_310.method_1551();
        // Copies the coordinates to the clipboard, echoes them in chat, then closes the screen
        // with method_29970(null), which does not pass through method_25419.
        mc.field_1774.method_1455(coords);
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(class_2561.method_43470("§6" + found.entry().displayName() + " §f" + coords), false);
        }
        mc.method_29970(null);
    }

    private void select(BiomeFinder.Entry entry) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }
        // State is set and the view rebuilt before the search starts, so the "Searching…" status
        // shows at once.
        selected = entry;
        result = null;
        searching = true;
        rebuild();

        // The origin and the clamped radius from config are read at click time; later radius
        // changes do not affect a search already running.
        class_2338 origin = StructureFinder.originFor(entry.dim(), mc.field_1724.method_24515(), inNether());
        BiomeFinder.searchAsync(entry, config.worldSeed, origin, config.clampedBiomeRadius(), r -> {
            // Ignore results for a biome the player has since navigated away from.
            if (selected != entry) {
                return;
            }
            result = r;
            searching = false;
            rebuild();
        });
    }

    /** Whether the player is in the Nether right now. */
    private boolean inNether() {
        class_310 mc = class_310.method_1551();
        // Compares the current world's key with class_1937.field_25180 by reference.
        return mc.field_1724 != null && mc.field_1724.method_73183().method_27983() == class_1937.field_25180;
    }

    private class_2561 radiusLabel() {
        return class_2561.method_43470("Search radius: " + config.clampedBiomeRadius() + " blocks");
    }

    private void changeRadius(int delta) {
        // Finds the preset index of the current radius, falling back to index 0 when the value is
        // not a preset. It then steps by delta, clamps to the array ends, saves, and relabels the
        // stepper without a rebuild.
        int[] presets = VeinSimConfig.BIOME_RADIUS_PRESETS;
        int idx = 0;
        for (int i = 0; i < presets.length; i++) {
            if (presets[i] == config.biomeRadiusBlocks) {
                idx = i;
            }
        }
        idx = Math.max(0, Math.min(presets.length - 1, idx + delta));
        config.biomeRadiusBlocks = presets[idx];
        ConfigManager.save();
        radiusStepper.method_25355(radiusLabel());
    }

    /** Rebuild the current view in place (after a selection change or an async result lands). */
    private void rebuild() {
        // Clearing first matters because method_25426 adds every widget again; without it, buttons
        // would pile up on each rebuild.
        this.method_37067();
        this.method_25426();
    }

    @Override
    public void method_25394(class_332 g, int mx, int my, float delta) {
        // Widgets are drawn first, so the title, notes and headers are painted on top.
        super.method_25394(g, mx, my, delta);
        if (selected == null) {
            g.method_27534(this.field_22793, class_2561.method_43470("§lVeinSim — Biomes"), this.field_22789 / 2, 8, 0xFFFFFF);
            g.method_27534(this.field_22793, class_2561.method_43470(seedLine()), this.field_22789 / 2, seedLineY, 0xAAAAAA);
            if (emptyNote != null) {
                g.method_27534(this.field_22793, class_2561.method_43470(emptyNote), this.field_22789 / 2, bandTop + 4, 0xAAAAAA);
            }
            for (int i = 0; i < headerRows.size(); i++) {
                int[] at = headerRows.get(i);
                g.method_27534(this.field_22793, class_2561.method_43470(headerText.get(i)), at[0], at[1], 0xFFAA00);
            }
            drawScrollBar(g);
        } else {
            g.method_27534(this.field_22793, class_2561.method_43470("§l" + selected.displayName()), this.field_22789 / 2, 12, 0xFFFFFF);
            g.method_27534(this.field_22793, class_2561.method_43470(statusLine()), this.field_22789 / 2, 30, 0xAAAAAA);
            if (result != null && result.error() == null && result.found() != null) {
                // A patch not flagged as surface gets a warning that its Y is underground.
                if (!result.found().surface()) {
                    g.method_27534(this.field_22793, class_2561.method_43470("§e⚠ Underground here — that Y is where the biome is, not the surface."),
                            this.field_22789 / 2, 78, 0xFFD24A);
                }
                g.method_27534(this.field_22793, class_2561.method_43470("§7Click to put it in chat, or Bind it to the compass you're holding."),
                        this.field_22789 / 2, 90, 0x888888);
            }
        }
    }

    /** Draws a slim scrollbar at the band's right edge when the list exceeds it. */
    private void drawScrollBar(class_332 g) {
        if (maxScroll <= 0) {
            return;
        }
        int barW = 4;
        int x = this.field_22789 - 8;
        int bandH = bandBottom - bandTop;
        g.method_25294(x, bandTop, x + barW, bandBottom, 0x40FFFFFF);                  // track
        // Thumb height is proportional to the band over the band plus maxScroll, at least 20, with
        // long math to avoid overflow. For example, a band of 200 with maxScroll 63 gives 40000 /
        // 263 = 152, and scroll 21 places the thumb 48 * 21 / 63 = 16 below bandTop.
        int thumbH = Math.max(20, (int) ((long) bandH * bandH / (bandH + maxScroll)));
        int thumbY = bandTop + (int) ((long) (bandH - thumbH) * scroll / maxScroll);
        g.method_25294(x, thumbY, x + barW, thumbY + thumbH, 0xC0FFFFFF);              // thumb
    }

    private String seedLine() {
        if (config.worldSeed == 0L) {
            return "§c⚠ No seed set";
        }
        // Adds a note while StructureFinder reports it is not ready yet.
        String prep = StructureFinder.isReady() ? "" : "  §8(preparing worldgen…)";
        return "§7Seed: §f" + config.worldSeed + prep;
    }

    private String statusLine() {
        // Checks run in order: in flight, error, nothing within the radius, then success.
        if (searching || result == null) {
            return "§eSearching…";
        }
        if (result.error() != null) {
            return "§c" + result.error();
        }
        if (result.found() == null) {
            return "§7None within " + config.clampedBiomeRadius() + " blocks — try a bigger radius.";
        }
        return "§7Nearest patch of this biome:";
    }

    @Override
    public void method_25419() {
        // Saves on close so config changes persist even when the screen is closed by Done or the
        // escape key.
        ConfigManager.save();
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
