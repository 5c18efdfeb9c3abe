package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's NBT list tag: only what this mod calls. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public byte typeId() { return 9; }

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 t) { return items.set(i, t); }
    @Override public void add(int i, class_2520 t) { items.add(i, t); }
    @Override public class_2520 remove(int i) { return items.remove(i); }

    /** Deep copy of compounds and lists; the other tags are immutable. */
    static class_2520 copyOf(class_2520 t) {
        if (t instanceof class_2487 c) return c.copy();
        if (t instanceof class_2499 l) {
            class_2499 r = new class_2499();
            l.forEach(e -> r.add(copyOf(e)));
            return r;
        }
        return t;
    }
}
