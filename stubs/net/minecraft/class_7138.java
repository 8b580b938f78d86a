// Stand-in for Minecraft's NoiseConfig: the per-seed part of generation, cheap to build.
package net.minecraft;

public final class class_7138 {
    private final class_6544.class_6552 sampler;

    private class_7138(long seed) { this.sampler = new class_6544.class_6552(seed); }

    /** create(registryLookup, settingsKey, seed) */
    public static class_7138 method_41557(class_7225.class_7874 lookup, class_5321<class_5284> settings, long seed) {
        // The settings are fetched only so that a missing key throws; the game builds its noise
        // from them.
        lookup.method_46762(class_7924.field_41243).method_46747(settings);
        return new class_7138(seed);
    }

    /** getMultiNoiseSampler */
    public class_6544.class_6552 method_42371() { return sampler; }

    long seed() { return sampler.seed(); }
}
