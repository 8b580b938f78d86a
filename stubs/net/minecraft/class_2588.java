// Stand-in for Minecraft's TranslatableTextContent: a key and its arguments, read through class_2477.
package net.minecraft;

public final class class_2588 implements class_7417 {
    private final String key;
    private final Object[] args;

    public class_2588(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /** getKey */
    public String method_11022() { return key; }

    /** getArgs */
    public Object[] method_11023() { return args; }

    @Override
    public String asString() {
        String format = class_2477.method_10517().method_4679(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            // Only a plain %s is filled, in order; Minecraft also handles %1$s positions and %%
            // escapes.
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) == 's') {
                Object arg = next < args.length ? args[next++] : "";
                out.append(arg instanceof class_2561 t ? t.getString() : String.valueOf(arg));
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
