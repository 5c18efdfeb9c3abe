package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the game's block state: only what this mod calls. */
public class class_2680 {
    private static final Shape EMPTY = new Shape(true), FULL = new Shape(false);

    private final class_2248 block;
    private final Map<class_2741.Prop<?>, Object> props;

    class_2680(class_2248 block, Map<class_2741.Prop<?>, Object> props) {
        this.block = block;
        this.props = Map.copyOf(props);
    }

    public class_2248 method_26204() { return block; }
    public boolean method_27852(class_2248 b) { return block == b; }
    public boolean method_26215() { return block == class_2246.field_10124; }
    public boolean method_26164(class_6862<class_2248> tag) { return block.tags.contains(tag); }

    /** Collision shape: full for solid blocks, empty otherwise. */
    public Shape method_26220(class_1937 world, class_2338 pos) { return block.solid ? FULL : EMPTY; }
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return block.solid; }

    public boolean method_28498(class_2741.Prop<?> p) { return props.containsKey(p); }

    /** The property's value, or null when this state has no such property. */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2741.Prop<T> p) { return (T) props.get(p); }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2741.Prop<T> p, V value) {
        if (!props.containsKey(p)) throw new IllegalArgumentException("Block " + block + " has no property " + p);
        Map<class_2741.Prop<?>, Object> m = new LinkedHashMap<>(props);
        m.put(p, value);
        return new class_2680(block, m);
    }

    /** Use by hand: a button is pressed (powered), a door opens or shuts, a charged anchor blows up. */
    public void method_55781(class_1937 world, class_1657 player, class_3965 hit) {
        class_2338 pos = hit.blockPos;
        // A button stays powered in this stub, while the game's button turns itself off again
        // after a short delay.
        if (props.containsKey(class_2741.field_12484)) world.method_8652(pos, method_11657(class_2741.field_12484, true), 3);
        else if (props.containsKey(class_2323.field_10945))
            world.method_8652(pos, method_11657(class_2323.field_10945, !(Boolean) props.get(class_2323.field_10945)), 10);
        else if (props.containsKey(class_2741.standinCharges) && (Integer) props.get(class_2741.standinCharges) > 0
                && world.method_27983() != class_1937.field_25180) {
            // a charged anchor blows up outside the Nether
            world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
            world.standinExplode(player, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 5f);
        }
    }

    @Override public boolean equals(Object o) { return o instanceof class_2680 s && s.block == block && s.props.equals(props); }
    @Override public int hashCode() { return block.hashCode() * 31 + props.hashCode(); }
    @Override public String toString() { return block + (props.isEmpty() ? "" : props.toString()); }

    /** A collision shape; only its emptiness is asked. */
    public record Shape(boolean method_1110) { }
}
