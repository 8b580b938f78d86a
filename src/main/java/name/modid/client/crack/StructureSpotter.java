/*
 * Decides which start chunk to record when the player says they are standing at a structure of a
 * given kind. It scans the chunks around the player with AutoSpotter.scan and takes the found
 * start nearest the player. If nothing is found, it offers the player's own chunk as a guess, but
 * only if that chunk can be a start. A note comes back whenever the answer is not certain.
 */
package name.modid.client.crack;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_310;

/** Works out the sighting for "I'm standing at a structure" in the crack screen's picker. */
@Environment(EnvType.CLIENT)
public final class StructureSpotter {
    private StructureSpotter() {}

    /** The sighting (null when none can be given) and a note on it (null when it is sure). */
    @Environment(EnvType.CLIENT)
    public record Spotted(Sighting sighting, String note) {}

    /** The structure of this kind around the player; else the player's own chunk as a guess. */
    public static Spotted spot(CrackKind kind) {
        class_310 mc = class_310.method_1551();
        // Without a player or world there is nothing to scan.
        if (mc.field_1724 == null || mc.field_1687 == null) return new Spotted(null, "No player — join a world first.");
        class_2338 here = mc.field_1724.method_24515();
        // A fresh skip set means blocks the automatic spotter already matched are resolved again
        // here.
        List<AutoSpotter.Match> found = AutoSpotter.scan(mc.field_1687, here, List.of(kind), new HashSet<>());
        // The scan asks for the shapes once worldgen is ready, which starts their build; until then nothing can be found.
        if (TemplateShapes.kinds().contains(kind) && !TemplateShapes.ready()) {
            return new Spotted(null, "The structure shapes are still loading — try again in a moment.");
        }
        if (!found.isEmpty()) {
            // Distance is measured to each start chunk's centre at the player's height, so only
            // the horizontal offset counts; chunk (2,3) has its centre at (40, 56).
            Sighting nearest = found.stream().map(AutoSpotter.Match::sighting)
                    .min(Comparator.comparingDouble(s -> here.method_10262(new class_2338(s.chunkX() * 16 + 8, here.method_10264(), s.chunkZ() * 16 + 8))))
                    .orElseThrow();
            return new Spotted(nearest, null);
        }
        Sighting guess = new Sighting(kind, here.method_10263() >> 4, here.method_10260() >> 4);
        // When the player's chunk cannot be a start for this kind, no guess is returned, only the
        // note.
        if (!guess.plausible()) {
            return new Spotted(null, "No " + kind.displayName + " found around you, and chunk " + guess.chunkX() + ", "
                    + guess.chunkZ() + " cannot be its start. Stand in the structure, or use /locate.");
        }
        return new Spotted(guess, "No " + kind.displayName + " blocks found around you — your own chunk is a guess.");
    }
}
