package net.minecraft;

import java.util.List;

/** Stand-in for the game's attribute modifiers component: only what this mod calls (items' default attack damage and armour). */
public final class class_9285 {
    /** One modifier: adds amount to the attribute while the item is in that slot. */
    public record Entry(class_5134 attribute, double amount, class_1304 slot) {}

    private final List<Entry> entries;

    public class_9285(List<Entry> entries) { this.entries = List.copyOf(entries); }

    /** The attribute's value for an item in that slot: base plus the matching modifiers. */
    public double method_57481(class_5134 attribute, double base, class_1304 slot) {
        double v = base;
        // Adds only; the game's modifiers can also multiply.
        for (Entry e : entries) if (e.attribute == attribute && e.slot == slot) v += e.amount;
        return v;
    }

    @Override public boolean equals(Object o) { return o instanceof class_9285 m && m.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }
}
