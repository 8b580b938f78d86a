// Stand-in for Fabric API's KeyBindingHelper: registering adds the binding to the client's list.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    public static class_304 registerKeyBinding(class_304 keyBinding) {
        // There is no check here for a binding or translation key registered twice, which Fabric
        // API rejects with an exception.
        class_304.ALL.add(keyBinding);
        return keyBinding;
    }
}
