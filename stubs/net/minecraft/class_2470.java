// Stand-in for Minecraft's BlockRotation.
package net.minecraft;

public enum class_2470 {
    field_11467, // NONE
    field_11463, // CLOCKWISE_90
    field_11464, // CLOCKWISE_180
    field_11465; // COUNTERCLOCKWISE_90

    /** rotate(Direction) */
    public class_2350 method_10503(class_2350 d) {
        return switch (this) {
            case field_11467 -> d;
            case field_11463 -> d.method_10170();
            case field_11464 -> d.method_10153();
            case field_11465 -> d.method_10170().method_10170().method_10170();
        };
    }

    /** The position turned around the origin, as StructureTemplate.transformAround does with pivot 0. */
    class_2338 turn(class_2338 p) {
        return switch (this) {
            case field_11467 -> p;
            case field_11463 -> new class_2338(-p.method_10260(), p.method_10264(), p.method_10263());
            case field_11464 -> new class_2338(-p.method_10263(), p.method_10264(), -p.method_10260());
            case field_11465 -> new class_2338(p.method_10260(), p.method_10264(), -p.method_10263());
        };
    }
}
