// Stand-in for Minecraft's BlockPos.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_2338 extends class_2382 {
    /** ORIGIN */
    public static final class_2338 field_10980 = new class_2338(0, 0, 0);

    public class_2338(int x, int y, int z) { super(x, y, z); }

    /** offset(Direction) */
    public class_2338 method_10093(class_2350 d) {
        return new class_2338(x + d.dx, y + d.dy, z + d.dz);
    }

    /** subtract(Vec3i) */
    public class_2338 method_10059(class_2382 o) {
        return new class_2338(x - o.x, y - o.y, z - o.z);
    }

    /** add(Vec3i) */
    public class_2338 method_10081(class_2382 o) {
        return new class_2338(x + o.x, y + o.y, z + o.z);
    }

    /** add(int, int, int) */
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }

    /**
     * iterateInSquare: the positions of the square of the given radius around center, from the
     * centre outwards ring by ring.
     */
    public static Iterable<class_2339> method_30512(class_2338 center, int radius, class_2350 first, class_2350 second) {
        // Each position here is its own object in a filled list; Minecraft's version hands out one
        // Mutable that it moves, so callers there must copy it.
        List<class_2339> out = new ArrayList<>();
        out.add(new class_2339(center.x, center.y, center.z));
        for (int ring = 1; ring <= radius; ring++) {
            for (int a = -ring; a <= ring; a++) {
                for (int b = -ring; b <= ring; b++) {
                    if (Math.max(Math.abs(a), Math.abs(b)) != ring) continue;
                    out.add(new class_2339(center.x + a * first.dx + b * second.dx, center.y,
                            center.z + a * first.dz + b * second.dz));
                }
            }
        }
        return out;
    }

    /** BlockPos.Mutable */
    public static class class_2339 extends class_2338 {
        public class_2339(int x, int y, int z) { super(x, y, z); }
    }
}
