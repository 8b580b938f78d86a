package name.modid.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Marks this mod's own screens, the ones {@link GuiScaleLock} holds the scale for. */
@Environment(EnvType.CLIENT)
public interface VeinSimScreen {
}
