// Stand-in for Minecraft's RegistryWrapper: a lookup of registries, each a map of keys to entries.
package net.minecraft;

import java.util.Map;
import java.util.NoSuchElementException;

public interface class_7225<T> {

    /** RegistryWrapper.Impl: one registry. */
    final class class_7226<T> implements class_7225<T> {
        private final Map<class_5321<T>, class_6880.class_6883<T>> entries;

        public class_7226(Map<class_5321<T>, class_6880.class_6883<T>> entries) { this.entries = entries; }

        /** getOrThrow(key) */
        public class_6880.class_6883<T> method_46747(class_5321<T> key) {
            class_6880.class_6883<T> entry = entries.get(key);
            // A missing key throws NoSuchElementException here; the game throws
            // IllegalStateException with the same message.
            if (entry == null) throw new NoSuchElementException("Missing element " + key);
            return entry;
        }
    }

    /** RegistryWrapper.WrapperLookup: the registries by their keys. */
    final class class_7874 {
        private final Map<class_5321<?>, class_7226<?>> registries;

        public class_7874(Map<class_5321<?>, class_7226<?>> registries) { this.registries = registries; }

        /** getWrapperOrThrow(registryRef) */
        @SuppressWarnings("unchecked")
        public <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
            class_7226<?> wrapper = registries.get(registryRef);
            if (wrapper == null) throw new IllegalStateException("Missing registry: " + registryRef);
            return (class_7226<T>) wrapper;
        }
    }
}
