// Stand-in for Minecraft's ClientPlayNetworkHandler. Commands go through Fabric's send events,
// then to the stand-in server: "seed" answers the world's seed, "tp @s x y z" moves the player,
// anything else goes unanswered.
package net.minecraft;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class class_634 {
    private final class_310 client;
    private final long serverSeed;

    public class_634(class_310 client, long serverSeed) {
        this.client = client;
        this.serverSeed = serverSeed;
    }

    /** sendChatCommand */
    public void method_45730(String command) {
        // Fabric also fires MODIFY_COMMAND before sending and COMMAND_CANCELED on refusal; neither
        // runs here.
        if (!ClientSendMessageEvents.ALLOW_COMMAND.invoker().allowSendCommandMessage(command)) return;
        ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
        String[] words = command.trim().split("\\s+");
        String name = words[0].startsWith("minecraft:") ? words[0].substring(10) : words[0];
        if (name.equals("seed")) {
            client.receive(class_2561.method_43469("commands.seed.success", class_2561.method_43470("[" + serverSeed + "]")));
        } else if ((name.equals("tp") || name.equals("teleport")) && words.length == 5 && words[1].equals("@s")) {
            client.field_1724.method_5814(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        }
    }
}
