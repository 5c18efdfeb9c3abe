package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the game's registry: only what this mod calls, plus registration for the stand-in's content. */
public interface class_2378<T> {
    /** Id of a registered value, or null. */
    class_2960 method_10221(T value);
    /** Value registered under the id, or null. */
    T method_63535(class_2960 id);
    /** The entry (holder) registered under the id. */
    default Optional<class_6880<T>> method_10223(class_2960 id) { return holder(id); }

    /** Stand-in: the holder registered under the id. */
    Optional<class_6880<T>> holder(class_2960 id);
    /** Stand-in: registers value under minecraft:path (or a full "ns:path") and returns its holder. */
    class_6880<T> register(String id, T value);

    /** Stand-in: the one global registry for a registry key (created empty on first use). Use
     * {@link class_5455#method_30530} for lookups, which first loads the classes that register content. */
    @SuppressWarnings("unchecked")
    static <T> class_2378<T> of(class_5321<class_2378<T>> key) {
        return (class_2378<T>) Impl.ALL.computeIfAbsent(key, k -> new Impl<>(key));
    }

    final class Impl<T> implements class_2378<T> {
        static final Map<class_5321<?>, class_2378<?>> ALL = new ConcurrentHashMap<>();
        private final class_5321<class_2378<T>> key;
        private final Map<class_2960, class_6880.Ref<T>> byId = new LinkedHashMap<>();
        private final Map<T, class_6880.Ref<T>> byValue = new IdentityHashMap<>();

        private Impl(class_5321<class_2378<T>> key) { this.key = key; }

        public synchronized class_6880<T> register(String id, T value) {
            class_6880.Ref<T> ref = new class_6880.Ref<>(class_5321.of(key, class_2960.method_60654(id)), value);
            if (byId.putIfAbsent(ref.key().method_29177(), ref) != null) throw new IllegalStateException("Duplicate id " + id + " in " + key);
            byValue.put(value, ref);
            return ref;
        }

        public class_2960 method_10221(T value) {
            class_6880.Ref<T> r = byValue.get(value);
            return r == null ? null : r.key().method_29177();
        }
        public T method_63535(class_2960 id) {
            class_6880.Ref<T> r = byId.get(id);
            // Null for an unknown id in every registry here, while the game's block and item
            // registries fall back to air.
            return r == null ? null : r.value();
        }
        public Optional<class_6880<T>> holder(class_2960 id) { return Optional.ofNullable(byId.get(id)); }
    }
}
