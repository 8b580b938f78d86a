// Stand-in for Fabric API's ClientSendMessageEvents: ALLOW_COMMAND (any false stops it) and COMMAND.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    private ClientSendMessageEvents() {}

    public static final Event<AllowCommand> ALLOW_COMMAND = new Event<>(listeners -> command -> {
        for (AllowCommand l : listeners) if (!l.allowSendCommandMessage(command)) return false;
        return true;
    });

    public static final Event<Command> COMMAND = new Event<>(listeners -> command -> {
        for (Command l : listeners) l.onSendCommandMessage(command);
    });

    @FunctionalInterface
    public interface AllowCommand {
        boolean allowSendCommandMessage(String command);
    }

    @FunctionalInterface
    public interface Command {
        void onSendCommandMessage(String command);
    }
}
