/*
 * Keeps an in-memory map from hotbar slot number to a compass target. Every access holds the class
 * lock, so callers on any thread see consistent bindings. Nothing is written to disk, so all
 * bindings are lost when the game closes.
 */
package name.modid.client.compass;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Targets bound to compasses, by the hotbar slot the compass sits in. Kept in memory. */
@Environment(EnvType.CLIENT)
public final class CompassBindings {
    /** Where a compass points, and in which dimension. */
    @Environment(EnvType.CLIENT)
    public record Binding(String label, int x, int y, int z, String dimension) {}

    private static final Map<Integer, Binding> BINDINGS = new HashMap<>();

    private CompassBindings() {}

    /**
     * Binding a slot that already has a target replaces that target.
     */
    public static synchronized void bind(int slot, Binding binding) { BINDINGS.put(slot, binding); }

    /** The slot's binding, or null if none. */
    public static synchronized Binding get(int slot) { return BINDINGS.get(slot); }

    /**
     * Unbinding a slot that holds nothing has no effect.
     */
    public static synchronized void unbind(int slot) { BINDINGS.remove(slot); }

    /** Removes every binding and returns how many there were. */
    public static synchronized int unbindAll() {
        int removed = BINDINGS.size();
        BINDINGS.clear();
        return removed;
    }
}
