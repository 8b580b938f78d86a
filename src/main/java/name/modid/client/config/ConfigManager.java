/*
 * Reads the JSON settings file once into a single cached VeinSimConfig and writes that same object
 * back on save, so every caller shares and changes one instance. Both methods hold the class lock.
 * Because save calls getConfig, saving before any read first loads the settings, or falls back to
 * defaults.
 */
package name.modid.client.config;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import name.modid.VeinSim;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/** Loads {@link VeinSimConfig} once from the config directory and writes it back. */
@Environment(EnvType.CLIENT)
public final class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static VeinSimConfig config;

    private ConfigManager() {}

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("vein-sim.json");
    }

    /** The settings, read on first use; defaults when the file is absent or unreadable. */
    public static synchronized VeinSimConfig getConfig() {
        if (config == null) {
            VeinSimConfig loaded = null;
            if (Files.exists(file())) {
                try (Reader in = Files.newBufferedReader(file())) {
                    loaded = GSON.fromJson(in, VeinSimConfig.class);
                } catch (IOException | RuntimeException e) {
                    VeinSim.LOGGER.warn("[VeinSim] Could not read {}, using defaults", file(), e);
                }
            }
            config = loaded == null ? new VeinSimConfig() : loaded;
            // A file that leaves out serverSeeds, or sets it to null, deserializes with a null
            // map; replacing it means callers never need a null check.
            if (config.serverSeeds == null) config.serverSeeds = new HashMap<>();
        }
        return config;
    }

    public static synchronized void save() {
        try {
            Files.createDirectories(file().getParent());
            try (Writer out = Files.newBufferedWriter(file())) {
                GSON.toJson(getConfig(), out);
            }
        } catch (IOException e) {
            VeinSim.LOGGER.warn("[VeinSim] Could not save {}", file(), e);
        }
    }
}
