/*
 * Shows the seed cracker's state and lets the player build it up: a scrolling band of recorded
 * sightings, each with a remove button, plus status and progress lines, start/stop and clear
 * buttons, and a second "picker" view for entering a sighting by structure kind. Both views are
 * laid out from scratch in init, and every state change goes through rebuild, which clears the
 * widgets and re-runs init. That keeps the layout matched to CrackData and CrackRunner while the
 * fields scroll, picking and note carry over. Rendering draws text over the widgets, using the
 * bandBottom that buildList last computed.
 */
package name.modid.client.screen;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import name.modid.client.config.ConfigManager;
import name.modid.client.crack.AutoSpotter;
import name.modid.client.crack.CrackData;
import name.modid.client.crack.CrackKind;
import name.modid.client.crack.CrackRunner;
import name.modid.client.crack.SeedCrackSolver;
import name.modid.client.crack.Sighting;
import name.modid.client.crack.StructureSpotter;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The seed cracker's main screen: a list of recorded sightings (with per-entry
 * removal), the status readout, and the "Crack the seed" button once there are
 * enough sightings. Scrolls when the list outgrows the panel.
 */
@Environment(EnvType.CLIENT)
public class CrackScreen extends class_437 implements VeinSimScreen {
    /**
     * Pixel offset into the list; because it moves by ROW_H steps and is clamped to 0 or
     * maxScroll, it stays a whole number of rows.
     */
    private int scroll = 0;
    /**
     * Set by buildList; 0 means the list fits, which turns off the wheel handling below.
     */
    private int maxScroll = 0;
    private boolean picking;     // structure picker view (manual sighting entry)
    private String note;         // last action's feedback line
    private int listTop;
    private int bandBottom;

    public CrackScreen() {
        super(class_2561.method_43470("VeinSim Seed Cracker"));
        // Locks the GUI scale before the first init so the layout is computed at the locked size;
        // GuiScaleLock.tick later restores the player's scale once no VeinSimScreen is open.
        GuiScaleLock.apply();
    }

    @Override
    protected void method_25426() {
        if (picking) buildPicker();
        else buildList();
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (!picking && maxScroll > 0) {
            // The wheel amount is rounded before scaling, so trackpad deltas under 0.5 do nothing.
            // For example, scroll 44, maxScroll 66 and amount -2 gives 44+44=88, which is clamped
            // to 66.
            int next = Math.max(0, Math.min(maxScroll, scroll - (int) Math.round(verticalAmount) * ROW_H));
            if (next != scroll) {
                scroll = next;
                rebuild();
            }
            // The event is consumed even when the clamp left scroll unchanged, so it never falls
            // through to super while the list can scroll.
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private static final int ROW_H = 22;

    private void buildList() {
        int cx = this.field_22789 / 2;
        // The side margin is at least 14 px and grows with width; a width of 480 gives 26.
        int margin = Math.max(14, this.field_22789 / 18);
        int usable = this.field_22789 - 2 * margin;
        int barW = Math.min(usable, 360);

        int y = 52;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("§aI'm standing at a structure…"), b -> {
            picking = true;
            note = null;
            rebuild();
        }).method_46434(cx - barW / 2, y, barW, 20).method_46431());
        y += 23;

        listTop = y;
        // The band ends 56 px above the bottom, leaving room for the action row at height-50 and
        // Done at height-26.
        bandBottom = this.field_22790 - 56;

        List<Sighting> sightings = CrackData.sightings();
        int cy = listTop - scroll;
        int removeW = 24;
        for (int i = 0; i < sightings.size(); i++, cy += ROW_H) {
            Sighting s = sightings.get(i);
            // Only rows fully inside the band get widgets, but cy still advances for skipped rows,
            // so contentHeight below counts every sighting.
            if (cy < listTop || cy + 20 > bandBottom) continue;
            class_4185 label = class_4185.method_46430(class_2561.method_43470("§f" + s.describe()), b -> {})
                    .method_46434(margin, cy, usable - removeW - 4, 20).method_46431();
            // The label is an inactive button with a no-op handler, used only to draw the sighting
            // text in a button frame.
            label.field_22763 = false;
            this.method_37063(label);
            // The lambda needs an effectively final copy of i. After a removal, rebuild re-reads
            // the list, so indices stay aligned with rows.
            int idx = i;
            this.method_37063(class_4185.method_46430(class_2561.method_43470("§cx"), b -> {
                CrackData.remove(idx);
                rebuild();
            }).method_46434(margin + usable - removeW, cy, removeW, 20).method_46431());
        }
        // Adding scroll back undoes the starting offset, leaving rows × ROW_H; five sightings give
        // 110.
        int contentHeight = (cy + scroll) - listTop;
        // Rounds the overflow up to whole rows: a band of 100 with content 154 gives (54/22+1)*22
        // = 66. An exact multiple gets one extra row, and the next line zeroes the value whenever
        // the list fits.
        maxScroll = Math.max(0, ((contentHeight - (bandBottom - listTop)) / ROW_H + 1) * ROW_H);
        if (contentHeight <= bandBottom - listTop) maxScroll = 0;
        // Re-clamps after removals shrink the list so the view never sits past its end.
        scroll = Math.max(0, Math.min(scroll, maxScroll));

        int rowY = this.field_22790 - 50;
        int half = (barW - 8) / 2;
        // While a crack is running, Stop takes the place of the crack button in the same slot.
        if (CrackRunner.running() != null) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("§cStop"), b -> {
                CrackRunner.cancel();
                rebuild();
            }).method_46434(cx - half - 2, rowY, half, 20).method_46431());
        } else {
            class_4185 crack = class_4185.method_46430(class_2561.method_43470("§bCrack the seed"), b -> startCrack())
                    .method_46434(cx - half - 2, rowY, half, 20).method_46431();
            // Crack stays disabled until at least MIN_SIGHTINGS sightings exist.
            crack.field_22763 = sightings.size() >= SeedCrackSolver.MIN_SIGHTINGS;
            this.method_37063(crack);
        }
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Forget all"), b -> {
            CrackData.clear();
            AutoSpotter.reset();
            CrackRunner.clearOutcome();
            rebuild();
        }).method_46434(cx + 2, rowY, half, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    /** Picker view: buttons sized to their labels, greedily packed into rows. */
    private void buildPicker() {
        int cx = this.field_22789 / 2;
        int margin = Math.max(14, this.field_22789 / 18);
        int usable = this.field_22789 - 2 * margin;
        int y = 60;
        int gap = 6;
        int pad = 16;
        int btnH = 20;

        List<CrackKind> kinds = CrackKind.liftableKinds();
        int i = 0;
        while (i < kinds.size()) {
            List<CrackKind> row = new ArrayList<>();
            List<Integer> widths = new ArrayList<>();
            int rowW = 0;
            while (i < kinds.size()) {
                CrackKind k = kinds.get(i);
                // Each button is its label width plus 16 px of padding, and never narrower than
                // 70.
                int w = Math.max(70, this.field_22793.method_1727(k.displayName) + pad);
                int add = (row.isEmpty() ? 0 : gap) + w;
                // Breaks to a new row only when the row already has a button, so an over-wide
                // label still gets placed and the outer loop always advances.
                if (!row.isEmpty() && rowW + add > usable) break;
                rowW += add;
                row.add(k);
                widths.add(w);
                i++;
            }
            // Centres the packed row within the usable width.
            int x = margin + (usable - rowW) / 2;
            for (int j = 0; j < row.size(); j++) {
                CrackKind k = row.get(j);
                this.method_37063(class_4185.method_46430(class_2561.method_43470(k.displayName), b -> record(k))
                        .method_46434(x, y, widths.get(j), btnH).method_46431());
                x += widths.get(j) + gap;
            }
            y += btnH + 2;
        }
        this.method_37063(class_4185.method_46430(class_2561.method_43470("< Back"), b -> {
            picking = false;
            note = null;
            rebuild();
        }).method_46434(cx - 60, this.field_22790 - 26, 120, 20).method_46431());
    }

    private void record(CrackKind kind) {
        // A null sighting means spotting failed; its note explains why, and the picker stays open
        // so another kind can be tried.
        StructureSpotter.Spotted spotted = StructureSpotter.spot(kind);
        if (spotted.sighting() == null) {
            note = "§c" + spotted.note();
            rebuild();
            return;
        }
        // add returns false for a sighting already held, which shows the grey duplicate message
        // instead.
        boolean added = CrackData.add(spotted.sighting());
        note = (added ? "§aAdded " + spotted.sighting().describe()
                + (spotted.note() == null ? "" : "  §e" + spotted.note())
                : "§7Already had that one.");
        picking = false;
        rebuild();
    }

    private void startCrack() {
        // Nothing changes if the runner declines to start, so no rebuild is needed then.
        if (!CrackRunner.start(false)) return;
        rebuild();
    }

    /** Rebuild after removing/adding a row, keeping the scroll position. */
    private void rebuild() {
        // Clears the widgets before init re-adds them; without this, each rebuild would stack
        // duplicate buttons.
        this.method_37067();
        this.method_25426();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Widgets are drawn first, then the text lines on top.
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(this.field_22793,
                class_2561.method_43470("§lVeinSim — Seed Cracker"), this.field_22789 / 2, 8, 0xFFFFFF);
        if (picking) {
            context.method_27534(this.field_22793,
                    class_2561.method_43470("§7Which structure are you standing in?"),
                    this.field_22789 / 2, 26, 0xAAAAAA);
            context.method_27534(this.field_22793, class_2561.method_43470(
                            "§8Most reliable: §f/locate structure minecraft:…§8 — replies are recorded automatically."),
                    this.field_22789 / 2, 40, 0x888888);
            if (note != null) {
                context.method_27534(this.field_22793, class_2561.method_43470(note),
                        this.field_22789 / 2, this.field_22790 - 48, 0xFFAA00);
            }
            // Picker mode returns early, so the status and progress lines belong only to the list
            // view.
            return;
        }
        context.method_27534(this.field_22793, class_2561.method_43470(statusLine()),
                this.field_22789 / 2, 24, 0xAAAAAA);
        context.method_27534(this.field_22793, class_2561.method_43470(progressLine()),
                this.field_22789 / 2, 38, 0xFFD24A);
        if (note != null) {
            context.method_27534(this.field_22793, class_2561.method_43470(note),
                    this.field_22789 / 2, bandBottom + 4, 0xFFAA00);
        }
    }

    private String statusLine() {
        int n = CrackData.sightings().size();
        int biomes = CrackData.biomes().size();
        // Locale.ROOT fixes the number format. %.0f rounds the bit count, so 31.6 shows as 32/48.
        return "§7" + n + " structure" + (n == 1 ? "" : "s") + " · " + biomes + " biome sample"
                + (biomes == 1 ? "" : "s") + " · §f" + String.format(Locale.ROOT, "%.0f",
                CrackData.bitsGathered()) + "§7/48 bits";
    }

    private String progressLine() {
        // Priority order: live progress, then the last outcome, then too few sightings, then fewer
        // than 8 biome samples, then ready.
        SeedCrackSolver.Progress running = CrackRunner.running();
        if (running != null) {
            // fraction is scaled to a percentage with one decimal, so 0.4237 shows as 42.4%.
            return "§e" + running.stage + "  "
                    + String.format(Locale.ROOT, "%.1f%%", running.fraction() * 100);
        }
        String done = CrackRunner.outcome();
        if (done != null) return done;
        int n = CrackData.sightings().size();
        if (n < SeedCrackSolver.MIN_SIGHTINGS) return "§7Find " + (SeedCrackSolver.MIN_SIGHTINGS - n) + " more — 10 or so is comfortable.";
        int biomes = CrackData.biomes().size();
        if (biomes < 8) return "§eOnly " + biomes + " biome samples — travel a bit further first, or the last"
                + " 16 bits may not narrow to one.";
        return "§7Ready.";
    }

    @Override
    public void method_25419() {
        // Config is saved before the screen closes.
        ConfigManager.save();
        super.method_25419();
    }

    @Override
    public boolean method_25421() {
        // Returning false keeps the game from pausing while this screen is open.
        return false;
    }
}
