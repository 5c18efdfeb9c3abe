package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.Collection;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's command source: who runs a command, where, and with which permission level. */
public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType NOT_PLAYER =
            new SimpleCommandExceptionType(class_2561.method_43470("A player is required to run this command here"));

    public final class_2165 field_9819;
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 pos;
    private final class_241 rot;
    private final class_1297 entity;
    private final int level;

    public class_2168(class_2165 output, class_243 pos, class_241 rot, class_3218 world, int level,
                      MinecraftServer server, class_1297 entity) {
        this.field_9819 = output;
        this.pos = pos;
        this.rot = rot;
        this.world = world;
        this.level = level;
        this.server = server;
        this.entity = entity;
    }

    /** A player's own source: at the player, feedback sent to the player, the level the player list gives it. */
    public static class_2168 standinOf(class_3222 p) {
        MinecraftServer s = p.field_13995;
        return new class_2168(p::method_64398, new class_243(p.method_23317(), p.method_23318(), p.method_23321()),
                new class_241(p.method_36455(), p.method_36454()), p.method_51469(),
                s.method_3760().standinLevel(p.method_5667()), s, p);
    }

    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public class_243 method_9222() { return pos; }
    public class_241 method_9210() { return rot; }
    public class_1297 method_9228() { return entity; }
    public class_3222 method_44023() { return entity instanceof class_3222 p ? p : null; }
    public int standinLevel() { return level; }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 p) return p;
        throw NOT_PLAYER.create();
    }

    /** Success feedback. */
    public void method_9226(Supplier<class_2561> message, boolean broadcastToOps) {
        // broadcastToOps is ignored and the text always goes to this source's output; the game's
        // command source also relays the feedback to other online operators when broadcastToOps is
        // true.
        field_9819.standinSend(message.get());
    }

    /** Error feedback. */
    public void method_9213(class_2561 message) { field_9819.standinSend(message); }

    @Override
    public Collection<String> method_9262() {
        return server.method_3760().method_14571().stream().map(p -> p.method_7334().name()).toList();
    }
}
