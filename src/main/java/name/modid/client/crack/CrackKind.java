/*
 * Lists the structure kinds a sighting can name, each with its placement's spacing, separation,
 * salt and spread. range and liftable are derived from these values and tell the solver what it
 * can use, and liftableKinds picks the kinds the automatic spotter scans for.
 */
package name.modid.client.crack;

import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The structures a sighting can be of, with the vanilla placement each is spread by. */
@Environment(EnvType.CLIENT)
public enum CrackKind {
    /**
     * Range 34 − 8 = 26 and 26 % 4 = 2, so villages are not liftable.
     */
    VILLAGE("Village", 34, 8, 10387312, Spread.LINEAR),
    DESERT_PYRAMID("Desert Pyramid", 32, 8, 14357617, Spread.LINEAR),
    IGLOO("Igloo", 32, 8, 14357618, Spread.LINEAR),
    JUNGLE_TEMPLE("Jungle Temple", 32, 8, 14357619, Spread.LINEAR),
    SWAMP_HUT("Swamp Hut", 32, 8, 14357620, Spread.LINEAR),
    PILLAGER_OUTPOST("Pillager Outpost", 32, 8, 165745296, Spread.LINEAR),
    /**
     * Range 20 − 8 = 12, a multiple of 4, so ocean ruins are liftable.
     */
    OCEAN_RUIN("Ocean Ruin", 20, 8, 14357621, Spread.LINEAR),
    SHIPWRECK("Shipwreck", 24, 4, 165745295, Spread.LINEAR),
    RUINED_PORTAL("Ruined Portal", 40, 15, 34222645, Spread.LINEAR),
    TRAIL_RUINS("Trail Ruins", 34, 8, 83469867, Spread.LINEAR),
    TRIAL_CHAMBERS("Trial Chambers", 34, 12, 94251327, Spread.LINEAR),
    /**
     * Triangular spread, so monuments are never liftable, whatever their range.
     */
    MONUMENT("Ocean Monument", 32, 5, 10387313, Spread.TRIANGULAR),
    MANSION("Woodland Mansion", 80, 20, 10387319, Spread.TRIANGULAR);

    /** How the start chunk is drawn within its region. */
    @Environment(EnvType.CLIENT)
    public enum Spread { LINEAR, TRIANGULAR }

    public final String displayName;
    /** Region size, in chunks. */
    public final int spacing;
    /** Chunks at the region's far edge where no start can be. */
    public final int separation;
    /**
     * Mixed into the placement random, so kinds with equal spacing still land at different chunks.
     */
    public final int salt;
    public final Spread spread;

    CrackKind(String displayName, int spacing, int separation, int salt, Spread spread) {
        this.displayName = displayName;
        this.spacing = spacing;
        this.separation = separation;
        this.salt = salt;
        this.spread = spread;
    }

    /** The offsets a start can take within its region: 0 .. range - 1. */
    public int range() { return spacing - separation; }

    /** Whether {@code nextInt(range) % 4} depends only on the low 19 seed bits. */
    public boolean liftable() { return spread == Spread.LINEAR && range() % 4 == 0; }

    public static List<CrackKind> liftableKinds() {
        // Built anew on each call, in declaration order.
        return Arrays.stream(values()).filter(CrackKind::liftable).toList();
    }
}
