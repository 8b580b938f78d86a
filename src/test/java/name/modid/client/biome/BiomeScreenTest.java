/*
 * Exercises the biome screen and BiomeFinder: opening the screen, filtering its list, stepping and
 * saving the search radius, and picking a biome and sending the result to chat and clipboard. It
 * also covers compass binding and the case with no seed. Direct searchAsync calls check where a
 * patch is reported in each dimension and that a biome foreign to a dimension is refused. All
 * tests share one client started with the biome smoke-test property, whose output the smoke test
 * awaits.
 */
package name.modid.client.biome;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import name.modid.Console;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.structure.StructureKind;

import net.minecraft.class_1972;
import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;

class BiomeScreenTest {
    private static class_310 client;

    @BeforeAll
    static void start() throws Exception {
        // The property only counts if this is the first Console.start in the JVM.
        client = Console.start("veinsim.biomesmoketest=42");
    }

    private static List<String> labels() {
        // Formatting codes, each a section sign plus the next character, are stripped from the
        // labels so that assertions compare plain text.
        return client.field_1755.method_25396().stream().filter(c -> c instanceof class_4185)
                .map(c -> ((class_4185) c).method_25369().getString().replaceAll("§.", "")).toList();
    }

    private static String drawn() {
        // Renders the open screen into a fresh context and joins what that context recorded, one
        // entry per line.
        class_332 context = new class_332();
        client.field_1755.method_25394(context, 0, 0, 0);
        return String.join("\n", context.drawn);
    }

    private static void open() throws InterruptedException {
        Console.run("key 66");
        // The list fills after the screen opens, so this waits until Desert appears instead of
        // assuming it is there after the first ticks.
        Console.until(() -> labels().contains("Desert"));
    }

    @Test
    void theListFiltersAndTheRadiusStepsThroughThePresetsAndIsSaved() throws Exception {
        Console.run("join 42");
        open();
        assertTrue(drawn().contains("Seed: 42"));
        assertTrue(drawn().contains("── Overworld ──"));
        Console.run("type des");
        assertTrue(labels().contains("Desert"));
        assertFalse(labels().contains("Plains"));
        Console.run("type");
        assertTrue(labels().contains("Plains"));

        // Three steps up reach 12800, and six steps down reach the first preset even though four
        // would do, so the presets clamp at both ends. Three steps up from 800 then end at 6400,
        // and that value is still saved after esc.
        Console.run("click +", "click +", "click +");
        assertEquals(12800, ConfigManager.getConfig().biomeRadiusBlocks);
        for (int i = 0; i < 6; i++) Console.run("click −");
        assertEquals(VeinSimConfig.BIOME_RADIUS_PRESETS[0], ConfigManager.getConfig().biomeRadiusBlocks);
        assertTrue(labels().contains("Search radius: 800 blocks"));
        Console.run("click +", "click +", "click +", "esc");
        assertEquals(6400, ConfigManager.getConfig().biomeRadiusBlocks);
    }

    @Test
    void aPickedBiomeIsFoundAndItsCoordinatesGoToChatAndClipboard() throws Exception {
        Console.run("join 42");
        open();
        Console.run("click Desert");
        Console.until(() -> drawn().contains("Nearest patch"));
        assertTrue(drawn().contains("Nearest patch of this biome:"));
        // The first button is the result row: x, y, z, then two spaces, then a distance and a
        // direction word in parentheses.
        String result = labels().getFirst();
        assertTrue(result.matches("-?\\d+, -?\\d+, -?\\d+  \\(\\d+ blocks \\w+\\)"), result);

        int from = Console.mark();
        Console.run("click " + result.substring(0, 4));
        // The expected text drops the commas, so "12, 64, -3" becomes "12 64 -3" both on the
        // clipboard and in the chat line.
        String coords = result.substring(0, result.indexOf("  ")).replace(",", "");
        assertEquals(coords, client.field_1774.method_1460());
        assertTrue(Console.printed(from, "^\\[chat\\] Desert " + coords + "$"));
        assertNull(client.field_1755);
    }

    @Test
    void compassBindingsNeedACompassInHand() throws Exception {
        Console.run("join 42", "slot 0", "hold minecraft:stick");
        open();
        Console.run("click Taiga");
        Console.until(() -> labels().contains("Bind"));
        int from = Console.mark();
        Console.run("click Bind");
        assertTrue(Console.printed(from, "Hold a compass in your hand first."));

        // Slot 0 is bound and then slot 1. The first "Unbind held" frees slot 1 and the second
        // finds no binding there, so "Unbind all" reports only slot 0's compass.
        Console.run("hold minecraft:compass", "click Bind", "slot 1", "hold minecraft:compass", "click Bind",
                "click Unbind held", "click Unbind held", "click Unbind all");
        assertTrue(Console.printed(from, "Bound to Taiga \\("));
        assertTrue(Console.printed(from, "Unbound the held compass."));
        assertTrue(Console.printed(from, "That slot has no binding."));
        assertTrue(Console.printed(from, "Unbound 1 compass\\(es\\)."));
        Console.run("esc");
    }

    @Test
    void withoutASeedTheScreenSaysSo() throws Exception {
        Console.run("connect z.example 3", "key 66");
        assertTrue(drawn().contains("No world seed set"));
        assertFalse(labels().contains("Desert"));
        Console.run("esc");
    }

    @Test
    void theBiomeSmokeTestSearchesEveryBiomeOfEveryDimension() throws Exception {
        assertNotNull(Console.await(0, "\\[BIOME-SMOKE\\] done", 60_000));
        assertTrue(Console.printed(0, "\\[BIOME-SMOKE\\] OVERWORLD minecraft:desert -?\\d+ -?\\d+ -?\\d+ \\("));
        assertTrue(Console.printed(0, "\\[BIOME-SMOKE\\] NETHER minecraft:warped_forest "));
        assertTrue(Console.printed(0, "\\[BIOME-SMOKE\\] END minecraft:the_end "));
    }

    private static BiomeFinder.Result search(BiomeFinder.Entry entry, class_2338 origin) throws Exception {
        CompletableFuture<BiomeFinder.Result> result = new CompletableFuture<>();
        // The callback completes the future. until keeps ticking so that the search can finish,
        // and get then fails within a second if it did not.
        BiomeFinder.searchAsync(entry, 42L, origin, 3200, result::complete);
        Console.until(result::isDone);
        return result.get(1, TimeUnit.SECONDS);
    }

    @Test
    void overworldPatchesAreAtTheSurfaceAndNetherOnesAtAnOpenSpotUnderground() throws Exception {
        BiomeFinder.Found plains = search(new BiomeFinder.Entry(class_1972.field_9451, "Plains", StructureKind.Dim.OVERWORLD),
                new class_2338(0, 64, 0)).found();
        assertTrue(plains.surface());
        BiomeFinder.Found basalt = search(new BiomeFinder.Entry(class_1972.field_23859, "Basalt Deltas", StructureKind.Dim.NETHER),
                new class_2338(0, 64, 0)).found();
        assertFalse(basalt.surface());
        assertTrue(basalt.pos().method_10264() < 128);
    }

    @Test
    void aBiomeTheDimensionCannotMakeIsAnErrorNotASearch() throws Exception {
        BiomeFinder.Result result = search(new BiomeFinder.Entry(class_1972.field_9424, "Desert", StructureKind.Dim.NETHER),
                new class_2338(0, 64, 0));
        assertNull(result.found());
        assertEquals("That biome does not generate in this dimension.", result.error());
    }

    @Test
    void theRadiusIsClampedToThePresets() {
        VeinSimConfig config = new VeinSimConfig();
        config.biomeRadiusBlocks = 5;
        // 5 lies below the lowest preset and is raised to 800; a million lies above the highest
        // and is lowered to 12800.
        assertEquals(800, config.clampedBiomeRadius());
        config.biomeRadiusBlocks = 1_000_000;
        assertEquals(12800, config.clampedBiomeRadius());
    }
}
