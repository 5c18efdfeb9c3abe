package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** Stand-in for the game's NBT compound tag: only what this mod calls. */
public class class_2487 implements class_2520 {
    /**
     * Keeps insertion order, unlike the game's compound, which uses a hash map, so key order when
     * iterating or writing can differ.
     */
    final Map<String, class_2520> entries = new LinkedHashMap<>();

    public byte typeId() { return 10; }

    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public void method_10569(String key, int value) { entries.put(key, new Num((byte) 3, value)); }
    public void method_10582(String key, String value) { entries.put(key, new Str(value)); }

    public class_2520 method_10580(String key) { return entries.get(key); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    public Set<String> method_10541() { return entries.keySet(); }

    public Optional<String> method_10558(String key) {
        return entries.get(key) instanceof Str s ? Optional.of(s.value()) : Optional.empty();
    }
    public String method_68564(String key, String fallback) { return method_10558(key).orElse(fallback); }
    public int method_68083(String key, int fallback) {
        return entries.get(key) instanceof Num n ? n.value().intValue() : fallback;
    }
    public Optional<class_2499> method_10554(String key) {
        return entries.get(key) instanceof class_2499 l ? Optional.of(l) : Optional.empty();
    }
    public class_2487 method_68568(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /** Deep copy (stand-in helper). */
    public class_2487 copy() {
        class_2487 c = new class_2487();
        entries.forEach((k, v) -> c.entries.put(k, class_2499.copyOf(v)));
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }
    @Override public String toString() { return entries.toString(); }
}
