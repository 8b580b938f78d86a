// Stand-in for Minecraft's ClientPlayerEntity: a position, an inventory and the chat it is shown.
package net.minecraft;

public class class_746 {
    /** networkHandler */
    public final class_634 field_3944;
    private final class_310 client;
    private final class_1661 inventory = new class_1661();
    private double x;
    private double y;
    private double z;

    public class_746(class_310 client, class_634 networkHandler) {
        this.client = client;
        this.field_3944 = networkHandler;
    }

    /** sendMessage(text, overlay): shows a line in the player's chat. */
    public void method_7353(class_2561 message, boolean overlay) {
        // The overlay flag is ignored, so every message goes to chat, whereas the game shows
        // overlay messages above the hotbar instead.
        class_310.chat(message);
    }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** getInventory */
    public class_1661 method_31548() { return inventory; }

    /** getEntityWorld */
    public class_1937 method_73183() { return client.field_1687; }
}
