/*
 * Runs an idle bot through a repeating pick, pace and pause cycle. Each tick first checks the
 * bot's wanderWhenIdle setting. It then counts down a pause with slow look drift, steers toward
 * the current target, or picks a new target around the position captured at construction.
 * Arriving, finding a dangerous drop ahead or meeting a two-high wall each clear the target and
 * start a pause. Pacing and pausing share the pitch fields and the reroll timer, which reset()
 * zeroes.
 */
package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;
import tellarix.util.LedgeGuard;

/**
 * Idle paced wander (bot-only).
 *
 * - Picks a nearby ground spot within WANDER_RADIUS of spawn, paces to it
 *   (reusing BotCommands.setMovement), pauses for 40–100 ticks, repeats.
 * - Only does something when EffectiveSettings.wanderWhenIdle() is true.
 */
public final class WanderController {

    /**
     * Each horizontal offset is drawn from (-10, 10), so candidate spots fill a square around
     * spawnPos, not a circle.
     */
    private static final int WANDER_RADIUS = 10;
    private static final double ARRIVE_DIST = 1.5;
    private static final int SAFE_DROP = 4;
    private static final Random RNG = new Random();

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    /**
     * Captured once in the constructor, so every target is sampled around this point and not
     * around wherever the bot has walked.
     */
    private final class_243 spawnPos;

    private class_243 wanderTarget = null;
    private int pauseTicksLeft = 0;
    private float idleYawTarget = 0f;
    private float lookPitch = 0f, lookPitchTarget = 0f;
    private int driftReroll = 0;
    private int jumpCd = 0;

    public WanderController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
        this.spawnPos = bot.method_73189();
    }

    /**
     * Returns true if this tick was consumed (pacing, pausing or picking a target),
     * false if wandering is disabled and the bot controls are free for something else.
     */
    public boolean tick() {
        // Settings are read fresh every tick, so turning wanderWhenIdle off takes effect at once.
        // It drops the target and the pause but leaves the look state and jump cooldown as they
        // are.
        if (!new EffectiveSettings(botName).wanderWhenIdle()) {
            wanderTarget = null;
            pauseTicksLeft = 0;
            return false;
        }
        if (jumpCd > 0) jumpCd--;

        if (pauseTicksLeft > 0) {
            pauseTicksLeft--;
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            idleLookDrift();
            return true;
        }

        if (wanderTarget != null) {
            double dx = wanderTarget.field_1352 - bot.method_23317();
            double dz = wanderTarget.field_1350 - bot.method_23321();
            double dist = Math.sqrt(dx * dx + dz * dz);

            if (dist < ARRIVE_DIST) {
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                wanderTarget = null;
                // Gives 40 to 100 ticks inclusive, because nextInt(61) yields 0 to 60.
                pauseTicksLeft = 40 + RNG.nextInt(61);
                return true;
            }

            // Uses the full offset to the target as the direction. A risky drop abandons this
            // target for a shorter 20 to 39 tick pause rather than stepping off.
            if (LedgeGuard.wouldFallDangerously(bot, dx, dz, SAFE_DROP)) {
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                wanderTarget = null;
                pauseTicksLeft = 20 + RNG.nextInt(20);
                return true;
            }

            double nlen = dist > 1e-6 ? dist : 1.0;
            double fx = dx / nlen, fz = dz / nlen;

            class_2338 feetAhead = class_2338.method_49637(
                bot.method_23317() + fx * 0.6, bot.method_23318(), bot.method_23321() + fz * 0.6);
            boolean blockFeet = solidAt(feetAhead);
            boolean blockHead = solidAt(feetAhead.method_10084());
            // Solid blocks at both feet and head height give up the target with a 10 to 29 tick
            // pause. A single solid block with open space two up is jumped, at most once every 10
            // ticks and only while method_24828 is true.
            if (blockFeet && blockHead) {
                BotCommands.stopMoving(server, botName);
                bot.method_5728(false);
                wanderTarget = null;
                pauseTicksLeft = 10 + RNG.nextInt(20);
                return true;
            } else if (blockFeet && !solidAt(feetAhead.method_10086(2)) && bot.method_24828() && jumpCd <= 0) {
                BotCommands.jumpOnce(server, botName);
                jumpCd = 10;
            }

            // atan2(-dx, dz) gives the heading in degrees: a target straight along +z (dx 0, dz 5)
            // gives 0, and one along -x (dx -5, dz 0) gives 90.
            float bearing = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float yaw = BotMath.smoothYawToward(bot.method_36454(), bearing, 9.0f);
            advancePitchDrift(6.0);
            bot.method_36456(yaw);
            bot.field_6241 = yaw;
            bot.method_36457(lookPitch);
            idleYawTarget = yaw;

            // Forward input is dist / 3 clamped to 0.4 to 1.0. For example, dist 6 gives 1.0 and
            // dist 2.1 gives 0.7, and input never drops under 0.4 before the arrival ring.
            float fwd = (float) Math.max(0.4, Math.min(1.0, dist / 3.0));
            BotCommands.setMovement(server, botName, fwd, 0f);
            bot.method_5728(false);
            return true;
        }

        // A failed pick, with no standing spot found in 20 columns, waits 20 ticks before the next
        // scan.
        wanderTarget = pickWanderTarget();
        if (wanderTarget == null) pauseTicksLeft = 20;
        return true;
    }

    public void reset() {
        wanderTarget = null;
        pauseTicksLeft = 0;
        driftReroll = 0;
        jumpCd = 0;
        lookPitch = 0f;
        lookPitchTarget = 0f;
    }

    private void idleLookDrift() {
        if (driftReroll <= 0) {
            driftReroll = 30 + RNG.nextInt(40);
            idleYawTarget = bot.method_36454() + (float) ((RNG.nextDouble() * 2.0 - 1.0) * 35.0);
            lookPitchTarget = (float) ((RNG.nextDouble() * 2.0 - 1.0) * 8.0);
        }
        driftReroll--;
        float yaw = BotMath.smoothYawToward(bot.method_36454(), idleYawTarget, 3.0f);
        // Eases 5% of the remaining gap per tick; from 0 toward a target of 8, the first tick
        // moves pitch to 0.4.
        lookPitch += (lookPitchTarget - lookPitch) * 0.05f;
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        bot.method_36457(lookPitch);
    }

    /**
     * Shares driftReroll with the idle drift, so switching between pacing and pausing keeps the
     * same reroll timer. Pacing keeps the idle yaw target on its heading, so a pause drifts from
     * the facing it starts with.
     */
    private void advancePitchDrift(double band) {
        if (driftReroll <= 0) {
            driftReroll = 30 + RNG.nextInt(40);
            lookPitchTarget = (float) ((RNG.nextDouble() * 2.0 - 1.0) * band);
        }
        driftReroll--;
        lookPitch += (lookPitchTarget - lookPitch) * 0.05f;
    }

    private boolean solidAt(class_2338 pos) {
        class_3218 level = bot.method_51469();
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    private class_243 pickWanderTarget() {
        class_3218 level = bot.method_51469();
        // Tries up to 20 random columns. Each column is scanned downward from 4 above to 8 below
        // spawn height, and the first cell whose block fails method_26215 while the two blocks
        // above pass it is taken.
        for (int attempt = 0; attempt < 20; attempt++) {
            double dx = (RNG.nextDouble() * 2.0 - 1.0) * WANDER_RADIUS;
            double dz = (RNG.nextDouble() * 2.0 - 1.0) * WANDER_RADIUS;
            int bx = (int) Math.floor(spawnPos.field_1352 + dx);
            int bz = (int) Math.floor(spawnPos.field_1350 + dz);
            int startY = (int) spawnPos.field_1351;
            for (int y = startY + 4; y >= startY - 8; y--) {
                class_2338 feet = new class_2338(bx, y, bz);
                class_2338 head = feet.method_10084();
                if (!level.method_8320(feet).method_26215()
                    && level.method_8320(head).method_26215()
                    && level.method_8320(head.method_10084()).method_26215()) {
                    // Jitters up to ±0.35 around the block centre and puts the target on top of
                    // the block at y + 1.0.
                    double ox = (RNG.nextDouble() - 0.5) * 0.7;
                    double oz = (RNG.nextDouble() - 0.5) * 0.7;
                    return new class_243(bx + 0.5 + ox, y + 1.0, bz + 0.5 + oz);
                }
            }
        }
        return null;
    }
}
