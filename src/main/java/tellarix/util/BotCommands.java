package tellarix.util;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

/**
 * A bot's inputs, by bot name: movement and sprint stay as set until changed (the player moves by
 * them every tick); jump and attack act at once. Unknown names are ignored.
 */
public final class BotCommands {
    private BotCommands() {}

    /**
     * Null when no player of that name is online; every command below then does nothing.
     */
    private static class_3222 bot(MinecraftServer server, String botName) {
        return server.method_3760().method_14566(botName);
    }

    /** Forward (+1 forward, -1 back) and strafe (+1 left, -1 right) input, along the bot's yaw. */
    public static void setMovement(MinecraftServer server, String botName, float forward, float strafe) {
        class_3222 p = bot(server, botName);
        if (p == null) return;
        p.forwardInput = forward;
        p.strafeInput = strafe;
    }

    /** No movement input and no held jump. */
    public static void stopMoving(MinecraftServer server, String botName) {
        class_3222 p = bot(server, botName);
        if (p == null) return;
        p.forwardInput = 0f;
        p.strafeInput = 0f;
        p.method_6100(false);
    }

    public static void moveForward(MinecraftServer server, String botName) { setMovement(server, botName, 1f, 0f); }
    public static void moveBackward(MinecraftServer server, String botName) { setMovement(server, botName, -1f, 0f); }
    public static void moveLeft(MinecraftServer server, String botName) { setMovement(server, botName, 0f, 1f); }
    public static void moveRight(MinecraftServer server, String botName) { setMovement(server, botName, 0f, -1f); }

    public static void setSprinting(MinecraftServer server, String botName, boolean sprint) {
        class_3222 p = bot(server, botName);
        if (p != null) p.method_5728(sprint);
    }

    /** Jumps now, in this tick, if the bot stands on the ground. */
    public static void jumpOnce(MinecraftServer server, String botName) {
        class_3222 p = bot(server, botName);
        if (p != null) p.standinJump();
    }

    /** A left click: attacks the first living entity the bot's aim meets within its reach, and swings. */
    public static void attackOnce(MinecraftServer server, String botName) {
        class_3222 p = bot(server, botName);
        if (p == null) return;
        class_1297 target = aimed(p, p.method_45325(class_5134.field_47759));
        if (target != null) p.method_7324(target);
        else p.method_7350(); // a swing at the air still resets the attack charge
        // Runs for a hit and for a miss alike.
        p.method_6104(class_1268.field_5808);
    }

    /** Walks the look ray from the eyes in small steps, stopping at a solid block. */
    private static class_1297 aimed(class_3222 p, double reach) {
        class_1937 world = p.method_51469();
        class_243 eye = p.method_33571(), look = p.method_5720();
        // Steps of 0.05 blocks, so any entity box wider than a step meets at least one sample
        // point along the ray.
        for (double t = 0; t <= reach; t += 0.05) {
            class_243 at = eye.method_1031(look.field_1352 * t, look.field_1351 * t, look.field_1350 * t);
            class_2338 pos = class_2338.method_49638(at);
            // The test uses the whole block cell, not the exact sample point, so a partly filled
            // cell blocks the ray anywhere inside it.
            if (!world.method_8320(pos).method_26220(world, pos).method_1110()) return null;
            // A zero-size box at the sample point: the first other entity in the list whose box
            // holds that point and passes method_5805 is returned.
            for (class_1297 e : world.method_8390(class_1297.class, new class_238(at, at), e -> e != p && e.method_5805())) {
                return e;
            }
        }
        return null;
    }
}
