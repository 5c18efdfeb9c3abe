package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/** Stand-in for the game's data component types: only what this mod calls, plus the ones the stand-in reads. */
public class class_9334 {
    /** A component type: its id and its NBT form (the stack codec converts NBT to and from any ops). */
    public static final class Type<T> {
        final String id;
        final Function<T, class_2520> write;
        final Function<class_2520, T> read;

        Type(String id, Function<T, class_2520> write, Function<class_2520, T> read) { this.id = id; this.write = write; this.read = read; }

        @Override public String toString() { return id; }
    }

    static final Map<String, Type<?>> BY_ID = new ConcurrentHashMap<>();

    private static <T> Type<T> type(String path, Function<T, class_2520> write, Function<class_2520, T> read) {
        Type<T> t = new Type<>("minecraft:" + path, write, read);
        BY_ID.put(t.id, t);
        return t;
    }

    private static class_2520 bool(Boolean b) { return new class_2520.Num((byte) 1, (byte) (b ? 1 : 0)); }
    private static Boolean bool(class_2520 t) { return ((class_2520.Num) t).value().intValue() != 0; }

    public static final Type<class_2561> field_49631 = type("custom_name", class_9290::textToNbt, class_9290::textFromNbt);
    public static final Type<class_9290> field_49632 = type("lore", class_9290::toNbt, class_9290::fromNbt);
    public static final Type<class_9279> field_49628 = type("custom_data", d -> d.method_57461(), t -> class_9279.method_57456((class_2487) t));
    public static final Type<class_9304> field_49633 = type("enchantments", class_9304::toNbt, class_9304::fromNbt);
    public static final Type<Boolean> field_49641 = type("enchantment_glint_override", class_9334::bool, class_9334::bool);
    public static final Type<class_1844> field_49651 = type("potion_contents", class_1844::toNbt, class_1844::fromNbt);
    public static final Type<class_4174> field_50075 = type("food", class_4174::toNbt, class_4174::fromNbt);
    public static final Type<class_9296> field_49617 = type("profile", class_9296::toNbt, class_9296::fromNbt);
    public static final Type<class_9288> field_49622 = type("container", class_9288::toNbt, class_9288::fromNbt);
    /** Item defaults only; not written by the codec. */
    public static final Type<class_9285> field_49636 = type("attribute_modifiers", null, null);
    /** Lets sprinting/hopping go on while the item is in use (id chosen by the stand-in; no item has it by default). */
    public static final Type<Boolean> field_63632 = type("sprint_while_using", class_9334::bool, class_9334::bool);
    // Stand-in names (the mod never names these types).
    public static final Type<Integer> DAMAGE = type("damage", i -> new class_2520.Num((byte) 3, i), t -> ((class_2520.Num) t).value().intValue());
    public static final Type<List<class_1799>> CHARGED_PROJECTILES = type("charged_projectiles", l -> {
        class_2499 out = new class_2499();
        l.forEach(s -> out.add(class_1799.write(s)));
        return out;
    }, t -> {
        List<class_1799> l = new ArrayList<>();
        for (class_2520 e : (class_2499) t) l.add(class_1799.read(e));
        return List.copyOf(l);
    });

    /** The type with this id; ids the stand-in does not model (trim, ...) are kept as their NBT value. */
    static Type<?> byId(String id) {
        String full = class_2960.method_60654(id).toString();
        return BY_ID.computeIfAbsent(full, k -> new Type<class_2520>(k, class_2499::copyOf, class_2499::copyOf));
    }
}
