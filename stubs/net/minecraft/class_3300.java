// Stand-in for Minecraft's ResourceManager: the stand-in's data is built in code, so it has no members.
package net.minecraft;

public interface class_3300 {
}
