/*
 * Starts the client side of the mod. It installs the seed and locate listeners, registers
 * whichever smoke tests are enabled, starts the worldgen warm-up and binds two keys. A tick
 * handler then opens a screen for each key press and runs the scale lock, the detection tester and
 * the automatic spotter every tick. A command listener takes /VeinSim commands before they are
 * sent.
 */
package name.modid.client;

import name.modid.VeinSim;
import name.modid.client.biome.BiomeSmokeTest;
import name.modid.client.crack.AutoSpotter;
import name.modid.client.crack.CrackSmokeTest;
import name.modid.client.crack.DetectionTester;
import name.modid.client.crack.LocateCapture;
import name.modid.client.crack.ShapeSmokeTest;
import name.modid.client.screen.BiomeScreen;
import name.modid.client.screen.CrackScreen;
import name.modid.client.screen.GuiScaleLock;
import name.modid.client.seed.SeedSource;
import name.modid.client.structure.StructureFinder;
import name.modid.client.structure.StructureSmokeTest;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;

/** The mod's start: installs the seed and locate listeners, the keys, the tick and the commands. */
@Environment(EnvType.CLIENT)
public final class VeinSimClient implements ClientModInitializer {
    /** The key category of the mod's keys. */
    public static final String CATEGORY = "key.categories.vein-sim";

    /** J opens the crack screen, B the biome screen. */
    private static final int CRACK_KEY = 74;
    private static final int BIOME_KEY = 66;

    private static final String USAGE = "§7[VeinSim] Usage: §f/VeinSim seed [<seed>]§7 or §f/VeinSim test";

    @Override
    public void onInitializeClient() {
        SeedSource.install();
        LocateCapture.install();
        StructureSmokeTest.registerIfEnabled();
        BiomeSmokeTest.registerIfEnabled();
        CrackSmokeTest.registerIfEnabled();
        ShapeSmokeTest.registerIfEnabled();
        DetectionTester.registerIfEnabled();
        // Starting the warm-up here lets the worker thread load registries and templates in the
        // background, before any screen or scan needs them.
        StructureFinder.warmUp();

        class_304 crackKey = KeyBindingHelper.registerKeyBinding(new class_304("key.vein-sim.crack", CRACK_KEY, CATEGORY));
        class_304 biomeKey = KeyBindingHelper.registerKeyBinding(new class_304("key.vein-sim.biomes", BIOME_KEY, CATEGORY));

        // Returning false from this callback keeps a command from reaching the server, and
        // returning true lets it through; see command.
        ClientSendMessageEvents.ALLOW_COMMAND.register(VeinSimClient::command);
        // Each while loop drains every queued press of its key, so several presses in one tick
        // open the screen that many times. The three calls after the loops run on every tick
        // whether or not a key was pressed.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (crackKey.method_1436()) client.method_1507(new CrackScreen());
            while (biomeKey.method_1436()) client.method_1507(new BiomeScreen());
            GuiScaleLock.tick();
            DetectionTester.tick();
            AutoSpotter.tick(client);
        });
        VeinSim.LOGGER.info("[VeinSim] Ready.");
    }

    /** Takes {@code /VeinSim ...} off the wire; every other command goes on to the server. */
    private static boolean command(String command) {
        // The command string has no leading slash, so after trimming and splitting words[0] is the
        // command name. For example, "VeinSim seed 42" gives [VeinSim, seed, 42].
        String[] words = command.trim().split("\\s+");
        // Any command not named veinsim, in any letter case, passes through unchanged.
        if (!words[0].equalsIgnoreCase("veinsim")) return true;
        if (words.length == 2 && words[1].equalsIgnoreCase("test")) {
            DetectionTester.toggle();
        } else if (words.length == 2 && words[1].equalsIgnoreCase("seed")) {
            SeedSource.requestFromServer();
        } else if (words.length == 3 && words[1].equalsIgnoreCase("seed") && words[2].matches("-?\\d{1,19}")) {
            try {
                SeedSource.apply(Long.parseLong(words[2]), "set by hand");
            } catch (NumberFormatException e) {
                say(USAGE);
            }
        } else {
            say(USAGE);
        }
        // Every /VeinSim form, valid or not, is consumed here and never sent to the server.
        return false;
    }

    private static void say(String message) {
        class_310 mc = class_310.method_1551();
        // With no player, for example on the title screen, the message is dropped silently.
        if (mc.field_1724 != null) mc.field_1724.method_7353(class_2561.method_43470(message), false);
    }
}
