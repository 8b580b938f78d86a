/*
 * Checks that key 74 opens CrackScreen and key 66 opens BiomeScreen, that each raises the GUI
 * scale option to 3 while it is open, and that esc brings the option back to 2.
 */
package name.modid.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import name.modid.Console;
import name.modid.client.screen.BiomeScreen;
import name.modid.client.screen.CrackScreen;

import net.minecraft.class_310;

class StartTest {
    @Test
    void keysOpenTheScreensAtScaleThreeAndEscGivesThePlayersScaleBack() throws Exception {
        class_310 client = Console.start();
        Console.run("join 42", "key 74");
        assertInstanceOf(CrackScreen.class, client.field_1755);
        assertEquals(3, client.field_1690.method_42474().method_41753());
        assertEquals(426, client.field_1755.field_22789);

        Console.run("esc");
        assertNull(client.field_1755);
        // The value read back after esc is the player's earlier scale, not one the screen sets
        // itself.
        assertEquals(2, client.field_1690.method_42474().method_41753());

        Console.run("key 66");
        assertInstanceOf(BiomeScreen.class, client.field_1755);
        assertEquals(3, client.field_1690.method_42474().method_41753());
        Console.run("esc");
        assertEquals(2, client.field_1690.method_42474().method_41753());
    }
}
