package name.modid.client.crack;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** One structure the player has seen: its kind and start chunk. */
@Environment(EnvType.CLIENT)
public record Sighting(CrackKind kind, int chunkX, int chunkZ) {
    /** Which spacing cell ("region") this structure belongs to. */
    public int regionX() {
        // floorDiv puts negative chunks in the region below: chunk -1 with spacing 32 is region
        // -1, offset 31, not region 0, offset -1.
        return Math.floorDiv(chunkX, kind.spacing);
    }

    public int regionZ() {
        return Math.floorDiv(chunkZ, kind.spacing);
    }

    /** The offset within the region: 0..spacing-1. */
    public int offsetX() {
        return chunkX - regionX() * kind.spacing;
    }

    public int offsetZ() {
        return chunkZ - regionZ() * kind.spacing;
    }

    /** Whether both offsets lie within the range a structure of this kind can start in. */
    public boolean plausible() {
        // Offsets are never negative, so only the upper bound needs checking.
        return offsetX() < kind.range() && offsetZ() < kind.range();
    }

    public String describe() {
        return kind.displayName + " @ chunk " + chunkX + ", " + chunkZ
                + "  (block " + chunkX * 16 + ", " + chunkZ * 16 + ")";
    }
}
