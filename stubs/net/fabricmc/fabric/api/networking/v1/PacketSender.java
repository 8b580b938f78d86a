// Stand-in for Fabric API's PacketSender: the mod never sends packets, so it has no members.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
