/*
 * The tests run in a fixed order on one Console client, so each inherits the server and seed state
 * the previous one left. ConfigManager's worldSeed reads 0 when no seed is known, and serverSeeds
 * maps a host to a seed set by hand. The number after a connect host is the seed that server
 * reports to /seed, as the /seed test shows.
 */
package name.modid.client.seed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import name.modid.Console;
import name.modid.client.config.ConfigManager;

import net.fabricmc.loader.api.FabricLoader;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SeedSourceTest {
    @BeforeAll
    static void start() throws Exception {
        Console.start();
    }

    @Test
    @Order(1)
    void aLooseSeedLineIsIgnoredWithoutSeedAsked() {
        Console.run("connect c.example 5");
        int from = Console.mark();
        // Without a /seed sent first, a line shaped like its reply leaves worldSeed at 0.
        Console.run("server Seed: [12]");
        assertFalse(Console.printed(from, "Seed from"));
        assertEquals(0L, ConfigManager.getConfig().worldSeed);
    }

    @Test
    @Order(2)
    void singleplayerSeedIsAppliedButNeverRememberedAsAServer() {
        int from = Console.mark();
        Console.run("join 42");
        assertTrue(Console.printed(from, "\\[VeinSim\\] Seed from this world: 42"));
        assertEquals(42L, ConfigManager.getConfig().worldSeed);
        // A singleplayer seed applies to worldSeed but is not stored under any host.
        assertTrue(ConfigManager.getConfig().serverSeeds.isEmpty());
    }

    @Test
    @Order(3)
    void aSeedSetByHandIsRememberedForThatServerAndAnUnknownServerDropsIt() throws Exception {
        Console.run("connect a.example 7", "/VeinSim seed 7");
        assertEquals(7L, ConfigManager.getConfig().serverSeeds.get("a.example"));
        Path file = FabricLoader.getInstance().getConfigDir().resolve("vein-sim.json");
        // The host is also written to vein-sim.json in the config directory; the match depends on
        // the exact key, colon, space, value layout.
        assertTrue(Files.readString(file).contains("\"a.example\": 7"));

        int from = Console.mark();
        Console.run("connect b.example 9");
        assertTrue(Console.printed(from, "No seed known for this server"));
        // An unknown host clears the seed to 0 instead of keeping a.example's.
        assertEquals(0L, ConfigManager.getConfig().worldSeed);

        from = Console.mark();
        Console.run("connect a.example 7");
        assertTrue(Console.printed(from, "Seed saved for this server: 7"));
        assertEquals(7L, ConfigManager.getConfig().worldSeed);
    }

    @Test
    @Order(4)
    void theSeedCommandsReplyIsLearnedAndALooseLineOnlyRightAfterIt() {
        Console.run("connect c.example 5");
        int from = Console.mark();
        Console.run("/seed");
        assertTrue(Console.printed(from, "Seed from the server: 5"));

        // This line is accepted only because the /seed reply came just before it, unlike the same
        // line in the first test.
        Console.run("server Seed: [12]");
        assertEquals(12L, ConfigManager.getConfig().worldSeed);

        from = Console.mark();
        // The translated form of the reply is read too, including a negative seed.
        Console.run("servertr commands.seed.success [-123]");
        assertTrue(Console.printed(from, "Seed from the server: -123"));
    }

    @Test
    @Order(5)
    void veinSimSeedAloneAsksTheServerAndABadSeedOnlyShowsTheUsage() {
        Console.run("connect d.example 11");
        int from = Console.mark();
        Console.run("/VeinSim seed");
        // The ^ anchor requires the server's reply to be printed as a chat line of its own, and
        // its 11 becomes the seed.
        assertTrue(Console.printed(from, "^\\[chat\\] Seed: \\[11\\]"));
        assertEquals(11L, ConfigManager.getConfig().worldSeed);

        from = Console.mark();
        // A seed that is not a number prints only the usage and keeps 11.
        Console.run("/VeinSim seed abc");
        assertTrue(Console.printed(from, "Usage: /VeinSim seed"));
        assertEquals(11L, ConfigManager.getConfig().worldSeed);
    }
}
