/*
 * Defines the structure kinds a search can target. Each kind is tied to a crack placement, whose
 * display name it reuses, and has a dimension and a fixed set of biome keys that a start may sit
 * in. Every constant shown is in the overworld.
 */
package name.modid.client.structure;

import java.util.Set;

import name.modid.client.crack.CrackKind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_1972;
import net.minecraft.class_5321;

/** The structures the finder can search for: their dimension, placement and starting biomes. */
@Environment(EnvType.CLIENT)
public enum StructureKind {
    /**
     * Each biome set is an immutable Set.of. A key repeated within one set would make Set.of throw
     * when the enum is initialised. The same key may still appear in several kinds, as it does for
     * DESERT_PYRAMID and PILLAGER_OUTPOST.
     */
    DESERT_PYRAMID(CrackKind.DESERT_PYRAMID, Dim.OVERWORLD, Set.of(class_1972.field_9424)),
    JUNGLE_TEMPLE(CrackKind.JUNGLE_TEMPLE, Dim.OVERWORLD, Set.of(class_1972.field_9417, class_1972.field_35118)),
    SWAMP_HUT(CrackKind.SWAMP_HUT, Dim.OVERWORLD, Set.of(class_1972.field_9471)),
    IGLOO(CrackKind.IGLOO, Dim.OVERWORLD, Set.of(class_1972.field_35117, class_1972.field_9454, class_1972.field_34472)),
    SHIPWRECK(CrackKind.SHIPWRECK, Dim.OVERWORLD, Set.of(class_1972.field_9423, class_1972.field_9446, class_1972.field_9434)),
    OCEAN_RUIN(CrackKind.OCEAN_RUIN, Dim.OVERWORLD, Set.of(class_1972.field_9423, class_1972.field_9446)),
    PILLAGER_OUTPOST(CrackKind.PILLAGER_OUTPOST, Dim.OVERWORLD, Set.of(class_1972.field_9424, class_1972.field_9451,
            class_1972.field_9449, class_1972.field_35117, class_1972.field_9420, class_1972.field_34470,
            class_1972.field_34471, class_1972.field_34474, class_1972.field_35115));

    /** The dimensions. */
    @Environment(EnvType.CLIENT)
    public enum Dim { OVERWORLD, NETHER, END }

    public final String displayName;
    public final Dim dim;
    /** The placement, the same as the crack's. */
    public final CrackKind placement;
    /** The biomes a start can be in. */
    public final Set<class_5321<class_1959>> biomes;

    /**
     * displayName is taken from the placement rather than passed in, so a kind always shows the
     * same name as its CrackKind.
     */
    StructureKind(CrackKind placement, Dim dim, Set<class_5321<class_1959>> biomes) {
        this.displayName = placement.displayName;
        this.dim = dim;
        this.placement = placement;
        this.biomes = biomes;
    }
}
