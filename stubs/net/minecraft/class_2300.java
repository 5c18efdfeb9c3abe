package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

/** Stand-in for the game's entity selector: picks online players for a command source. */
public class class_2300 {
    private final char type; // 'a' 'e' 'p' 'r' 's', or 0 for a plain name
    private final String name;
    private final List<Predicate<class_3222>> filters = new ArrayList<>();
    int limit = Integer.MAX_VALUE;

    class_2300(char type) { this.type = type; this.name = null; }
    private class_2300(String name) { this.type = 0; this.name = name; }

    static class_2300 named(String name) { return new class_2300(name); }
    void filter(Predicate<class_3222> f) { filters.add(f); }

    /** The matching players (the only entities a player selector yields). */
    public List<class_3222> method_9813(class_2168 src) throws CommandSyntaxException {
        List<class_3222> all = new ArrayList<>(src.method_9211().method_3760().method_14571());
        if (type == 0) {
            // A plain argument only ever matches a player name here; the game also accepts an
            // entity UUID in this place.
            all.removeIf(p -> !p.method_7334().name().equalsIgnoreCase(name));
            return all.isEmpty() ? all : all.subList(0, 1);
        }
        if (type == 's') all.removeIf(p -> p != src.method_9228());
        for (Predicate<class_3222> f : filters) all.removeIf(f.negate());
        int n = limit;
        if (type == 'p') {
            class_243 o = src.method_9222();
            all.sort(Comparator.comparingDouble(p -> sq(p.method_23317() - o.field_1352)
                    + sq(p.method_23318() - o.field_1351) + sq(p.method_23321() - o.field_1350)));
            n = Math.min(n, 1);
        } else if (type == 'r') {
            Collections.shuffle(all);
            n = Math.min(n, 1);
        }
        return all.size() > n ? new ArrayList<>(all.subList(0, n)) : all;
    }

    private static double sq(double d) { return d * d; }
}
