// Stand-in for Minecraft's Identifier (namespace:path).
package net.minecraft;

public record class_2960(String namespace, String path) {
    /** ofVanilla */
    public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

    /** Parses "ns:path" or a bare path (minecraft). */
    public static class_2960 method_60654(String id) {
        // No character checks here; Minecraft throws for an invalid namespace or path.
        int colon = id.indexOf(':');
        return colon < 0 ? method_60656(id) : new class_2960(id.substring(0, colon), id.substring(colon + 1));
    }

    /** getNamespace */
    public String method_12836() { return namespace; }

    /** getPath */
    public String method_12832() { return path; }

    @Override
    public String toString() { return namespace + ":" + path; }
}
