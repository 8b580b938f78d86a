// Stand-in for Fabric API's ClientReceiveMessageEvents: only GAME, fired for every line the server sends.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    private ClientReceiveMessageEvents() {}

    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> {
        for (Game l : listeners) l.onReceiveGameMessage(message, overlay);
    });

    @FunctionalInterface
    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }
}
