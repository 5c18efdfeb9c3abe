package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.WebDetect;

/**
 * Gets the bot out of a cobweb it is caught in (setting webEscape). After the difficulty's web
 * escape delay it either breaks the web by hitting it (setting hitWeb; a sword in the hotbar is
 * taken out for it, and breaks the web in {@link #BREAK_TICKS_SWORD} ticks instead of
 * {@link #BREAK_TICKS_HAND}), or walks and jumps out towards a free neighbouring cell.
 */
public final class CobwebEscapeController {

    private static final int BREAK_TICKS_SWORD = 4;
    private static final int BREAK_TICKS_HAND = 20;

    private final class_3222 bot;
    private final String botName;

    /** Ticks left before escaping; -1 while not caught. */
    private int delay = -1;
    private class_2338 breaking = null;
    private int breakTicks = 0;
    private int prevSlot = -1;
    private boolean walking = false;

    public CobwebEscapeController(class_3222 bot) {
        this.bot = bot;
        this.botName = bot.method_5477().getString();
    }

    /** True while escaping (the caller skips its own movement this tick). */
    public boolean tick() {
        EffectiveSettings es = new EffectiveSettings(botName);
        if (!es.webEscape() || !WebDetect.touchingWeb(bot)) {
            stop();
            return false;
        }
        // Seconds to ticks: 0.75 s gives 15. A negative delay becomes 0.
        if (delay < 0) delay = Math.max(0, (int) Math.round(es.difficultyParams().webEscapeDelaySeconds * 20.0));
        if (delay > 0) {
            delay--;
            // False while waiting, so the caller keeps moving the bot.
            return false;
        }
        return es.hitWeb() ? tickBreak() : tickWalkOut();
    }

    private boolean tickBreak() {
        class_2338 web = webCell();
        if (web == null) return false;
        MinecraftServer server = bot.method_51469().method_8503();
        BotCommands.stopMoving(server, botName);
        class_1661 inv = bot.method_31548();
        // A new web restarts the count. prevSlot is kept from the first web, so stop restores the
        // slot held before the catch.
        if (!web.equals(breaking)) {
            breaking = web;
            breakTicks = 0;
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_31573(class_3489.field_42611)) {
                    if (prevSlot < 0) prevSlot = inv.field_7545;
                    inv.field_7545 = i;
                    break;
                }
            }
        }
        face(class_243.method_24953(web), false);
        bot.method_6104(class_1268.field_5808);
        // Checked each tick, so switching away from a sword brings back the slower
        // BREAK_TICKS_HAND.
        int need = bot.method_6047().method_31573(class_3489.field_42611) ? BREAK_TICKS_SWORD : BREAK_TICKS_HAND;
        if (++breakTicks >= need) {
            // The web is removed without drops once enough swing ticks have passed.
            bot.method_51469().method_8651(web, false, bot);
            breaking = null;
        }
        return true;
    }

    private boolean tickWalkOut() {
        class_1937 world = bot.method_51469();
        class_2338 feet = bot.method_24515();
        // North, south, east, west: the first side with room at both feet and head wins.
        for (class_2338 side : new class_2338[]{ feet.method_10095(), feet.method_10072(), feet.method_10078(), feet.method_10067() }) {
            if (!free(world, side) || !free(world, side.method_10084())) continue;
            MinecraftServer server = world.method_8503();
            face(class_243.method_24953(side), true);
            BotCommands.moveForward(server, botName);
            BotCommands.jumpOnce(server, botName);
            // Marks that movement must be stopped, since the inputs keep going on their own.
            walking = true;
            return true;
        }
        // No free side: the caller moves the bot itself.
        return false;
    }

    /** Empty of blocks and of cobweb. */
    private static boolean free(class_1937 world, class_2338 p) {
        // A web has no collision shape, so it is excluded separately.
        return world.method_8320(p).method_26220(world, p).method_1110()
                && !world.method_8320(p).method_27852(class_2246.field_10343);
    }

    /** The web cell the bot is in: at its feet, else at its head. */
    private class_2338 webCell() {
        class_1937 world = bot.method_51469();
        class_2338 feet = bot.method_24515();
        if (world.method_8320(feet).method_27852(class_2246.field_10343)) return feet;
        // The head cell is taken at eye height.
        class_2338 head = class_2338.method_49637(bot.method_23317(), bot.method_23320(), bot.method_23321());
        return world.method_8320(head).method_27852(class_2246.field_10343) ? head : null;
    }

    private void face(class_243 at, boolean level) {
        class_243 eye = bot.method_33571();
        double dx = at.field_1352 - eye.field_1352, dy = at.field_1351 - eye.field_1351, dz = at.field_1350 - eye.field_1350;
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Pitch 0 when walking out, so the jump carries forward. Otherwise it aims at the web's
        // centre.
        bot.method_36457(level ? 0f : (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        bot.field_6241 = bot.method_36454();
    }

    /** Restores the slot a sword was taken out of, and halts a walk out (inputs latch). */
    private void stop() {
        // stop runs on every tick the bot is not caught. Movement is halted only if a walk out was
        // started.
        if (walking) BotCommands.stopMoving(bot.method_51469().method_8503(), botName);
        walking = false;
        if (prevSlot >= 0) bot.method_31548().field_7545 = prevSlot;
        prevSlot = -1;
        delay = -1;
        breaking = null;
        breakTicks = 0;
    }
}
