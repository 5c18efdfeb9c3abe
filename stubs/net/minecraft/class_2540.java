package net.minecraft;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

/** Stand-in for the game's packet byte buffer: only what this mod calls. */
public class class_2540 {
    private final ByteBuf buf;

    public class_2540(ByteBuf buf) { this.buf = buf; }

    public class_2540 method_10814(String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        // Int length prefix, while the game writes a VarInt.
        buf.writeInt(b.length).writeBytes(b);
        return this;
    }

    /** Stand-in: a second reader over the same bytes (reading it leaves this one as it is). */
    public class_2540 standinCopy() { return new class_2540(buf.duplicate()); }

    public String method_19772() {
        byte[] b = new byte[buf.readInt()];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
