/*
 * Keeps enchantment levels read-only in insertion order; an absent enchantment reads as 0, and the
 * NBT form keys each level by its full registry id, which reading looks up in the enchantment
 * registry.
 */
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the game's enchantments component: only what this mod calls. Immutable. */
public final class class_9304 {
    private final Map<class_6880<class_1887>, Integer> levels;

    /** Stand-in constructor: enchantment holder -> level. */
    public class_9304(Map<class_6880<class_1887>, Integer> levels) {
        this.levels = Collections.unmodifiableMap(new LinkedHashMap<>(levels));
    }

    public Set<class_6880<class_1887>> method_57534() { return levels.keySet(); }
    public int method_57536(class_6880<class_1887> enchantment) { return levels.getOrDefault(enchantment, 0); }

    /** Level of the enchantment with this id path (0 if absent). */
    int level(String path) {
        for (var e : levels.entrySet())
            if (e.getKey().method_40230().map(k -> k.method_29177().method_12832().equals(path)).orElse(false)) return e.getValue();
        return 0;
    }

    /** NBT form: {"minecraft:sharpness": 5, ...}. */
    class_2520 toNbt() {
        class_2487 c = new class_2487();
        levels.forEach((e, l) -> c.method_10569(e.method_40230().orElseThrow().method_29177().toString(), l));
        return c;
    }

    static class_9304 fromNbt(class_2520 tag) {
        Map<class_6880<class_1887>, Integer> m = new LinkedHashMap<>();
        class_2378<class_1887> reg = class_5455.INSTANCE.method_30530(class_7924.field_41265);
        class_2487 c = (class_2487) tag;
        for (String id : c.method_10541())
            m.put(reg.holder(class_2960.method_60654(id)).orElseThrow(() -> new IllegalArgumentException("Unknown enchantment " + id)),
                    c.method_68083(id, 0));
        return new class_9304(m);
    }

    @Override public boolean equals(Object o) { return o instanceof class_9304 e && e.levels.equals(levels); }
    @Override public int hashCode() { return levels.hashCode(); }
    @Override public String toString() { return levels.toString(); }
}
