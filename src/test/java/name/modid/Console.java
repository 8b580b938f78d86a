/*
 * Drives the mod's client from a JUnit test. start boots the game once per JVM after applying
 * system properties, and installs a tee on System.out that collects every printed line into the
 * shared lines list. run and ticks then feed console lines and client ticks on the calling thread.
 * await, printed and mark read that list, so a test takes mark before acting and searches only the
 * lines from that index on. Every helper other than start assumes start has already set client.
 */
package name.modid;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

/**
 * The console, driven from a test: starts the game with the mod once per test JVM, performs
 * console lines on the test thread (standing in for the client thread) and records what is printed.
 */
public final class Console {
    /**
     * Shared by every test class in the JVM. It is a CopyOnWriteArrayList so the output stream can
     * append while a test iterates it or takes a subList.
     */
    public static final List<String> lines = new CopyOnWriteArrayList<>();
    private static class_310 client;

    private Console() {}

    /** Starts the console once, with the given system properties ("key=value"). */
    public static synchronized class_310 start(String... properties) throws Exception {
        // Later calls return the first client and ignore their own properties, so a test class's
        // properties only take effect if that class starts first.
        if (client != null) return client;
        for (String property : properties) {
            String[] kv = property.split("=", 2);
            // A property with no '=', such as "veinsim.detectiontest", is set to the empty string.
            System.setProperty(kv[0], kv.length > 1 ? kv[1] : "");
        }
        System.setProperty("fabric.configDir", Files.createTempDirectory("vein-sim-config").toString());
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        PrintStream real = System.out;
        // Each byte is echoed to the real stream and buffered, and the buffer is decoded as UTF-8
        // only at a newline, so multi-byte characters survive. Text with no trailing newline is
        // never recorded, and a '\r' before the newline stays in the line.
        System.setOut(new PrintStream(new OutputStream() {
            private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                real.write(b);
                if (b == '\n') {
                    lines.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        client = class_310.method_1551();
        Main.start(client);
        return client;
    }

    /** Performs each line, with two client ticks after each: one to act on it, one to show what that queued. */
    public static void run(String... commands) {
        for (String command : commands) {
            Main.perform(client, command);
            Main.tick(client);
            Main.tick(client);
        }
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) Main.tick(client);
    }

    /** Ticks (20 a second) until a line printed since {@code from} matches; that line, or null on timeout. */
    public static String await(int from, String regex, long millis) throws InterruptedException {
        Pattern pattern = Pattern.compile(regex);
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Main.tick(client);
            // Every line since from is rescanned on each pass, so a match printed before the first
            // tick is still found.
            for (int i = from; i < lines.size(); i++) {
                if (pattern.matcher(lines.get(i)).find()) return lines.get(i);
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Ticks (20 a second) until the condition holds, for ten seconds at most. */
    public static void until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // After 200 passes of 50 ms it gives up silently, so a caller that needs the condition
        // must check it again afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Main.tick(client);
            Thread.sleep(50);
        }
    }

    /** Whether a line printed since {@code from} matches. */
    public static boolean printed(int from, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return lines.subList(from, lines.size()).stream().anyMatch(l -> pattern.matcher(l).find());
    }

    public static int mark() { return lines.size(); }
}
