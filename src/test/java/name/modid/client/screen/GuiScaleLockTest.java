/*
 * Checks GuiScaleLock against the client option that scale() reads. apply locks the option at 3
 * and saves the earlier value once, restore puts that value back once, and tick restores it when
 * the open screen is not a CrackScreen.
 */
package name.modid.client.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;

class GuiScaleLockTest {
    private final class_310 client = class_310.method_1551();

    private int scale() { return client.field_1690.method_42474().method_41753(); }

    @AfterEach
    void reset() {
        client.method_1507(null);
        GuiScaleLock.restore();
        // Every test starts from 2, with no screen open and nothing saved.
        client.field_1690.method_42474().method_41748(2);
    }

    @Test
    void aSecondApplyKeepsThePlayersScale() {
        GuiScaleLock.apply();
        // The second apply must not save the locked 3 over the player's 2.
        GuiScaleLock.apply();
        assertEquals(3, scale());
        GuiScaleLock.restore();
        assertEquals(2, scale());
        GuiScaleLock.restore();
        assertEquals(2, scale());
    }

    @Test
    void atTheLockedScaleAlreadyNothingIsSavedOrRestored() {
        client.field_1690.method_42474().method_41748(3);
        GuiScaleLock.apply();
        // Nothing was saved at 3, so the later 4 survives both restore and tick.
        client.field_1690.method_42474().method_41748(4);
        GuiScaleLock.restore();
        GuiScaleLock.tick();
        assertEquals(4, scale());
    }

    @Test
    void tickReleasesOnlyWhenTheScreenIsNotOurs() {
        GuiScaleLock.apply();
        client.field_1755 = new CrackScreen();
        GuiScaleLock.tick();
        assertEquals(3, scale());
        client.field_1755 = new class_437(class_2561.method_43470("Another mod's menu")) { };
        GuiScaleLock.tick();
        assertEquals(2, scale());
    }
}
