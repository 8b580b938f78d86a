// Stand-in for Minecraft's MinecraftClient: the player, world, screen, options and the client
// thread's task queue. The console (client.main.Main) drives it.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();
    private static final int WINDOW_WIDTH = 1280;
    private static final int WINDOW_HEIGHT = 720;

    /** player */
    public class_746 field_1724;
    /** world */
    public class_638 field_1687;
    /** options */
    public final class_315 field_1690 = new class_315();
    /** currentScreen */
    public class_437 field_1755;
    /** keyboard */
    public final class_309 field_1774 = new class_309();
    /** textRenderer */
    public final class_327 field_1772 = new class_327();

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_320 session = new class_320("Player");
    private final class_3300 resourceManager = new class_3300() { };
    private class_634 networkHandler;
    private class_1132 server;
    private class_642 serverEntry;
    private long seed;
    private final Map<class_5321<class_1937>, Map<class_2338, class_2680>> changes = new HashMap<>();
    private int scaledWidth;
    private int scaledHeight;

    private class_310() { method_15993(); }

    /** getInstance */
    public static class_310 method_1551() { return INSTANCE; }

    /** execute: the task runs on the client thread at its next turn. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the tasks queued so far; the console calls this once a tick on the client thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** getNetworkHandler */
    public class_634 method_1562() { return networkHandler; }

    /** getServer: the integrated server, in singleplayer only. */
    public class_1132 method_1576() { return server; }

    /** isInSingleplayer */
    public boolean method_1542() { return server != null; }

    /** getCurrentServerEntry: the multiplayer server, or null. */
    public class_642 method_1558() { return serverEntry; }

    /** getSession */
    public class_320 method_1548() { return session; }

    /** getResourceManager */
    public class_3300 method_1478() { return resourceManager; }

    /** onResolutionChanged: sizes the GUI for the scale now set, and lays the open screen out again. */
    public void method_15993() {
        // The window here is a fixed 1280 by 720, and the option's value is used as the scale
        // itself; Minecraft works the scale out from the real window, with 0 meaning automatic.
        int scale = field_1690.method_42474().method_41753();
        scaledWidth = WINDOW_WIDTH / scale;
        scaledHeight = WINDOW_HEIGHT / scale;
        if (field_1755 != null) field_1755.method_25423(this, scaledWidth, scaledHeight);
    }

    /** setScreen */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, scaledWidth, scaledHeight);
    }

    /** setScreenAndRender */
    public void method_29970(class_437 screen) { method_1507(screen); }

    /** Starts a session: the world, the player at its spot, and the server (integrated or not). */
    public void startSession(class_1132 integrated, class_642 entry, long seed) {
        server = integrated;
        serverEntry = entry;
        this.seed = seed;
        changes.clear();
        networkHandler = new class_634(this, seed);
        field_1724 = new class_746(this, networkHandler);
        enterDimension(class_1937.field_25179);
        field_1724.method_5814(0.5, field_1687.surfaceY(0, 0), 0.5);
    }

    /** Moves the player's world to another dimension of the same seed; changed blocks stay with theirs. */
    public void enterDimension(class_5321<class_1937> dimension) {
        field_1687 = new class_638(this, dimension, seed, changes.computeIfAbsent(dimension, k -> class_1937.newChanges()));
    }

    /** A line from the server: shown in chat, then handed to Fabric's GAME event. */
    public void receive(class_2561 message) {
        chat(message);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(message, false);
    }

    /** Prints a chat line the way the console shows chat. */
    public static void chat(class_2561 message) {
        System.out.println("[chat] " + message.getString().replaceAll("§.", ""));
    }
}
