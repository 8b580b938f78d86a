// Stand-in for Minecraft's StructureTemplate: palettes of block infos, read as the game reads
// them. Fabric applies the mod's StructureTemplateAccessor mixin to this class at load time; no
// mixin runtime runs here, so this stand-in implements that accessor itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import name.modid.client.mixin.StructureTemplateAccessor;

public class class_3499 implements StructureTemplateAccessor {
    /** blockInfoLists: one list per palette. */
    final List<class_5162> field_15586 = new ArrayList<>();

    @Override
    public List<class_5162> veinSim$palettes() { return field_15586; }

    /** getInfosForBlock: the block's infos in the palette the placement picks, turned and moved to pos. */
    public List<class_3501> method_16445(class_2338 pos, class_3492 placementData, class_2248 block) {
        List<class_3501> out = new ArrayList<>();
        // A template with no palettes gives an empty list here, where the game throws an
        // IllegalStateException when it picks a palette.
        if (field_15586.isEmpty()) return out;
        class_5162 palette = field_15586.size() == 1 ? field_15586.getFirst()
                : field_15586.get(placementData.method_15115(pos).method_43048(field_15586.size()));
        for (class_3501 info : palette.method_27125()) {
            if (info.comp_1342().method_26204() != block) continue;
            out.add(new class_3501(method_15171(placementData, info.comp_1341()).method_10081(pos), info.comp_1342(), info.comp_1343()));
        }
        return out;
    }

    /** transform(placementData, pos): the position turned by the placement's rotation. */
    public static class_2338 method_15171(class_3492 placementData, class_2338 pos) {
        // Only the rotation is applied; the game's transform also applies the placement's mirror
        // and turns around its pivot position.
        return placementData.method_15113().turn(pos);
    }

    /** StructureBlockInfo */
    public record class_3501(class_2338 comp_1341, class_2680 comp_1342, class_2487 comp_1343) {
    }

    /** PalettedBlockInfoList */
    public static final class class_5162 {
        private final List<class_3501> infos;

        public class_5162(List<class_3501> infos) { this.infos = List.copyOf(infos); }

        /** getAll */
        public List<class_3501> method_27125() { return infos; }
    }
}
