// Stand-in for Minecraft's ClientWorld: the chunks within view of the player count as loaded.
package net.minecraft;

import java.util.Map;

public class class_638 extends class_1937 {
    private static final int VIEW_DISTANCE = 8;
    private final class_310 client;

    public class_638(class_310 client, class_5321<class_1937> key, long seed, Map<class_2338, class_2680> changed) {
        super(key, seed, changed);
        this.client = client;
    }

    /** isChunkLoaded */
    public boolean method_8393(int chunkX, int chunkZ) {
        class_746 player = client.field_1724;
        if (player == null) return false;
        class_2338 at = player.method_24515();
        // Unlike the game, a fixed square around the player, not received chunks.
        return Math.abs((at.method_10263() >> 4) - chunkX) <= VIEW_DISTANCE
                && Math.abs((at.method_10260() >> 4) - chunkZ) <= VIEW_DISTANCE;
    }
}
