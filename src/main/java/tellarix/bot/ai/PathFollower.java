/*
 * Drives one bot toward a goal each tick by turning a steering direction into movement input, yaw
 * and jumps. Each public chase call runs one tick: knockback and water are handled first and
 * return early; otherwise the direction comes from LocalPlanner (or straight at the goal), stuck
 * detection may start a timed sidestep, look-ahead probes choose at most one jump-type reaction,
 * and a final branch issues ladder, combat-strafe or walk-forward input. The fields carry
 * cooldowns and counters from tick to tick, so chase is meant to be called once per tick, and
 * reset clears them.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2323;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3481;
import net.minecraft.class_3965;
import net.minecraft.class_5712;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.util.BotCommands;
import tellarix.util.BotMath;

/**
 * Steers the bot toward a goal using the steering point from {@link LocalPlanner},
 * strafing while facing a target in combat. Movement is issued through
 * {@link BotCommands} as player input; obstacles are handled by jumping,
 * side-stepping, climbing, swimming, opening doors or using a wind charge.
 */
public final class PathFollower {
    /**
     * Largest yaw change in degrees passed to BotMath.smoothYawToward on any single tick.
     */
    private static final float MAX_TURN_PER_TICK = 50f;
    /**
     * Distance in blocks ahead of the bot, along the steering direction, at which a second door
     * check is made.
     */
    private static final double DOOR_PROBE = 1.1;

    /**
     * Moving less than this many blocks since the previous tick counts as making no progress.
     */
    private static final double REACT_STUCK_DIST = 0.05;
    /**
     * The escape starts once the counter goes past this value, which is on the seventh consecutive
     * pressing tick.
     */
    private static final int REACT_STUCK_TICKS = 6;
    /**
     * Upper bound on a sidestep; it can end sooner once the front is clear and there is no
     * collision.
     */
    private static final int REACT_ESCAPE_TICKS = 30;
    private static final int SIDE_PROBE_LEN = 4;
    /**
     * Horizontal speed above this value is treated as knockback.
     */
    private static final double REACT_KNOCKBACK_VEL = 0.6;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final LocalPlanner planner;

    /**
     * Null after construction or reset, which makes moved zero and skips stuck counting on the
     * first tick.
     */
    private class_243 lastPos = null;
    private int reactiveStuckTicks = 0;
    /**
     * Positive for one side and negative for the other, matching the sign given to sideOpenness;
     * zero only after reset.
     */
    private int reactiveAvoidDir = 0;
    private int reactiveAvoidTicks = 0;
    private int reactiveJumpCd = 0;
    private int windChargeCd = 0;
    private int reactiveKnockTicks = 0;

    /**
     * Set by every chase call that is not frozen and cleared only by reset; hasPath returns it.
     */
    private boolean chasing = false;
    private boolean wasSwimming = false;
    /**
     * Counted down only inside maybeOpenDoorAhead, so it pauses while openDoors is off or the tick
     * returns early.
     */
    private int buttonPressCd = 0;
    private static final int SWIM_LOW_AIR = 80;

    public PathFollower(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        // Every BotCommands call addresses the bot by this name.
        this.botName = bot.method_5477().getString();
        this.planner = new LocalPlanner(bot);
    }

    /**
     * Entity overloads read the entity's position once, at call time; a non-null facePos switches
     * the tick into combat mode.
     */
    public void chase(class_1297 target) { reactiveChase(target.method_73189(), null); }
    public void chase(class_243 goalPos) { reactiveChase(goalPos, null); }
    public void chase(class_1297 target, class_243 facePos) { reactiveChase(target.method_73189(), facePos); }
    public void chase(class_243 goalPos, class_243 facePos) { reactiveChase(goalPos, facePos); }

    private void reactiveChase(class_243 goalPos, class_243 facePos) {
        // Returns before any counter or lastPos update, so stuck detection starts fresh once
        // movement is unfrozen.
        if (BotSettings.movementFrozen) { BotCommands.stopMoving(server, botName); return; }
        chasing = true;
        class_1937 level = bot.method_51469();
        class_243 botPos = bot.method_73189();
        boolean combat = facePos != null;

        double moved = lastPos != null ? botPos.method_1022(lastPos) : 0;

        // Cooldowns tick down before the early returns, so they keep expiring during knockback and
        // swimming.
        if (reactiveJumpCd > 0) reactiveJumpCd--;
        if (windChargeCd > 0) windChargeCd--;
        if (reactiveAvoidTicks > 0) reactiveAvoidTicks--;

        // --- Knockback: let vanilla physics carry it ---
        class_243 vel = bot.method_18798();
        double horizVel = Math.sqrt(vel.field_1352 * vel.field_1352 + vel.field_1350 * vel.field_1350);
        // Steering yields for at most five consecutive fast ticks; the counter clears only when
        // speed falls to 0.6 or below, so with speed 0.8 held for eight ticks, ticks one to five
        // stop and ticks six to eight steer again.
        if (horizVel > REACT_KNOCKBACK_VEL && reactiveKnockTicks < 5) {
            reactiveKnockTicks++;
            BotCommands.stopMoving(server, botName);
            bot.method_5728(false);
            // Storing the position here keeps the knocked-back displacement out of the next tick's
            // moved value.
            lastPos = botPos;
            return;
        }
        if (horizVel <= REACT_KNOCKBACK_VEL) reactiveKnockTicks = 0;

        // --- Breath-aware swimming ---
        if (bot.method_5799() && !bot.method_24828()) {
            swimChase(goalPos, facePos);
            wasSwimming = true;
            lastPos = botPos;
            return;
        }
        // Sets the flag that swimChase turns on back to false, once, on the first tick after the
        // swim branch stops applying.
        if (wasSwimming) {
            bot.method_5728(false);
            wasSwimming = false;
        }

        // Planner steering point; falls back to heading straight for the goal.
        class_243 steerPt = planner.tick(goalPos, combat);
        double dx, dz;
        if (steerPt != null) {
            dx = steerPt.field_1352 - botPos.field_1352; dz = steerPt.field_1350 - botPos.field_1350;
        } else {
            dx = goalPos.field_1352 - botPos.field_1352; dz = goalPos.field_1350 - botPos.field_1350;
        }
        double horizDist = Math.sqrt(dx * dx + dz * dz);
        // Normalised only beyond 0.1 blocks; closer than that the short raw vector stays, so later
        // probes sit almost on the bot and the strafe check may stop movement.
        if (horizDist > 0.1) { dx /= horizDist; dz /= horizDist; }
        // Keeps the pre-avoidance direction, because the sidestep below overwrites dx and dz.
        final double gx = dx, gz = dz;

        // --- Reactive stuck detection ---
        boolean pressing = (moved < REACT_STUCK_DIST || bot.field_5976) && bot.method_24828();
        if (lastPos != null && pressing) {
            reactiveStuckTicks++;
            // No new escape starts while one is running; invalidating the planner drops its
            // current steering before the sidestep.
            if (reactiveStuckTicks > REACT_STUCK_TICKS && reactiveAvoidTicks <= 0) {
                planner.invalidate();
                int openL = sideOpenness(level, botPos, gx, gz, 1);
                int openR = sideOpenness(level, botPos, gx, gz, -1);
                // A tie chooses the positive side.
                reactiveAvoidDir = openL >= openR ? 1 : -1;
                reactiveAvoidTicks = REACT_ESCAPE_TICKS;
                // The counter resets even when the jump is skipped for cooldown.
                if (reactiveJumpCd <= 0) { BotCommands.jumpOnce(server, botName); reactiveJumpCd = 10; }
                reactiveStuckTicks = 0;
            }
        } else {
            reactiveStuckTicks = 0;
        }
        lastPos = botPos;

        // During avoidance, steer diagonally sideways around the obstacle; stop
        // avoiding as soon as there is no collision and the front is clear.
        if (reactiveAvoidTicks > 0) {
            boolean frontOpen = !isSolidAt(level, class_2338.method_49637(botPos.field_1352 + gx * 0.6, botPos.field_1351, botPos.field_1350 + gz * 0.6))
                && !isSolidAt(level, class_2338.method_49637(botPos.field_1352 + gx * 0.6, botPos.field_1351 + 1, botPos.field_1350 + gz * 0.6));
            if (!bot.field_5976 && frontOpen) {
                reactiveAvoidTicks = 0;
            } else {
                // The perpendicular is rotated from the goal direction with the same sign rule as
                // sideOpenness, so the bot heads toward the side that was scored; for gx=0, gz=1
                // and side +1 the blend (-1, 0.5) normalises to about (-0.894, 0.447).
                double px = reactiveAvoidDir > 0 ? -gz : gz;
                double pz = reactiveAvoidDir > 0 ? gx : -gx;
                dx = gx * 0.5 + px; dz = gz * 0.5 + pz;
                double len = Math.sqrt(dx * dx + dz * dz);
                if (len > 1e-6) { dx /= len; dz /= len; }
            }
        }

        // --- Look-ahead obstacle detection ---
        class_2338 feetAhead = class_2338.method_49637(botPos.field_1352 + dx * 0.5, botPos.field_1351, botPos.field_1350 + dz * 0.5);
        class_2338 headAhead = feetAhead.method_10084();
        class_2338 aboveHead = feetAhead.method_10086(2);
        boolean blockFeet = isSolidAt(level, feetAhead);
        boolean blockHead = isSolidAt(level, headAhead);
        // A step is jumpable only when the feet block is solid and both blocks above it are open.
        boolean canJumpUp = blockFeet && !blockHead && !isSolidAt(level, aboveHead);
        boolean isWall = blockFeet && blockHead;

        // --- Ladder / vine ---
        class_2338 here = bot.method_24515();
        boolean onLadder = isClimbableAt(level, here) || isClimbableAt(level, here.method_10084());

        // --- Gap jump (hole in the ground ahead) ---
        class_2338 groundFront = class_2338.method_49637(botPos.field_1352 + dx * 1.2, botPos.field_1351 - 1, botPos.field_1350 + dz * 1.2);
        // A hole needs both blocks under the spot 1.2 ahead to be non-solid, so a one-block dip
        // does not trigger a jump.
        boolean holeAhead = !isSolidAt(level, groundFront) && !isSolidAt(level, groundFront.method_10074());

        // --- Cobweb handling ---
        double goalHoriz = Math.hypot(goalPos.field_1352 - botPos.field_1352, goalPos.field_1350 - botPos.field_1350);
        class_2338 feetFar = class_2338.method_49637(botPos.field_1352 + dx * 1.4, botPos.field_1351, botPos.field_1350 + dz * 1.4);
        // Webs are ignored within 1.6 blocks of the goal horizontally; otherwise both feet and
        // head height are checked at 0.5 and 1.4 blocks ahead.
        boolean webAhead = goalHoriz > 1.6 && (isWebAt(level, feetAhead) || isWebAt(level, headAhead)
            || isWebAt(level, feetFar) || isWebAt(level, feetFar.method_10084()));

        maybeOpenDoorAhead(botPos, new class_243(botPos.field_1352 + dx, botPos.field_1351, botPos.field_1350 + dz));

        // At most one reaction fires per tick, in the order web, step, ladder, hole, wall, and all
        // wait for the jump cooldown and method_24828.
        if (bot.method_24828() && reactiveJumpCd <= 0) {
            // A web starts a sidestep without jumping, but still sets the cooldown to hold off
            // other reactions.
            if (webAhead && reactiveAvoidTicks <= 0) {
                int openL = sideOpenness(level, botPos, gx, gz, 1);
                int openR = sideOpenness(level, botPos, gx, gz, -1);
                reactiveAvoidDir = openL >= openR ? 1 : -1;
                reactiveAvoidTicks = REACT_ESCAPE_TICKS;
                reactiveJumpCd = 10;
            } else if (canJumpUp) {
                BotCommands.jumpOnce(server, botName);
                reactiveJumpCd = 8;
            } else if (onLadder) {
                BotCommands.jumpOnce(server, botName);
                reactiveJumpCd = 5;
            } else if (holeAhead) {
                BotCommands.jumpOnce(server, botName);
                reactiveJumpCd = 12;
            } else if (isWall && reactiveAvoidTicks <= 0) {
                // The wind charge is tried first and needs the goal at least two blocks above the
                // feet; otherwise the bot sidesteps with a jump.
                if (tryWindChargeOverWall(feetAhead, goalPos.field_1351 - botPos.field_1351)) {
                    reactiveJumpCd = 12;
                } else {
                    int openL = sideOpenness(level, botPos, gx, gz, 1);
                    int openR = sideOpenness(level, botPos, gx, gz, -1);
                    reactiveAvoidDir = openL >= openR ? 1 : -1;
                    reactiveAvoidTicks = REACT_ESCAPE_TICKS;
                    BotCommands.jumpOnce(server, botName);
                    reactiveJumpCd = 10;
                }
            }
        }

        // ===== MOVEMENT / AIM =====
        if (onLadder) {
            faceMovement(dx, dz, facePos);
            BotCommands.setMovement(server, botName, 1f, 0f);
            bot.method_5728(false);
        } else if (combat) {
            // The steer point lies one unit along dx, dz, so steerStrafe gets a direction rather
            // than a distant target.
            class_243 steer = new class_243(botPos.field_1352 + dx, botPos.field_1351, botPos.field_1350 + dz);
            steerStrafe(botPos, steer, facePos);
        } else {
            faceMovement(dx, dz, null);
            BotCommands.moveForward(server, botName);
        }
    }

    /** PVP strafe: body faces the target, movement follows the path. */
    private void steerStrafe(class_243 botPos, class_243 steer, class_243 facePos) {
        double fdx = facePos.field_1352 - botPos.field_1352, fdz = facePos.field_1350 - botPos.field_1350;
        if (fdx * fdx + fdz * fdz > 1e-6) {
            float faceYaw = (float) Math.toDegrees(Math.atan2(-fdx, fdz));
            bot.method_36456(BotMath.smoothYawToward(bot.method_36454(), faceYaw, MAX_TURN_PER_TICK));
        }
        // Body yaw follows the smoothed facing yaw, so movement must be expressed relative to it
        // below.
        bot.method_5636(bot.method_36454());

        double tdx = steer.field_1352 - botPos.field_1352, tdz = steer.field_1350 - botPos.field_1350;
        double tlen = Math.sqrt(tdx * tdx + tdz * tdz);
        // Only happens when dx, dz were left short because the steering point was within 0.1
        // blocks.
        if (tlen < 0.05) { BotCommands.stopMoving(server, botName); return; }
        tdx /= tlen; tdz /= tlen;

        double yawRad = Math.toRadians(bot.method_36454());
        double sin = Math.sin(yawRad), cos = Math.cos(yawRad);
        // Projects the unit direction onto the yaw's forward vector (-sin, cos) and side vector
        // (cos, sin); at yaw 0 a +z direction gives forward 1, strafe 0 and a +x direction gives
        // forward 0, strafe 1.
        float forward = (float) (-sin * tdx + cos * tdz);
        float strafe = (float) (cos * tdx + sin * tdz);
        BotCommands.setMovement(server, botName, forward, strafe);
    }

    private void swimChase(class_243 goalPos, class_243 facePos) {
        class_243 botPos = bot.method_73189();
        boolean combat = facePos != null;
        // Low air means method_5869 holds and the air value is under 80.
        boolean lowAir = bot.method_5869() && bot.method_5669() < SWIM_LOW_AIR;
        // In combat the yaw turns to the target while the goal still drives vertical behaviour.
        class_243 aim = combat ? facePos : goalPos;
        double dx = aim.field_1352 - botPos.field_1352, dz = aim.field_1350 - botPos.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz > 1e-4) {
            float wantYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float yaw = BotMath.smoothYawToward(bot.method_36454(), wantYaw, MAX_TURN_PER_TICK);
            bot.method_36456(yaw); bot.method_5636(yaw); bot.method_5847(yaw);
        }
        if (lowAir) {
            // A fixed pitch of -70 replaces goal tracking when air is low; in combat pitch is
            // otherwise left alone.
            bot.method_36457(-70f);
        } else if (!combat) {
            double dyEye = goalPos.field_1351 - bot.method_23320();
            // Goal 2 blocks above the eye at 2 blocks horizontal gives atan2(2, 2) = 45 degrees,
            // so pitch -45, clamped to plus or minus 85.
            float wantPitch = (float) -Math.toDegrees(Math.atan2(dyEye, Math.max(horiz, 1e-4)));
            bot.method_36457(Math.max(-85f, Math.min(85f, wantPitch)));
        }
        bot.method_5728(true);
        BotCommands.setMovement(server, botName, 1f, 0f);
        double dyGoal = goalPos.field_1351 - botPos.field_1351;
        // Enabled when low on air, when the goal is more than 0.3 blocks above the feet, or when
        // colliding.
        bot.method_6100(lowAir || dyGoal > 0.3 || bot.field_5976);
    }

    private void faceMovement(double dx, double dz, class_243 facePos) {
        if (dx * dx + dz * dz > 1e-6) {
            float wantYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
            float smoothed = BotMath.smoothYawToward(bot.method_36454(), wantYaw, MAX_TURN_PER_TICK);
            bot.method_36456(smoothed);
            // With a face target the method_5847 yaw is left alone.
            if (facePos == null) bot.method_5847(smoothed);
        }
        bot.method_5636(bot.method_5791());
    }

    /**
     * Scores one side by walking up to four one-block steps along the blend of half the goal
     * direction and the perpendicular; a step counts only if feet and head are clear and one of
     * the two blocks below is solid, and the first failing step ends the count, giving 0 to 4.
     */
    private int sideOpenness(class_1937 level, class_243 botPos, double gx, double gz, int sign) {
        double px = sign > 0 ? -gz : gz;
        double pz = sign > 0 ? gx : -gx;
        double hx = gx * 0.5 + px, hz = gz * 0.5 + pz;
        double len = Math.sqrt(hx * hx + hz * hz);
        if (len > 1e-6) { hx /= len; hz /= len; }
        int open = 0;
        for (int d = 1; d <= SIDE_PROBE_LEN; d++) {
            class_2338 f = class_2338.method_49637(botPos.field_1352 + hx * d, botPos.field_1351, botPos.field_1350 + hz * d);
            if (isSolidAt(level, f) || isSolidAt(level, f.method_10084())) break;
            if (isSolidAt(level, f.method_10074()) || isSolidAt(level, f.method_10074().method_10074())) open++;
            else break;
        }
        return open;
    }

    private static boolean isWebAt(class_1937 level, class_2338 pos) {
        return level.method_8320(pos).method_27852(class_2246.field_10343);
    }

    private static boolean isSolidAt(class_1937 level, class_2338 pos) {
        // Any block with a non-empty collision shape counts as solid, whatever its type.
        return !level.method_8320(pos).method_26220(level, pos).method_1110();
    }

    /**
     * Needs the cooldown expired, the goal at least two blocks up, method_24828 true and a wind
     * charge in the hotbar; the selected slot is switched for the use and restored afterwards.
     */
    private boolean tryWindChargeOverWall(class_2338 wallFeet, double goalDy) {
        if (windChargeCd > 0) return false;
        if (goalDy < 2.0) return false;
        if (!bot.method_24828()) return false;
        int wcSlot = findWindChargeHotbarSlot();
        if (wcSlot < 0) return false;
        int prev = bot.method_31548().method_67532();
        bot.method_31548().field_7545 = wcSlot;
        // Pitch 80 is set before the jump and use, so the item is used at that pitch.
        bot.method_36457(80f);
        BotCommands.jumpOnce(server, botName);
        class_1799 wc = bot.method_6047();
        if (wc.method_31574(class_1802.field_49098) && bot.method_51469() instanceof class_3218 sl) {
            wc.method_7913(sl, bot, class_1268.field_5808);
        }
        bot.method_31548().field_7545 = prev;
        // The 40-tick cooldown and true result apply whenever a slot was found, even if the held
        // item check fails.
        windChargeCd = 40;
        return true;
    }

    private int findWindChargeHotbarSlot() {
        class_1661 inv = bot.method_31548();
        // Returns the lowest hotbar index, 0 to 8, holding a wind charge.
        for (int i = 0; i < 9; i++) if (inv.method_5438(i).method_31574(class_1802.field_49098)) return i;
        return -1;
    }

    private static boolean isClimbableAt(class_1937 level, class_2338 pos) {
        // Ladders and vines are recognised through the block tag, not specific blocks.
        return level.method_8320(pos).method_26164(class_3481.field_22414);
    }

    public boolean hasPath() { return chasing; }

    /**
     * Also stops movement, so calling it ends any input left from the last chase tick.
     */
    public void reset() {
        chasing = false;
        lastPos = null;
        reactiveStuckTicks = 0; reactiveAvoidTicks = 0; reactiveAvoidDir = 0;
        reactiveJumpCd = 0; windChargeCd = 0; reactiveKnockTicks = 0;
        wasSwimming = false;
        planner.reset();
        BotCommands.stopMoving(server, botName);
    }

    // --- Door / button ---
    private void maybeOpenDoorAhead(class_243 botPos, class_243 steer) {
        if (!BotSettings.openDoors) return;
        if (buttonPressCd > 0) buttonPressCd--;
        class_1937 level = bot.method_51469();
        // Adding 0.1 before flooring maps a feet height slightly under a block top, such as 63.95,
        // to block 64.
        int fy = (int) Math.floor(botPos.field_1351 + 0.1);
        openDoorAt(level, class_2338.method_49637(botPos.field_1352, fy, botPos.field_1350));
        double dx = steer.field_1352 - botPos.field_1352, dz = steer.field_1350 - botPos.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz > 0.01) {
            double ax = botPos.field_1352 + (dx / horiz) * DOOR_PROBE;
            double az = botPos.field_1350 + (dz / horiz) * DOOR_PROBE;
            openDoorAt(level, class_2338.method_49637(ax, fy, az));
        }
    }

    /**
     * Acts only on closed doors, working from the lower half found through the half property;
     * doors whose type reports false for comp_1471 go to the button search instead, and the rest
     * get both halves set open, a sound and a game event.
     */
    private void openDoorAt(class_1937 level, class_2338 pos) {
        class_2680 st = level.method_8320(pos);
        if (!(st.method_26204() instanceof class_2323 door)) return;
        if (!st.method_28498(class_2323.field_10945) || st.method_11654(class_2323.field_10945)) return;
        class_2338 lower = st.method_11654(class_2323.field_10946) == class_2756.field_12609 ? pos.method_10074() : pos;
        class_2680 lowerSt = level.method_8320(lower);
        if (!(lowerSt.method_26204() instanceof class_2323)) return;
        if (!lowerSt.method_28498(class_2323.field_10945) || lowerSt.method_11654(class_2323.field_10945)) return;
        // The button route returns without changing the door.
        if (!door.method_51169().comp_1471()) { pressButtonNear(level, lower); return; }
        level.method_8652(lower, lowerSt.method_11657(class_2323.field_10945, true), 10);
        class_2680 upperSt = level.method_8320(lower.method_10084());
        // The upper half is updated only if it is still a door with the open property.
        if (upperSt.method_26204() instanceof class_2323 && upperSt.method_28498(class_2323.field_10945)) {
            level.method_8652(lower.method_10084(), upperSt.method_11657(class_2323.field_10945, true), 10);
        }
        level.method_8396(null, lower, class_3417.field_14664, class_3419.field_15245, 1f, 1f);
        level.method_33596(bot, class_5712.field_28168, lower);
    }

    private void pressButtonNear(class_1937 level, class_2338 doorLower) {
        if (buttonPressCd > 0) return;
        class_2338 best = null;
        // Searches a 5 by 4 by 5 box around the lower door half and keeps the candidate whose
        // centre is nearest the eye, strictly closer than 5 blocks (squared 25).
        double bestSqr = 25.0;
        class_243 eye = bot.method_33571();
        for (int dx = -2; dx <= 2; dx++)
            for (int dy = -1; dy <= 2; dy++)
                for (int dz = -2; dz <= 2; dz++) {
                    class_2338 cand = doorLower.method_10069(dx, dy, dz);
                    class_2680 cs = level.method_8320(cand);
                    if (!cs.method_26164(class_3481.field_15493)) continue;
                    // A button that is already pressed means someone is opening the door.
                    if (cs.method_28498(class_2741.field_12484) && cs.method_11654(class_2741.field_12484)) return;
                    double sqr = eye.method_1025(class_243.method_24953(cand));
                    if (sqr < bestSqr) { bestSqr = sqr; best = cand; }
                }
        if (best == null) return;
        class_2680 btn = level.method_8320(best);
        // Uses the chosen button with a hit result at its centre on the field_11036 face, swings
        // the main hand, and blocks further presses for 20 ticks.
        btn.method_55781(level, bot, new class_3965(class_243.method_24953(best), class_2350.field_11036, best, false));
        bot.method_6104(class_1268.field_5808);
        buttonPressCd = 20;
    }
}
