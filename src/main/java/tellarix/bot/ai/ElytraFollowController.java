package tellarix.bot.ai;

import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;

/**
 * Follows through the air. When the follow goal is far off or the leader is high above, the bot puts on its elytra
 * (the chest piece goes into the inventory), jumps, opens it and fires a rocket, then glides toward a point a little
 * above the goal, firing another rocket while it is slow or low. Near the goal it glides down and, once on the
 * ground, takes the elytra off again; walking covers the rest.
 */
public final class ElytraFollowController {

    /**
     * Horizontal distance only; height is judged by LEADER_ABOVE.
     */
    private static final double TAKEOFF_DIST = 16.0;
    /** The leader this much higher than the bot also makes it fly. */
    private static final double LEADER_ABOVE = 4.0;
    private static final double LAND_DIST = 6.0;
    private static final double CRUISE_ABOVE = 3.0;
    private static final double SLOW = 0.8;
    private static final int ROCKET_GAP = 20;
    private static final int TAKEOFF_TRIES = 10;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean flying = false;
    /** Inventory slot holding the chest piece the elytra replaced, or -1. */
    private int chestSwapSlot = -1;
    private int rocketWait = 0;
    private int takeoffTicks = 0;

    public ElytraFollowController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isFlying() { return flying; }

    /** True while flying (or taking off) drives the bot this tick; false leaves the walk to the caller. */
    public boolean tickFly(class_243 goal, double leaderY) {
        double dx = goal.field_1352 - bot.method_23317(), dz = goal.field_1350 - bot.method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        boolean far = flat > TAKEOFF_DIST || leaderY - bot.method_23318() > LEADER_ABOVE;
        if (!flying) {
            // Takes off only when far, with fireworks carried and the elytra put on.
            if (!far || !TechniqueGear.has(bot, s -> TechniqueGear.isFirework(bot, s)) || !putOnElytra()) return false;
            flying = true;
            takeoffTicks = 0;
        }
        // The rocket gap counts down every flying tick, on the ground too.
        if (rocketWait > 0) rocketWait--;
        if (bot.method_24828()) {
            // Landed near the goal: done. Still far: take off (again).
            if (!far || ++takeoffTicks > TAKEOFF_TRIES) {
                land();
                return false;
            }
            BotCommands.stopMoving(server, botName);
            BotCommands.jumpOnce(server, botName);
            return true;
        }
        // Airborne but not gliding, and standinStartGliding gives false: the tick ends here and
        // the next one tries again.
        if (!bot.method_6128() && !bot.standinStartGliding()) return true;
        // Gliding resets the count, so a later touchdown gets a fresh 10 tries.
        takeoffTicks = 0;
        boolean arriving = flat < LAND_DIST && leaderY - bot.method_23318() < LEADER_ABOVE;
        // Cruising aims 3 above the higher of goal and leader, e.g. goal y 64, leader y 70, aim y
        // 73.
        double aimY = arriving ? goal.field_1351 : Math.max(goal.field_1351, leaderY) + CRUISE_ABOVE;
        TechniqueGear.face(bot, goal.field_1352, aimY, goal.field_1350);
        // Coming in: nose down so the glide ends on the ground near the goal.
        if (arriving) bot.method_36457(Math.max(bot.method_36455(), 20f));
        class_243 v = bot.method_18798();
        double speed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1351 * v.field_1351 + v.field_1350 * v.field_1350);
        // A rocket fires only while cruising, at least 20 ticks after the last one, when speed is
        // under 0.8 blocks per tick or the bot is more than 2 below aimY.
        if (!arriving && rocketWait == 0 && (speed < SLOW || bot.method_23318() < aimY - 2)
                && TechniqueGear.use(bot, s -> TechniqueGear.isFirework(bot, s))) rocketWait = ROCKET_GAP;
        return true;
    }

    /** Stops flying at once: the chest piece goes back on (the glide ends with the elytra off). */
    public void land() {
        if (!flying) return;
        flying = false;
        // land() itself only swaps the stored chest piece back; with -1 there is nothing to swap.
        if (chestSwapSlot >= 0) TechniqueGear.swapChest(bot, chestSwapSlot);
        chestSwapSlot = -1;
    }

    private boolean putOnElytra() {
        chestSwapSlot = TechniqueGear.putOnElytra(bot);
        // -2 counts as failure; any other value is kept, -1 meaning no chest piece to put back.
        return chestSwapSlot != -2;
    }
}
