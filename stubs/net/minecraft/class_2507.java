package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/** Stand-in for the game's NBT binary I/O: the standard big-endian named-tag format, uncompressed. */
public class class_2507 {
    /** Writes the compound as the root tag (type byte, empty name, payload). */
    public static void method_10631(class_2487 root, DataOutput out) throws IOException {
        out.writeByte(10);
        out.writeUTF("");
        write(root, out);
    }

    /** Reads one root tag (its name is skipped). */
    public static class_2520 method_10626(DataInput in, class_2505 limit) throws IOException {
        byte type = in.readByte();
        if (type == 0) throw new IOException("Root tag is an end tag");
        // Charges the root name's characters plus 3, and each later read charges the encoded bytes
        // it consumes (4 for an int); the game's size tracker charges estimated in-memory sizes
        // instead, so data near the limit can pass here and fail in the game.
        limit.add(in.readUTF().length() + 3);
        return read(type, in, limit, 0);
    }

    private static void write(class_2520 tag, DataOutput out) throws IOException {
        if (tag instanceof class_2487 c) {
            for (var e : c.entries.entrySet()) {
                out.writeByte(e.getValue().typeId());
                out.writeUTF(e.getKey());
                write(e.getValue(), out);
            }
            out.writeByte(0);
        } else if (tag instanceof class_2499 l) {
            out.writeByte(l.isEmpty() ? 0 : l.get(0).typeId());
            out.writeInt(l.size());
            for (class_2520 t : l) write(t, out);
        } else if (tag instanceof class_2520.Str s) {
            out.writeUTF(s.value());
        } else if (tag instanceof class_2520.Arr a) {
            out.writeInt(a.values().length);
            for (long v : a.values()) {
                if (a.typeId() == 7) out.writeByte((int) v); else if (a.typeId() == 11) out.writeInt((int) v); else out.writeLong(v);
            }
        } else if (tag instanceof class_2520.Num n) {
            switch (n.typeId()) {
                case 1 -> out.writeByte(n.value().byteValue());
                case 2 -> out.writeShort(n.value().shortValue());
                case 3 -> out.writeInt(n.value().intValue());
                case 4 -> out.writeLong(n.value().longValue());
                case 5 -> out.writeFloat(n.value().floatValue());
                default -> out.writeDouble(n.value().doubleValue());
            }
        }
    }

    private static class_2520 read(byte type, DataInput in, class_2505 limit, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tag is nested too deeply");
        switch (type) {
            case 1: limit.add(1); return new class_2520.Num(type, in.readByte());
            case 2: limit.add(2); return new class_2520.Num(type, in.readShort());
            case 3: limit.add(4); return new class_2520.Num(type, in.readInt());
            case 4: limit.add(8); return new class_2520.Num(type, in.readLong());
            case 5: limit.add(4); return new class_2520.Num(type, in.readFloat());
            case 6: limit.add(8); return new class_2520.Num(type, in.readDouble());
            case 8: { String s = in.readUTF(); limit.add(2 + s.length()); return new class_2520.Str(s); }
            case 7: case 11: case 12: {
                int n = in.readInt();
                limit.add(4 + (long) n * (type == 7 ? 1 : type == 11 ? 4 : 8));
                long[] v = new long[n];
                for (int i = 0; i < n; i++) v[i] = type == 7 ? in.readByte() : type == 11 ? in.readInt() : in.readLong();
                return new class_2520.Arr(type, v);
            }
            case 9: {
                byte et = in.readByte();
                int n = in.readInt();
                limit.add(5);
                if (et == 0 && n > 0) throw new IOException("List of end tags");
                class_2499 l = new class_2499();
                for (int i = 0; i < n; i++) l.add(read(et, in, limit, depth + 1));
                return l;
            }
            case 10: {
                class_2487 c = new class_2487();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    limit.add(3 + key.length());
                    c.method_10566(key, read(t, in, limit, depth + 1));
                }
                limit.add(1);
                return c;
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}
