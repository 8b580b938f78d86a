// Stand-in for Minecraft's RegistryEntry; Reference is the only kind here.
package net.minecraft;

import java.util.Optional;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** matchesKey */
    boolean method_40225(class_5321<T> key);

    /** getKey */
    Optional<class_5321<T>> method_40230();

    /** RegistryEntry.Reference: a registered value with its key. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        public class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        /** registryKey */
        public class_5321<T> method_40237() { return key; }

        @Override public T comp_349() { return value; }
        @Override public boolean method_40225(class_5321<T> other) { return key == other; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
