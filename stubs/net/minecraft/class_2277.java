package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** Stand-in for the game's vec3 command argument: three coordinates, each a number or {@code ~[offset]}. */
public class class_2277 implements ArgumentType<class_2277.Coords> {
    private static final SimpleCommandExceptionType INCOMPLETE =
            new SimpleCommandExceptionType(class_2561.method_43470("Incomplete (expected 3 coordinates)"));

    /** Parsed coordinates; a relative one is an offset from the source's position. */
    public record Coords(double[] v, boolean[] rel) {
        public class_243 resolve(class_2168 src) {
            class_243 p = src.method_9222();
            return new class_243(v[0] + (rel[0] ? p.field_1352 : 0), v[1] + (rel[1] ? p.field_1351 : 0),
                    v[2] + (rel[2] ? p.field_1350 : 0));
        }
    }

    public static class_2277 method_9737() { return new class_2277(); }

    public static class_243 method_9736(CommandContext<class_2168> ctx, String name) {
        return ctx.getArgument(name, Coords.class).resolve(ctx.getSource());
    }

    @Override
    public Coords parse(StringReader r) throws CommandSyntaxException {
        double[] v = new double[3];
        boolean[] rel = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!r.canRead() || r.peek() != ' ') throw INCOMPLETE.createWithContext(r);
                r.skip();
            }
            if (!r.canRead()) throw INCOMPLETE.createWithContext(r);
            if (r.peek() == '~') {
                rel[i] = true;
                r.skip();
                if (r.canRead() && r.peek() != ' ') v[i] = r.readDouble();
            } else {
                // A whole number is kept as written, and only ~ makes a coordinate relative; the
                // game's vec3 argument centres whole x and z values on the block by adding 0.5,
                // and also accepts ^ local coordinates, which fail to parse here.
                v[i] = r.readDouble();
            }
        }
        return new Coords(v, rel);
    }
}
