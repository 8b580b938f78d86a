/*
 * Gives a string key for the world being played, so data such as learned seeds can be stored per
 * server, while all singleplayer worlds share one key.
 */
package name.modid.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

/** Names the world being played, so per-server settings can be kept apart. */
@Environment(EnvType.CLIENT)
public final class WorldKey {
    private static final String SINGLEPLAYER = "singleplayer";

    private WorldKey() {}

    /** The server's address, or one fixed key in singleplayer. */
    public static String current() {
        if (isSingleplayer()) return SINGLEPLAYER;
        class_642 entry = class_310.method_1551().method_1558();
        // When there is no server entry, every such world shares the key "unknown".
        return entry == null ? "unknown" : entry.field_3761;
    }

    public static boolean isSingleplayer() {
        return class_310.method_1551().method_1542();
    }
}
