/*
 * Works out the current world seed and pushes it into the shared config, where it also persists
 * per server. install wires three client events: joining defers onJoin to the client thread,
 * incoming game chat is scanned by extractSeed, and an outgoing seed command opens a timed window
 * in which looser chat lines count. Every route ends in apply, which stores worldSeed, records it
 * per server through remember, saves, and clears the structure and biome caches only when the
 * value changed. requestedAt is the state shared between the command hook, requestFromServer and
 * extractSeed.
 */
package name.modid.client.seed;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import name.modid.client.WorldKey;
import name.modid.client.biome.BiomeFinder;
import name.modid.client.config.ConfigManager;
import name.modid.client.config.VeinSimConfig;
import name.modid.client.crack.AutoSpotter;
import name.modid.client.crack.CrackData;
import name.modid.client.structure.StructureFinder;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1132;
import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_3218;

/**
 * Figures out the world seed of the world or server we just joined and hands it to the rest of
 * the mod.
 *
 * <p>Ways to learn a seed, in order of preference:
 * <ol>
 *   <li>singleplayer — the integrated server is in this process, so ask it directly;</li>
 *   <li>a seed saved earlier for the current server;</li>
 *   <li>the server's {@code commands.seed.success} chat line, or a loose "seed ..." line shortly
 *       after {@code /seed} was sent.</li>
 * </ol>
 * Whatever is learned is applied for this session and remembered per server in the config
 * ({@code serverSeeds}), so the seed comes back on the next visit.
 */
@Environment(EnvType.CLIENT)
public final class SeedSource {

    private SeedSource() {}

    /**
     * Replies are accepted for 15 seconds after a seed command; requestedAt starts at 0, so the
     * window is closed until one is sent.
     */
    private static final long REQUEST_WINDOW_MS = 15_000L;
    /**
     * Matches a case-insensitive "seed", up to 16 non-digits, then captures up to 19 digits; for
     * "Seed: [12345]" group 1 is "12345". Nineteen digits can exceed a long, which parse turns
     * into null.
     */
    private static final Pattern LOOSE = Pattern.compile("(?i)seed\\D{0,16}(-?\\d{1,19})");
    /**
     * Volatile because the send hooks write it while the receive hook reads it.
     */
    private static volatile long requestedAt = 0L;

    public static void install() {
        // The callback only schedules onJoin through client.execute, so the lookup runs on the
        // client thread.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) ->
                client.execute(SeedSource::onJoin));

        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            // Overlay messages are skipped, so only regular chat lines can set a seed.
            if (overlay) return;
            Long seed = extractSeed(message);
            if (seed != null) apply(seed, "from the server");
        });

        // Arm the loose fallback pattern only when a /seed command is sent.
        ClientSendMessageEvents.COMMAND.register(command -> {
            String c = command.trim();
            // The command text arrives without a slash; "seed" or "seed <args>" arms the window,
            // while "seeds" does not.
            if (c.equals("seed") || c.startsWith("seed ")) requestedAt = System.currentTimeMillis();
        });
    }

    /** Ask the server for its seed ({@code /seed}). */
    public static void requestFromServer() {
        class_310 mc = class_310.method_1551();
        // If field_1724 or method_1562() is null, the request is dropped without arming the
        // window.
        if (mc.field_1724 == null || mc.method_1562() == null) return;
        // Stamped before sending so the reply falls inside the window.
        requestedAt = System.currentTimeMillis();
        mc.method_1562().method_45730("seed");
    }

    /**
     * Remember a seed for the server we are currently on. {@code 0} forgets it.
     */
    public static void remember(long seed) {
        if (WorldKey.isSingleplayer()) return;
        // Zero doubles as "no seed", so apply(0) removes the entry instead of storing 0.
        if (seed == 0L) ConfigManager.getConfig().serverSeeds.remove(WorldKey.current());
        else ConfigManager.getConfig().serverSeeds.put(WorldKey.current(), seed);
    }

    private static void onJoin() {
        class_1132 server = class_310.method_1551().method_1576();
        if (server != null) {
            class_3218 overworld = server.method_30002();
            if (overworld != null) {
                // Our own singleplayer world is not "another server", so it is not remembered.
                apply(overworld.method_8412(), "from this world");
                // Returning here skips the saved-seed lookup, so the singleplayer value always
                // wins.
                return;
            }
        }

        VeinSimConfig cfg = ConfigManager.getConfig();
        // Keyed by WorldKey.current(), the same key remember writes under.
        Long remembered = cfg.serverSeeds.get(WorldKey.current());
        if (remembered != null) {
            apply(remembered, "saved for this server");
            return;
        }
        // No seed for this server: drop the stale seed so nothing predicts against it.
        if (cfg.worldSeed != 0L) {
            cfg.worldSeed = 0L;
            ConfigManager.save();
            clearCaches();
        }
        say("§7[VeinSim] No seed known for this server. Try §f/seed§7, or set one with "
                + "§f/VeinSim seed <seed>§7.");
    }

    public static void apply(long seed, String source) {
        VeinSimConfig cfg = ConfigManager.getConfig();
        // Compared before overwriting so a repeated reply with the same seed keeps the caches.
        boolean changed = cfg.worldSeed != seed;
        cfg.worldSeed = seed;
        // Runs before save so the per-server entry and worldSeed are written in one save.
        remember(seed);
        ConfigManager.save();
        if (changed) clearCaches();
        say("§a[VeinSim] Seed " + source + ": §f" + seed);

        // With the seed known, recorded crack progress is no longer needed.
        int forgotten = CrackData.forgetProgress();
        // Reset on every apply, even when no progress was forgotten.
        AutoSpotter.reset();
        if (forgotten > 0) {
            say("§7[VeinSim] Cleared " + forgotten + " recorded structure"
                    + (forgotten == 1 ? "" : "s") + " — the seed is known now.");
        }
    }

    private static void clearCaches() {
        StructureFinder.clearCache();
        BiomeFinder.clearCache();
    }

    private static void say(String message) {
        class_310 mc = class_310.method_1551();
        // When field_1724 is null the message is silently dropped.
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(message), false);
    }

    /**
     * Pull a seed out of a chat line, or {@code null} if there is none.
     */
    private static Long extractSeed(class_2561 message) {
        // Vanilla's own line — what `/seed` prints via commands.seed.success.
        if (message.method_10851() instanceof class_2588 t
                && "commands.seed.success".equals(t.method_11022())) {
            // The seed is the first translation argument; it may be a text component or another
            // object, so both are turned into a string.
            Object[] args = t.method_11023();
            if (args.length > 0) {
                Long seed = parse(args[0] instanceof class_2561 txt ? txt.getString() : String.valueOf(args[0]));
                // If that argument holds no usable number, the loose pattern below still gets a
                // chance.
                if (seed != null) return seed;
            }
        }

        // Other seed lines are only accepted inside a short window after /seed, so ordinary
        // chatter that merely mentions a seed is never parsed.
        if (System.currentTimeMillis() - requestedAt <= REQUEST_WINDOW_MS) {
            // find searches the whole plain string, so the first "seed" followed by digits wins.
            Matcher m = LOOSE.matcher(message.getString());
            if (m.find()) return parse(m.group(1));
        }
        return null;
    }

    private static Long parse(String s) {
        // Everything except digits and minus signs is removed, so "[12345]" becomes "12345".
        String digits = s.replaceAll("[^0-9-]", "");
        if (digits.isEmpty()) return null;
        try {
            // Values past the long range or with a misplaced minus such as "1-2" throw and yield
            // null.
            return Long.parseLong(digits);
        } catch (NumberFormatException e) {
            return null;   // not a valid long
        }
    }
}
