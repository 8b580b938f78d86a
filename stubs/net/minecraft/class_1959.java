// Stand-in for Minecraft's Biome: the stand-in's biomes carry nothing but their registry key.
package net.minecraft;

public final class class_1959 {
}
