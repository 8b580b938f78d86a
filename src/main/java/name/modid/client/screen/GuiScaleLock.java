package name.modid.client.screen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Holds the client GUI scale steady while one of this mod's screens is open,
 * so those screens always render at a single size. The player's own setting
 * is saved on apply and put back once no mod screen is showing.
 */
@Environment(EnvType.CLIENT)
public final class GuiScaleLock {
    private static final int TARGET_SCALE = 3;
    private static Integer saved;              // null while not applied

    private GuiScaleLock() {
    }

    public static void apply() {
        // A second apply would otherwise record the locked scale as the player's own.
        if (saved != null) return; // already applied
        class_310 mc = class_310.method_1551();
        int current = mc.field_1690.method_42474().method_41753();
        // In this case saved stays null, so restore and tick do nothing.
        if (current == TARGET_SCALE) return; // already at the locked scale
        saved = current;
        mc.field_1690.method_42474().method_41748(TARGET_SCALE);
        mc.method_15993();
    }

    /** Put the player's saved scale back. */
    public static void restore() {
        if (saved == null) return;
        class_310 mc = class_310.method_1551();
        int restoring = saved;
        // Cleared before the scale is set, so a repeated restore does nothing.
        saved = null;
        mc.field_1690.method_42474().method_41748(restoring);
        mc.method_15993();
    }

    /** Release the lock the moment the current screen isn't one of our pages —
     *  even another mod's menu. */
    public static void tick() {
        if (saved == null) return; // not applied, quiet
        // A null current screen also counts as not ours and releases the lock.
        if (!(class_310.method_1551().field_1755 instanceof VeinSimScreen)) {
            restore();
        }
    }
}
