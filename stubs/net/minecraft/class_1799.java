package net.minecraft;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/** Stand-in for the game's item stack: only what this mod calls. Components set on the stack override the item's. */
public class class_1799 {
    /** The empty stack; shared, so it ignores changes. */
    public static final class_1799 field_8037 = new class_1799(null, 0);

    /** Codec: {id, count, components: {component id: value}}; only components set on the stack are written. */
    public static final Codec<class_1799> field_24671 = new Codec<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1799 stack) {
            if (stack.method_7960()) return DataResult.error(() -> "Empty stack");
            try { return DataResult.success(class_2509.field_11560.convertTo(ops, write(stack))); }
            catch (RuntimeException e) { return DataResult.error(() -> "Cannot encode " + stack + ": " + e.getMessage()); }
        }

        @Override public <T> DataResult<class_1799> parse(DynamicOps<T> ops, T input) {
            try { return DataResult.success(read(ops.convertTo(class_2509.field_11560, input))); }
            catch (RuntimeException e) { return DataResult.error(() -> "Cannot decode item stack: " + e.getMessage()); }
        }
    };

    private final class_1792 item;
    int count;
    private final Map<class_9334.Type<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7934(int n) { if (this != field_8037) count -= n; }
    public void method_7933(int n) { if (this != field_8037) count += n; }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    public boolean method_31573(class_6862<class_1792> tag) { return method_7909().tags.contains(tag); }

    public class_1799 method_7972() { return method_46651(count); }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    /** A component's value: the stack's own, else the item's default, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9334.Type<? extends T> type) {
        return (T) (components.containsKey(type) ? components.get(type) : method_7909().components.get(type));
    }

    public boolean method_57826(class_9334.Type<?> type) { return method_58694(type) != null; }

    /** Sets a component on this stack (null removes it); returns the previous stack value. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9334.Type<T> type, T value) {
        if (this == field_8037) return null;
        // Removing drops only the stack's own value, so the item's default shows again; in the
        // game, removal hides the default too.
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** Enchants the stack: adds the enchantment at that level (keeping a higher level it already has). */
    public void method_7978(class_6880<class_1887> enchantment, int level) {
        class_9304 old = method_58694(class_9334.field_49633);
        Map<class_6880<class_1887>, Integer> levels = new LinkedHashMap<>();
        if (old != null) for (class_6880<class_1887> e : old.method_57534()) levels.put(e, old.method_57536(e));
        // Unlike the game, levels are not capped at 255, and levels of 0 or below are still
        // stored.
        levels.merge(enchantment, level, Math::max);
        method_57379(class_9334.field_49633, new class_9304(levels));
    }

    public class_2561 method_7964() {
        class_2561 name = method_58694(class_9334.field_49631);
        return name != null ? name : class_2561.method_43470(method_7909().displayName());
    }

    public class_1269 method_7913(class_1937 world, class_1657 user, class_1268 hand) { return method_7909().method_7836(world, user, hand); }

    public class_1799 method_7910(class_1937 world, class_1309 user) { return method_7909().finishUsing(this, world, user); }

    /** True when one more use would break it (damageable and at its last point of durability). */
    public boolean method_63692() {
        Integer damage = method_58694(class_9334.DAMAGE);
        return item != null && item.maxDamage > 0 && damage != null && damage >= item.maxDamage - 1;
    }

    /** Same item, count and components (text compares by its string). */
    public static boolean method_7973(class_1799 a, class_1799 b) {
        if (a.method_7960() || b.method_7960()) return a.method_7960() && b.method_7960();
        if (a.item != b.item || a.count != b.count || !a.components.keySet().equals(b.components.keySet())) return false;
        for (var e : a.components.entrySet()) {
            Object x = e.getValue(), y = b.components.get(e.getKey());
            if (x instanceof class_2561 t && y instanceof class_2561 u ? !t.getString().equals(u.getString()) : !Objects.equals(x, y)) return false;
        }
        return true;
    }

    /** Stand-in: same item and components (counts may differ), so the two can share a stack. */
    static boolean canStack(class_1799 a, class_1799 b) { return method_7973(a.method_46651(1), b.method_46651(1)); }

    /** NBT form of a non-empty stack. */
    @SuppressWarnings("unchecked")
    static class_2487 write(class_1799 stack) {
        class_2487 c = new class_2487();
        c.method_10582("id", String.valueOf(class_2378.of(class_7924.field_41197).method_10221(stack.item)));
        c.method_10569("count", stack.count);
        class_2487 comps = new class_2487();
        stack.components.forEach((t, v) -> {
            class_9334.Type<Object> type = (class_9334.Type<Object>) t;
            if (type.write != null) comps.method_10566(type.id, type.write.apply(v));
        });
        if (!comps.method_10541().isEmpty()) c.method_10566("components", comps);
        return c;
    }

    /** Stack from its NBT form; throws on anything it cannot read. */
    @SuppressWarnings("unchecked")
    static class_1799 read(class_2520 tag) {
        if (!(tag instanceof class_2487 c) || !(c.method_10580("id") instanceof class_2520.Str id)) throw new IllegalArgumentException("No item id");
        class_1792 item = class_5455.INSTANCE.method_30530(class_7924.field_41197).method_63535(class_2960.method_60654(id.value()));
        if (item == null || item == class_1802.field_8162) throw new IllegalArgumentException("Unknown item " + id.value());
        int count = c.method_68083("count", 1);
        if (count <= 0 || count > 99) throw new IllegalArgumentException("Bad count " + count);
        class_1799 stack = new class_1799(item, count);
        class_2487 comps = c.method_68568("components");
        for (String key : comps.method_10541()) {
            class_9334.Type<Object> type = (class_9334.Type<Object>) class_9334.byId(key);
            if (type.read != null) stack.components.put(type, type.read.apply(comps.method_10580(key)));
        }
        return stack;
    }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
