/*
 * Runs the mod's detection test with key 78. Each round names a structure and a spot, teleports
 * there and watches for 9 seconds. The test either builds that structure's piece at the spot or
 * leaves it empty to cause a miss. The ordered tests share one tester, so the 1 of 2 score expects
 * no earlier rounds, and the later tests assume the earlier run was ended.
 */
package name.modid.client.crack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import name.modid.Console;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DetectionTesterTest {
    /**
     * For each display name, a console line that puts a template or a single block at x, 64, z.
     * The name the tester prints picks the line and fills both %d.
     */
    private static final Map<String, String> PUT = Map.of(
            "Igloo", "place minecraft:igloo/top %d 64 %d",
            "Shipwreck", "place minecraft:shipwreck/with_mast %d 64 %d",
            "Ocean Ruin", "place minecraft:underwater_ruin/brick_1 %d 64 %d",
            "Pillager Outpost", "place minecraft:pillager_outpost/base_plate %d 64 %d",
            "Desert Pyramid", "block %d 64 %d minecraft:stone_pressure_plate",
            "Jungle Temple", "block %d 64 %d minecraft:tripwire_hook",
            "Swamp Hut", "block %d 64 %d minecraft:potted_red_mushroom");
    private static volatile boolean refuseTeleports;

    @BeforeAll
    static void start() throws Exception {
        Console.start("veinsim.detectiontest");
        // While refuseTeleports is set, every command starting with minecraft:tp is blocked, so
        // the tester never arrives. The listener stays registered for the whole JVM.
        ClientSendMessageEvents.ALLOW_COMMAND.register(command -> !(refuseTeleports && command.startsWith("minecraft:tp")));
    }

    @Test
    @Order(1)
    void aStructureAtTheTargetIsFoundAndSilenceIsAMiss() throws Exception {
        Console.run("join 42");
        int from = Console.mark();
        Console.run("key 78");
        assertTrue(Console.printed(from, "Detection test started"));
        String going = Console.await(from, "#1 .* at -?\\d+, -?\\d+ — going there…", 60_000);
        assertNotNull(going);
        assertNotNull(Console.await(from, "Arrived — watching for 9s…", 5_000));
        Console.run("key 78");
        // Pressing the key again during the watch does not skip the round; it only reports the
        // time left.
        assertTrue(Console.printed(from, "Still watching this one — \\d+s left."));

        Matcher m = Pattern.compile("#1 (.*) at (-?\\d+), (-?\\d+) — going").matcher(going);
        assertTrue(m.find());
        int x = Integer.parseInt(m.group(2)), z = Integer.parseInt(m.group(3));
        Console.run(String.format(PUT.get(m.group(1)), x, z));
        assertNotNull(Console.await(from, "✓ found " + m.group(1) + " at " + x + ", " + z, 5_000));
        // Upper-casing and replacing spaces turns a printed name such as "Ocean Ruin" into
        // OCEAN_RUIN.
        CrackKind kind = CrackKind.valueOf(m.group(1).toUpperCase().replace(' ', '_'));
        DetectionTester.noticed(new Sighting(kind, x >> 4, z >> 4));
        Console.ticks(2);
        // Reporting the same sighting a second time must not add another found line.
        assertEquals(1, Console.lines.subList(from, Console.lines.size()).stream().filter(l -> l.contains("✓ found")).count());

        from = Console.mark();
        Console.run("key 78");
        assertNotNull(Console.await(from, "#2 .* — going there…", 60_000));
        // Nothing is placed for round 2, so the 9-second watch must end in a miss within the
        // 15-second wait.
        assertNotNull(Console.await(from, "✗ MISSED", 15_000));

        from = Console.mark();
        Console.run("/VeinSim test");
        Console.ticks(2);
        assertTrue(Console.printed(from, "Score: 1/2 \\(50%\\)"));
        assertTrue(Console.printed(from, "^\\[chat\\]   " + m.group(1) + ": 1/1"));
    }

    @Test
    @Order(2)
    void skippingIsRefusedWhileTravelling() throws Exception {
        refuseTeleports = true;
        int from = Console.mark();
        Console.run("key 78");
        assertNotNull(Console.await(from, "#1 .* — going there…", 60_000));
        Console.run("key 78");
        assertTrue(Console.printed(from, "Still on the way to this one."));
        refuseTeleports = false;
        Console.run("/VeinSim test");
    }

    @Test
    @Order(3)
    void withoutASeedTheTestSaysWhatIsMissing() {
        Console.run("connect v.example 1");
        int from = Console.mark();
        Console.run("key 78");
        assertTrue(Console.printed(from, "The test needs the seed."));
    }
}
