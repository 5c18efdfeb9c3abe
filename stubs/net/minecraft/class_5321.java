package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the game's registry key: only what this mod calls. Keys are interned, so == works. */
public final class class_5321<T> {
    private static final Map<String, class_5321<?>> KEYS = new ConcurrentHashMap<>();
    private final class_2960 registry;
    private final class_2960 id;

    private class_5321(class_2960 registry, class_2960 id) { this.registry = registry; this.id = id; }

    /** Key of an entry in the given registry (stand-in factory). */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<T> of(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return (class_5321<T>) KEYS.computeIfAbsent(registry.id + " / " + id, k -> new class_5321<>(registry.id, id));
    }

    /** Key of a registry itself (stand-in factory), e.g. ofRegistry("item"). */
    @SuppressWarnings("unchecked")
    public static <T> class_5321<class_2378<T>> ofRegistry(String path) {
        class_2960 id = class_2960.method_60656(path);
        return (class_5321<class_2378<T>>) KEYS.computeIfAbsent("minecraft:root / " + id, k -> new class_5321<>(class_2960.method_60656("root"), id));
    }

    public class_2960 method_29177() { return id; }

    @Override public String toString() { return "ResourceKey[" + registry + " / " + id + "]"; }
}
