package net.minecraft;

/** Stand-in for the game's block property constants: only what this mod calls. */
public class class_2741 {
    public static final Prop<Boolean> field_12484 = new Prop<>("powered");
    public static final Prop<class_2350.class_2351> field_12529 = new Prop<>("axis");
    /** Stand-in: a respawn anchor's glowstone charges (0-4). */
    public static final Prop<Integer> standinCharges = new Prop<>("charges");

    /** A block-state property (compared by identity). */
    public static final class Prop<T extends Comparable<T>> {
        private final String name;

        Prop(String name) { this.name = name; }

        @Override public String toString() { return name; }
    }
}
