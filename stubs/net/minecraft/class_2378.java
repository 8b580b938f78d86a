// Stand-in for Minecraft's Registry: only a type for registry keys here.
package net.minecraft;

public interface class_2378<T> {
}
