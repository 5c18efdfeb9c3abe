package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.SwapEngine;

/**
 * Pearl catch: when the target gets away by teleporting (it moves more than 8 blocks in one tick, as a landing ender
 * pearl moves it), the bot throws its own pearl after it at once and waits to land there too. Needs the pearlCatch
 * technique and an ender pearl.
 */
public final class PearlCatchController {
    /**
     * A jump of more than this in one tick counts as a teleport. Only the step from the previous
     * tick is measured.
     */
    private static final double TELEPORT_DIST = 8.0;
    private static final double MAX_DIST = 40.0;
    /** The bot's own landing: it moves more than this in one tick. */
    private static final double LANDED_DIST = 3.0;
    /**
     * With no landing after 60 ticks the wait ends, so a pearl that never lands does not hold the
     * bot still for good.
     */
    private static final int FLIGHT_MAX_TICKS = 60;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private class_1309 seen;
    private class_243 seenPos;
    private int seenTick = -1;
    private class_243 botPos;
    private boolean active;
    private int ticks;

    public PearlCatchController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isExecuting() { return active; }

    public void reset() { active = false; }

    public boolean tick(class_1309 target, double dist) {
        // The target's position is compared with the one seen on the tick before only.
        int now = server.method_3780();
        // Only the same target, seen on exactly the previous tick, counts. A new target, or a gap
        // of ticks, would compare against a stale position.
        boolean teleported = target != null && target == seen && seenTick == now - 1
                && target.method_73189().method_1022(seenPos) > TELEPORT_DIST;
        // Stored before the early returns, so the next tick always compares with this one.
        seen = target;
        seenPos = target == null ? null : target.method_73189();
        seenTick = now;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (!active) {
            if (!teleported || dist > MAX_DIST || !new EffectiveSettings(botName).usePearlCatch() || !throwAt(target)) return false;
            active = true;
            ticks = 0;
            // The bot's own landing then shows as a jump of more than LANDED_DIST from one tick to
            // the next.
            botPos = bot.method_73189();
            return true;
        }
        class_243 pos = bot.method_73189();
        boolean landed = pos.method_1022(botPos) > LANDED_DIST;
        botPos = pos;
        if (landed || ++ticks > FLIGHT_MAX_TICKS) {
            reset();
            return false;
        }
        BotCommands.stopMoving(server, botName);
        return true;
    }

    /** Faces the target with the pearl aimed above its head (higher the farther it is) and throws. */
    private boolean throwAt(class_1309 target) {
        int slot = TechniqueGear.hotbar(bot, TechniqueGear.PEARL);
        if (slot < 0) return false;
        double h = TechniqueGear.flatDist(bot, target);
        // Aims at the top of the target, plus 0.6, plus 0.05 per block of flat distance. At 20
        // blocks that is 1.6 above its head.
        TechniqueGear.face(bot, target.method_23317(), target.method_23318() + target.method_17682() + 0.6 + 0.05 * h,
                target.method_23321());
        return SwapEngine.throwPearl(bot, slot);
    }
}
