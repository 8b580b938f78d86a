/*
 * Mixin accessor that returns a structure template's private list of palettes. The veinSim$ prefix
 * keeps the added method's name apart from the game's own names.
 */
package name.modid.client.mixin;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

import net.minecraft.class_3499;

/** Reads a structure template's palettes, which the game keeps private. */
@Mixin(class_3499.class)
public interface StructureTemplateAccessor {
    @Accessor("field_15586")
    List<class_3499.class_5162> veinSim$palettes();
}
