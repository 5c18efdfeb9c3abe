package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for the game's block: only what this mod calls. */
public class class_2248 {
    final boolean solid;
    final Map<class_2741.Prop<?>, Object> defaults = new LinkedHashMap<>();
    /** Block tags this block is in (none of the blocks here are). */
    final Set<class_6862<class_2248>> tags = Set.of();
    private class_2680 defaultState;

    /** A block (class_2246 registers it with its id); solid blocks stop movement and have a full collision shape. */
    public class_2248(boolean solid) { this.solid = solid; }

    /** Stand-in: adds a property with its default value. */
    protected <T extends Comparable<T>> class_2248 standinProperty(class_2741.Prop<T> p, T value) {
        defaults.put(p, value);
        defaultState = null;
        return this;
    }

    public class_2680 method_9564() {
        if (defaultState == null) defaultState = new class_2680(this, defaults);
        return defaultState;
    }

    @Override public String toString() { return String.valueOf(class_2378.of(class_7924.BLOCK).method_10221(this)); }
}
