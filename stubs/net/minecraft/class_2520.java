package net.minecraft;

import java.util.Arrays;

/** Stand-in for the game's NBT tag: only what this mod calls. */
public interface class_2520 {
    /** The binary type id (1 byte .. 12 long array). */
    byte typeId();

    /** Number tags: byte (1), short (2), int (3), long (4), float (5), double (6). */
    record Num(byte typeId, Number value) implements class_2520 {
        public static Num of(Number n) {
            if (n instanceof Byte) return new Num((byte) 1, n);
            if (n instanceof Short) return new Num((byte) 2, n);
            if (n instanceof Integer) return new Num((byte) 3, n);
            if (n instanceof Long) return new Num((byte) 4, n);
            if (n instanceof Float) return new Num((byte) 5, n);
            if (n instanceof Double) return new Num((byte) 6, n);
            double d = n.doubleValue(); // other Number kinds (parsed JSON): whole numbers become int or long
            if (d == Math.rint(d) && !n.toString().contains(".")) {
                long l = n.longValue();
                return l == (int) l ? new Num((byte) 3, (int) l) : new Num((byte) 4, l);
            }
            return new Num((byte) 6, d);
        }
    }

    /** String tag (8). */
    record Str(String value) implements class_2520 {
        public byte typeId() { return 8; }
    }

    /** Array tags: byte (7), int (11), long (12); values widened to long. */
    record Arr(byte typeId, long[] values) implements class_2520 {
        @Override public boolean equals(Object o) { return o instanceof Arr a && a.typeId == typeId && Arrays.equals(a.values, values); }
        @Override public int hashCode() { return Arrays.hashCode(values) * 31 + typeId; }
    }
}
