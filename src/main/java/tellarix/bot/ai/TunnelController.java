package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Digs through a wall between the bot and its target. When the bot has made no headway toward the target for a while
 * and a wall it cannot step up stands right ahead (on the main axis toward the target), it digs a two-high tunnel with
 * a pickaxe, head block first, and walks in, a block at a time, until the way ahead is open. Obsidian and a block
 * with lava or water behind it are left alone.
 */
public final class TunnelController {

    private static final int STUCK_TICKS = 40;
    private static final double MIN_DIST = 3.0;
    private static final double MAX_DIST = 32.0;
    private static final int DIG_TICKS = 6;
    private static final int STEP_TICKS = 15;
    private static final int MAX_BLOCKS = 16;
    private static final int COOLDOWN = 100;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private double bestDist = Double.MAX_VALUE;
    private int stuckTicks = 0;
    private int cooldown = 0;
    private boolean active = false;
    /** The tunnel's direction: a unit step along x or z. */
    private int stepX, stepZ;
    private int digTicks = 0, stepTicks = 0, dug = 0;
    private class_2338 walkFrom = null;

    public TunnelController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public void reset() {
        if (active) BotCommands.stopMoving(server, botName);
        active = false;
        bestDist = Double.MAX_VALUE;
        stuckTicks = 0;
    }

    /** True while tunnelling drives the bot this tick. */
    public boolean tick(class_1309 target, double dist) {
        // The cooldown runs down every tick, even with no target.
        if (cooldown > 0) cooldown--;
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        int pick = ItemIds.find(bot, p -> p.endsWith("_pickaxe"));
        if (!active) {
            // Only a gain of more than half a block resets the stuck count; creeping closer still
            // counts as stuck.
            if (dist < bestDist - 0.5) { bestDist = dist; stuckTicks = 0; }
            else stuckTicks++;
            // Needs 40 stuck ticks, the target 3 to 32 blocks away, the bot on the ground and a
            // pickaxe somewhere in the inventory.
            if (cooldown > 0 || stuckTicks < STUCK_TICKS || dist < MIN_DIST || dist > MAX_DIST
                    || !bot.method_24828() || pick < 0) return false;
            double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
            // The step follows the larger of the two offsets, with ties going to x. Example: dx 5
            // and dz -7 give a step of -1 along z.
            stepX = Math.abs(dx) >= Math.abs(dz) ? (int) Math.signum(dx) : 0;
            stepZ = stepX == 0 ? (int) Math.signum(dz) : 0;
            // Nothing to dig straight ahead means something else holds the bot up, so tunnelling
            // does not start.
            if (nextBlock() == null) return false;
            active = true;
            dug = 0;
            digTicks = 0;
            stepTicks = 0;
        }
        class_2338 next = nextBlock();
        if (next != null) {
            // Stops at obsidian, liquid behind, a lost pickaxe or 16 blocks dug, and starts the
            // cooldown.
            if (!diggable(next) || pick < 0 || dug >= MAX_BLOCKS) {
                finish();
                return false;
            }
            dig(next, pick);
            return true;
        }
        // Open ahead: walk into the dug cell. Once the bot is in it and the way on is open, the wall is through.
        if (!bot.method_24515().equals(walkFrom) || ++stepTicks > STEP_TICKS) {
            finish();
            return false;
        }
        // Yaw from the step: +z gives 0, +x gives -90, -x gives 90 and -z gives 180 degrees.
        bot.method_36456((float) Math.toDegrees(Math.atan2(-stepX, stepZ)));
        bot.field_6241 = bot.method_36454();
        bot.method_36457(0f);
        BotCommands.moveForward(server, botName);
        return true;
    }

    /** The block to dig next in the cell ahead (head height first), or null when the bot can walk or step up there. */
    private class_2338 nextBlock() {
        class_1937 w = bot.method_51469();
        class_2338 ahead = bot.method_24515().method_10069(stepX, 0, stepZ);
        if (solid(w, ahead.method_10084())) return ahead.method_10084();
        // Only the feet block: a step up, unless there is no room to jump onto it.
        if (solid(w, ahead) && (solid(w, ahead.method_10086(2)) || solid(w, bot.method_24515().method_10086(2)))) return ahead;
        return null;
    }

    private void dig(class_2338 pos, int pick) {
        class_1661 inv = bot.method_31548();
        // moveToHotbarSafe may move the pickaxe, so the slot it returns is the one selected.
        inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, pick);
        BotCommands.stopMoving(server, botName);
        TechniqueGear.face(bot, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5);
        bot.method_6104(class_1268.field_5808);
        // The block breaks on the sixth call whatever its hardness; the earlier calls only swing.
        if (++digTicks < DIG_TICKS) return;
        bot.method_51469().method_8651(pos, true, bot);
        digTicks = 0;
        // The walk timer restarts at each break.
        stepTicks = 0;
        walkFrom = bot.method_24515();
        dug++;
    }

    private boolean diggable(class_2338 pos) {
        class_1937 w = bot.method_51469();
        // Behind means one cell further along the tunnel, at the same height as the block.
        class_2680 behind = w.method_8320(pos.method_10069(stepX, 0, stepZ));
        return !w.method_8320(pos).method_27852(class_2246.field_10540)
                && !behind.method_27852(class_2246.field_10164) && !behind.method_27852(class_2246.field_10382);
    }

    private void finish() {
        BotCommands.stopMoving(server, botName);
        active = false;
        bestDist = Double.MAX_VALUE;
        stuckTicks = 0;
        cooldown = COOLDOWN;
    }

    private static boolean solid(class_1937 w, class_2338 p) {
        return !w.method_8320(p).method_26220(w, p).method_1110();
    }
}
