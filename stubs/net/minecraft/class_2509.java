package net.minecraft;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for the game's NBT dynamic ops: only what this mod calls. */
public class class_2509 implements DynamicOps<class_2520> {
    public static final class_2509 field_11560 = new class_2509();

    private class_2509() {}

    @Override public class_2520 createString(String value) { return new class_2520.Str(value); }
    /**
     * Picks the tag type from the number's class, so an Integer gives an int tag; the game's NBT
     * ops create a double tag here.
     */
    @Override public class_2520 createNumeric(Number value) { return class_2520.Num.of(value); }
    @Override public class_2520 createBoolean(boolean value) { return new class_2520.Num((byte) 1, (byte) (value ? 1 : 0)); }

    @Override public class_2520 createList(List<class_2520> values) {
        class_2499 l = new class_2499();
        l.addAll(values);
        return l;
    }

    @Override public class_2520 createMap(Map<String, class_2520> values) {
        class_2487 c = new class_2487();
        values.forEach(c::method_10566);
        return c;
    }

    @Override public DataResult<String> getStringValue(class_2520 in) {
        return in instanceof class_2520.Str s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + in);
    }

    @Override public DataResult<Number> getNumberValue(class_2520 in) {
        return in instanceof class_2520.Num n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + in);
    }

    @Override public DataResult<Boolean> getBooleanValue(class_2520 in) {
        return getNumberValue(in).map(n -> n.intValue() != 0);
    }

    @Override public DataResult<List<class_2520>> getList(class_2520 in) {
        if (in instanceof class_2499 l) return DataResult.success(new ArrayList<>(l));
        if (in instanceof class_2520.Arr a) {
            List<class_2520> l = new ArrayList<>();
            for (long v : a.values()) l.add(a.typeId() == 7 ? new class_2520.Num((byte) 1, (byte) v)
                    : a.typeId() == 11 ? new class_2520.Num((byte) 3, (int) v) : new class_2520.Num((byte) 4, v));
            return DataResult.success(l);
        }
        return DataResult.error(() -> "Not a list: " + in);
    }

    @Override public DataResult<Map<String, class_2520>> getMap(class_2520 in) {
        return in instanceof class_2487 c ? DataResult.success(new LinkedHashMap<>(c.entries)) : DataResult.error(() -> "Not a compound: " + in);
    }
}
