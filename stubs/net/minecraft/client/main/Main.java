// The game itself, as a console (the host's part, standing in for Minecraft's own main class).
// It loads the mods named by fabric.mod.json on the classpath, calls their client entrypoints,
// fires CLIENT_STARTED, runs the client thread at 20 ticks a second and takes one action a line
// from standard input, each run on the client thread in order. README lists the actions.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1132;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3485;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_364;
import net.minecraft.class_3748;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5819;
import net.minecraft.class_642;

public final class Main {
    private static final String TOWER_POOL = "minecraft:pillager_outpost/towers";
    private static volatile boolean running = true;

    private Main() {}

    public static void main(String[] args) throws Exception {
        System.setProperty("org.slf4j.simpleLogger.logFile", "System.out");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        class_310 client = class_310.method_1551();
        start(client);
        Thread reader = new Thread(() -> read(client), "Console input");
        reader.setDaemon(true);
        reader.start();
        while (running) {
            long next = System.currentTimeMillis() + 50;
            tick(client);
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        System.exit(0);
    }

    /** Loads every client entrypoint fabric.mod.json names, then fires CLIENT_STARTED. */
    public static void start(class_310 client) throws Exception {
        // Entrypoints are found by reading fabric.mod.json directly and taking each value as a
        // class name, loaded with Class.forName and built by its no-argument constructor; Fabric
        // Loader also accepts method and field references and language adapters, which this stub
        // does not resolve.
        try (var in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
    }

    /** One client tick: the queued tasks, then END_CLIENT_TICK. */
    public static void tick(class_310 client) {
        // Only END_CLIENT_TICK fires here; Fabric's START_CLIENT_TICK, which the game fires at the
        // start of every tick, never fires in this stub.
        client.runTasks();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    private static void read(class_310 client) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String text = line.strip();
                if (text.startsWith("wait ")) {
                    Thread.sleep(Long.parseLong(text.substring(5).strip()));
                } else if (!text.isEmpty()) {
                    client.execute(() -> {
                        try {
                            perform(client, text);
                        } catch (RuntimeException e) {
                            System.out.println("[console] " + text + ": " + e);
                        }
                    });
                }
            }
        } catch (Exception e) {
            System.out.println("[console] input closed: " + e);
        }
    }

    /** Carries out one console line on the client thread. */
    public static void perform(class_310 client, String line) {
        if (line.startsWith("/")) {
            client.method_1562().method_45730(line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "join" -> join(client, new class_1132(Long.parseLong(w[1])), null, Long.parseLong(w[1]));
            case "connect" -> join(client, null, new class_642(w[1]), Long.parseLong(w[2]));
            case "server" -> client.receive(class_2561.method_43470(rest));
            case "servertr" -> {
                String[] parts = w.length > 2 ? rest.substring(rest.indexOf(' ') + 1).split("\\|") : new String[0];
                client.receive(class_2561.method_43469(w[1], Arrays.stream(parts).map(class_2561::method_43470).toArray()));
            }
            case "key" -> class_304.ALL.forEach(k -> k.press(Integer.parseInt(w[1])));
            case "screen" -> printScreen(client.field_1755);
            case "click" -> click(client.field_1755, rest);
            case "type" -> {
                class_342 field = textField(client.field_1755);
                if (rest.isEmpty()) field.method_1852("");
                else field.method_1867(rest);
            }
            case "scroll" -> client.field_1755.method_25401(0, 0, 0, Double.parseDouble(w[1]));
            case "esc" -> client.field_1755.method_25419();
            case "tp" -> client.field_1724.method_5814(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
            case "dim" -> client.enterDimension(switch (w[1]) {
                case "the_nether", "nether" -> class_1937.field_25180;
                case "the_end", "end" -> class_1937.field_25181;
                default -> class_1937.field_25179;
            });
            case "hold" -> {
                class_1792 item = class_1792.REGISTRY.get(class_2960.method_60654(w[1]));
                if (item == null) throw new IllegalArgumentException("no item " + w[1]);
                class_1661 inventory = client.field_1724.method_31548();
                inventory.method_5447(inventory.method_67532(), new class_1799(item, 1));
            }
            case "slot" -> client.field_1724.method_31548().method_61496(Integer.parseInt(w[1]));
            case "block" -> {
                class_2248 block = class_2248.REGISTRY.get(class_2960.method_60654(w[4]));
                if (block == null) throw new IllegalArgumentException("no block " + w[4]);
                client.field_1687.method_8501(pos(w, 1), block.method_9564());
            }
            case "place" -> {
                class_3485 manager = new class_3485(client.method_1478());
                class_3499 template = manager.method_15094(class_2960.method_60654(w[1]))
                        .orElseThrow(() -> new IllegalArgumentException("no template " + w[1]));
                class_2470 rotation = w.length > 5 ? rotation(w[5]) : class_2470.field_11467;
                place(client.field_1687, manager, template, pos(w, 2), rotation);
            }
            case "clipboard" -> System.out.println("[clipboard] " + client.field_1774.method_1460());
            case "quit" -> running = false;
            default -> System.out.println("[console] unknown action: " + line);
        }
    }

    private static void join(class_310 client, class_1132 server, class_642 entry, long seed) {
        client.startSession(server, entry, seed);
        // The PacketSender given to JOIN is an empty anonymous object with no behaviour, whereas
        // Fabric passes a sender that sends packets to the connected server.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.method_1562(), new PacketSender() { }, client);
    }

    private static class_2338 pos(String[] w, int at) {
        return new class_2338(Integer.parseInt(w[at]), Integer.parseInt(w[at + 1]), Integer.parseInt(w[at + 2]));
    }

    private static class_2470 rotation(String name) {
        return switch (name.toLowerCase(Locale.ROOT)) {
            case "clockwise_90", "90" -> class_2470.field_11463;
            case "clockwise_180", "180" -> class_2470.field_11464;
            case "counterclockwise_90", "270" -> class_2470.field_11465;
            default -> class_2470.field_11467;
        };
    }

    /**
     * Places a template the way the game does: the palette picked by the placement's random for
     * that position, every block turned by the rotation; jigsaws are not left in the world, but
     * a tower jigsaw has a tower of its pool hung off the space it points to.
     */
    public static void place(class_1937 world, class_3485 manager, class_3499 template, class_2338 pos, class_2470 rotation) {
        class_3492 data = new class_3492().method_15123(rotation);
        List<class_3499.class_5162> palettes = ((name.modid.client.mixin.StructureTemplateAccessor) template).veinSim$palettes();
        class_3499.class_5162 palette = palettes.size() == 1 ? palettes.getFirst()
                : palettes.get(data.method_15115(pos).method_43048(palettes.size()));
        for (class_3499.class_3501 info : palette.method_27125()) {
            class_2338 at = class_3499.method_15171(data, info.comp_1341()).method_10081(pos);
            class_2248 block = info.comp_1342().method_26204();
            if (block == class_2246.field_10369) continue;
            if (block != class_2246.field_16540) {
                world.method_8501(at, info.comp_1342());
                continue;
            }
            // Every jigsaw is replaced with the same fixed block state here, while the game
            // replaces each jigsaw with the final state stored in that jigsaw.
            world.method_8501(at, class_2246.field_10124.method_9564());
            if (!TOWER_POOL.equals(info.comp_1343().method_68564("pool", ""))) continue;
            // The tower is picked by a random seeded from the position's hash, always one of two
            // fixed ids, rather than by the structure's own random and the pool's weights as in
            // the game.
            String towerId = class_5819.method_43049(at.hashCode()).method_43048(2) == 0
                    ? "pillager_outpost/watchtower" : "pillager_outpost/watchtower_overgrown";
            class_3499 tower = manager.method_15094(class_2960.method_60656(towerId)).orElseThrow();
            class_2350 facing = rotation.method_10503(class_3748.method_26378(info.comp_1342()));
            for (class_3499.class_3501 own : tower.veinSim$palettes().getFirst().method_27125()) {
                if (own.comp_1342().method_26204() != class_2246.field_16540) continue;
                class_2338 towerPos = at.method_10093(facing).method_10059(class_3499.method_15171(data, own.comp_1341()));
                // Each tower is placed straight away by recursion, with no check that pieces
                // overlap and no depth limit, both of which the game's jigsaw assembly applies.
                place(world, manager, tower, towerPos, rotation);
                break;
            }
        }
    }

    private static void printScreen(class_437 screen) {
        int scale = class_310.method_1551().field_1690.method_42474().method_41753();
        if (screen == null) {
            System.out.println("[screen] none, gui scale " + scale);
            return;
        }
        System.out.println("[screen] " + screen.method_25440().getString() + " (" + screen.field_22789 + "x"
                + screen.field_22790 + ", gui scale " + scale + ")");
        for (class_364 child : screen.method_25396()) System.out.println("  " + child);
        class_332 context = new class_332();
        screen.method_25394(context, 0, 0, 0);
        for (String text : context.drawn) System.out.println("  text " + text);
    }

    private static void click(class_437 screen, String label) {
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_4185 button
                    && button.method_25369().getString().replaceAll("§.", "").startsWith(label)) {
                if (!button.field_22763) System.out.println("[console] that button is inactive");
                button.method_25306();
                return;
            }
        }
        System.out.println("[console] no button starting with '" + label + "'");
    }

    private static class_342 textField(class_437 screen) {
        for (class_364 child : screen.method_25396()) {
            if (child instanceof class_342 field && (field.method_25370() || child == screen.method_25399())) return field;
        }
        for (class_364 child : screen.method_25396()) if (child instanceof class_342 field) return field;
        throw new IllegalStateException("no text field on this screen");
    }
}
