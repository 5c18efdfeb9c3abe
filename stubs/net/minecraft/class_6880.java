package net.minecraft;

import java.util.Optional;

/** Stand-in for the game's registry entry (holder): only what this mod calls. */
public interface class_6880<T> {
    T comp_349();
    Optional<class_5321<T>> method_40230();

    /** A registered entry: its key and value. */
    record Ref<T>(class_5321<T> key, T value) implements class_6880<T> {
        public T comp_349() { return value; }
        public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public String toString() { return "Reference{" + key + "}"; }
    }
}
