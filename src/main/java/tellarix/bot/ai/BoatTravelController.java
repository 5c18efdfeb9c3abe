/*
 * tick is the single entry point: while idle it starts an attempt only after distance, height,
 * footing, a boat item and sampled water toward the target all pass, then dispatches to one phase
 * handler that moves phase along. Phases normally run PLACE, MOUNT, DRIVE, BREAK, PICKUP; abort
 * and finish return to idle under a long or short cooldown. The handlers share boat, phaseTicks,
 * bestDist and noProgress.
 */
package tellarix.bot.ai;

import java.util.List;

import net.minecraft.class_10255;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1749;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Water-pursuit mode controller: instead of swimming, the bot places a boat, mounts it,
 * steers it toward the target, and once it arrives it disembarks and breaks the boat
 * so the boat item can be picked up again.
 */
public final class BoatTravelController {

    /** Min horizontal distance to target at which boat travel is worthwhile. */
    private static final double MIN_DIST = 5.0;
    /** Max vertical gap to the target. */
    private static final double MAX_DY = 2.5;
    /** Water blocks required along the path to consider it a water route. */
    private static final int WATER_SAMPLES = 5;
    private static final double ARRIVE_DIST = 4.0;
    /** Ticks without distance-to-target improvement before the drive is abandoned. */
    private static final int DRIVE_STUCK_TICKS = 80;
    private static final int MOUNT_TIMEOUT = 20;
    /**
     * Shared limit for hitting the boat in BREAK and for walking to the drop in PICKUP.
     */
    private static final int PICKUP_TIMEOUT = 40;
    /** Cooldown after a failed/abandoned attempt. */
    private static final int ABORT_COOLDOWN = 200;
    private static final int DONE_COOLDOWN = 60;

    private enum Phase { PLACE, MOUNT, DRIVE, BREAK, PICKUP }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private Phase phase = null;
    private class_10255 boat = null;
    /**
     * tick increments this before dispatch and each transition sets it to 0, so a handler's first
     * call in a phase sees 1.
     */
    private int phaseTicks = 0;
    /**
     * Counts down on every tick call, even mid-attempt, but only gates starting a new one; reset
     * leaves it unchanged.
     */
    private int cooldown = 0;
    /**
     * Closest drive distance so far; noProgress counts ticks since it last improved by more than
     * 0.25.
     */
    private double bestDist = Double.POSITIVE_INFINITY;
    private int noProgress = 0;

    public BoatTravelController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isActive() { return phase != null; }

    public void reset() {
        // Only an attempt in progress is torn down: the bot is dismounted if riding and the boat
        // is hit through scuttle so it isn't left behind.
        if (phase != null) {
            BotCommands.stopMoving(server, botName);
            if (bot.method_5854() instanceof class_10255 b) {
                bot.method_5848();
                scuttle(b);
            } else if (boat != null && boat.method_5805()) {
                scuttle(boat);
            }
        }
        phase = null;
        boat = null;
        phaseTicks = 0;
        bestDist = Double.POSITIVE_INFINITY;
        noProgress = 0;
    }

    /**
     * Runs one tick of the state machine.
     * @return true while the controller is the active movement driver (caller must not chase).
     */
    public boolean tick(class_1309 target, double dist) {
        if (cooldown > 0) cooldown--;
        // A missing or dead target ends any attempt, calling reset even when already idle.
        if (target == null || !target.method_5805()) { reset(); return false; }

        // Not yet mid-attempt: decide whether a boat route is worth starting.
        if (phase == null) {
            if (cooldown > 0 || dist < MIN_DIST) return false;
            if (Math.abs(target.method_23318() - bot.method_23318()) > MAX_DY) return false;
            if (!bot.method_24828() && !bot.method_5799()) return false;
            if (findBoatItemSlot() < 0) return false; // no boat to place
            if (!openWaterToward(target)) return false;
            phase = Phase.PLACE;
            phaseTicks = 0;
        }
        phaseTicks++;

        switch (phase) {
            case PLACE -> tickPlace(target);
            case MOUNT -> tickMount();
            case DRIVE -> tickDrive(target);
            case BREAK -> tickBreak();
            case PICKUP -> tickPickup();
            default -> { }
        }
        // A handler that calls finish or abort sets phase to null, so that same tick already
        // returns false.
        return phase != null;
    }

    // ── Phases ───────────────────────────────────────────────────────────

    private void tickPlace(class_1309 target) {
        BotCommands.stopMoving(server, botName);
        int slot = findBoatItemSlot();
        if (slot < 0) { abort(); return; }

        // Look toward the target and down so the use-position hit scan lands on the water ahead.
        faceToward(target.method_73189(), 30f);

        class_1268 hand = class_1268.field_5808;
        // Slot 40 is the method_6079 stack, used through field_5810; any other slot is moved to
        // the hotbar and its returned index selected before the held stack is read.
        if (slot == 40) {
            hand = class_1268.field_5810;
        } else {
            class_1661 inv = bot.method_31548();
            inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, slot);
        }

        class_1799 stack = hand == class_1268.field_5810 ? bot.method_6079() : bot.method_6047();
        if (stack.method_7909() instanceof class_1749) {
            bot.method_6104(hand);
            bot.field_13974.method_14256(bot, bot.method_51469(), stack, hand);
            boat = nearestEmptyBoat(4.0);
        }
        // Mount next tick regardless of result; tickMount aborts if no boat shows up.
        phase = Phase.MOUNT;
        phaseTicks = 0;
    }

    private void tickMount() {
        class_10255 b = nearestEmptyBoat(4.0);
        if (b != null && bot.method_5873(b, true, true)) {
            boat = b;
            phase = Phase.DRIVE;
            phaseTicks = 0;
            bestDist = Double.POSITIVE_INFINITY;
            noProgress = 0;
            return;
        }
        // A placed boat that could not be boarded is broken and picked up again.
        if (phaseTicks > MOUNT_TIMEOUT) {
            // Without a recorded boat there is nothing to retrieve, so the attempt aborts with the
            // long cooldown.
            if (boat == null) abort();
            else { phase = Phase.BREAK; phaseTicks = 0; }
        }
    }

    private void tickDrive(class_1309 target) {
        if (!(bot.method_5854() instanceof class_10255 b)) { // got dismounted somehow
            // A cached boat that is still alive is broken and collected; otherwise the attempt
            // ends at once with ABORT_COOLDOWN.
            phase = boat != null && boat.method_5805() ? Phase.BREAK : null;
            if (phase == null) cooldown = ABORT_COOLDOWN;
            phaseTicks = 0;
            return;
        }
        boat = b;
        // Progress counts only when dist drops more than 0.25 under the best so far; e.g. with
        // bestDist 20.0 a reading of 19.8 counts as stuck, and the 81st such tick disembarks.
        double dist = bot.method_5739(target);

        // Progress watchdog — the boat wandered or the path is undrivable (island, maze).
        if (dist < bestDist - 0.25) { bestDist = dist; noProgress = 0; }
        else if (++noProgress > DRIVE_STUCK_TICKS) { disembark(); return; }

        if (dist <= ARRIVE_DIST || shoreAhead(b, target)) { disembark(); return; }

        // Steer: turn the boat toward the heading, strafe to correct.
        double dx = target.method_23317() - b.method_23317(), dz = target.method_23321() - b.method_23321();
        // atan2(-dx, dz) in degrees is the same yaw formula faceToward uses; e.g. a target
        // straight along +z gives 0 and one along -x gives 90.
        float desiredYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float diff = class_3532.method_15393(desiredYaw - b.method_36454());
        // Within 5 degrees either way the boat goes straight; otherwise strafe takes the opposite
        // sign of diff, e.g. diff 12 gives -1, while forward stays at 1.
        float strafe = diff < -5f ? 1f : (diff > 5f ? -1f : 0f);
        BotCommands.setMovement(server, botName, 1f, strafe);
        faceToward(target.method_73189(), 10f);
    }

    private void tickBreak() {
        BotCommands.stopMoving(server, botName);
        if (boat == null || !boat.method_5805()) { // popped, or never got off the ground
            phase = Phase.PICKUP;
            phaseTicks = 0;
            return;
        }
        faceToward(boat.method_73189(), 25f);
        float dmg = 15f; // bare-hand damage
        int tool = findBoatBreakTool();
        if (tool >= 0) {
            class_1661 inv = bot.method_31548();
            inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, tool);
            // Axes hit harder than swords.
            dmg = WeaponSelector.getType(inv.method_5438(inv.field_7545)) == WeaponSelector.WeaponType.AXE ? 45f : 25f;
        }
        // One hit every fourth phase tick, at 4, 8 and so on up to 40, so at most ten hits of 15,
        // 25 or 45 land before the timeout.
        if (phaseTicks % 4 == 0) {
            bot.method_6104(class_1268.field_5808);
            boat.method_64397(bot.method_51469(),
                    bot.method_51469().method_48963().method_48802(bot), dmg);
        }
        if (phaseTicks > PICKUP_TIMEOUT) {
            // Gave up on breaking it.
            boat = null;
            finish();
        }
    }

    /**
     * Returns the first AXE slot among 0 to 35, else the first SWORD slot, else -1; an axe wins
     * even if a sword comes earlier.
     */
    private int findBoatBreakTool() {
        class_1661 inv = bot.method_31548();
        int sword = -1;
        for (int i = 0; i < 36; i++) {
            WeaponSelector.WeaponType t = WeaponSelector.getType(inv.method_5438(i));
            if (t == WeaponSelector.WeaponType.AXE) return i; // axe: take it immediately
            if (t == WeaponSelector.WeaponType.SWORD && sword < 0) sword = i;
        }
        return sword;
    }

    private void tickPickup() {
        // Walks to the nearest boat item within 6 blocks, not necessarily the broken one, until
        // within 1.1 blocks; finish runs once none is left or after PICKUP_TIMEOUT ticks.
        class_1542 drop = nearestBoatDrop(6.0);
        if (drop != null && phaseTicks <= PICKUP_TIMEOUT) {
            class_243 dpos = drop.method_73189();
            if (bot.method_73189().method_1022(dpos) > 1.1) {
                faceToward(dpos, 20f);
                BotCommands.setMovement(server, botName, 1f, 0f);
            } else {
                BotCommands.stopMoving(server, botName); // auto-pickup grabs it in range
            }
            return;
        }
        finish();
    }

    // ── Helpers ──────────────────────────────────────────────────────────

    private void disembark() {
        // Prefer the current vehicle over the cached boat field.
        class_10255 b = bot.method_5854() instanceof class_10255 vb ? vb : boat;
        BotCommands.stopMoving(server, botName);
        bot.method_5848();
        // Keeping b lets BREAK aim at the boat just left; if the bot wasn't riding and no boat was
        // cached, BREAK sees null and moves straight to PICKUP.
        boat = b;
        phase = Phase.BREAK;
        phaseTicks = 0;
    }

    private void finish() {
        phase = null;
        boat = null;
        cooldown = DONE_COOLDOWN;
        BotCommands.stopMoving(server, botName);
    }

    /**
     * Ends a failed attempt with the longer ABORT_COOLDOWN; like finish, it leaves any boat in the
     * world alone.
     */
    private void abort() {
        phase = null;
        boat = null;
        cooldown = ABORT_COOLDOWN;
        BotCommands.stopMoving(server, botName);
    }

    /**
     * Hits the boat once for 100 damage from the bot; any Throwable is swallowed and the field is
     * cleared either way.
     */
    private void scuttle(class_10255 b) {
        try { b.method_64397(bot.method_51469(),
                bot.method_51469().method_48963().method_48802(bot), 100f); } catch (Throwable ignored) { }
        boat = null;
    }

    /**
     * Samples seven points 2 to 8 blocks along the unit direction to the target, counting one when
     * the block there or at method_10074 or method_10087(2) holds water; WATER_SAMPLES must count,
     * and len under 0.001 yields false.
     */
    private boolean openWaterToward(class_1309 target) {
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return false;
        dx /= len;
        dz /= len;
        int water = 0;
        for (int i = 2; i <= 8; i++) {
            class_2338 p = class_2338.method_49637(bot.method_23317() + dx * i, bot.method_23318(), bot.method_23321() + dz * i);
            if (isWaterAt(p) || isWaterAt(p.method_10074()) || isWaterAt(p.method_10087(2))) water++;
        }
        return water >= WATER_SAMPLES;
    }

    /** True when the boat is about to reach dry land — time to disembark. */
    private boolean shoreAhead(class_10255 b, class_1309 target) {
        double dx = target.method_23317() - b.method_23317(), dz = target.method_23321() - b.method_23321();
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 0.001) return false;
        dx /= len;
        dz /= len;
        // Only one block, two blocks ahead toward the target at the boat's height, is probed.
        class_2338 ahead = class_2338.method_49637(b.method_23317() + dx * 2.0, b.method_23318(), b.method_23321() + dz * 2.0);
        // Land means neither block holds water and the one from method_10074 has a non-empty
        // collision shape.
        boolean landAhead = !isWaterAt(ahead) && !isWaterAt(ahead.method_10074())
                && !bot.method_51469().method_8320(ahead.method_10074())
                        .method_26220(bot.method_51469(), ahead.method_10074()).method_1110();
        return landAhead || b.field_5976;
    }

    private boolean isWaterAt(class_2338 p) {
        return bot.method_51469().method_8316(p).method_15767(class_3486.field_15517);
    }

    private int findBoatItemSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_7909() instanceof class_1749) return i;
        }
        if (bot.method_6079().method_7909() instanceof class_1749) return 40;
        return -1;
    }

    /**
     * Nearest living boat with an empty method_5685 list within r of the bot's box, compared by
     * method_5858; null if none.
     */
    private class_10255 nearestEmptyBoat(double r) {
        List<class_10255> boats = bot.method_51469().method_8390(
                class_10255.class, bot.method_5829().method_1014(r),
                b -> b.method_5805() && b.method_5685().isEmpty());
        class_10255 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_10255 b : boats) {
            double d = bot.method_5858(b);
            if (d < bestD) { bestD = d; best = b; }
        }
        return best;
    }

    private class_1542 nearestBoatDrop(double r) {
        List<class_1542> items = bot.method_51469().method_8390(
                class_1542.class, bot.method_5829().method_1014(r),
                it -> it.method_5805() && it.method_6983().method_7909() instanceof class_1749);
        class_1542 best = null;
        double bestD = Double.MAX_VALUE;
        for (class_1542 it : items) {
            double d = bot.method_5858(it);
            if (d < bestD) { bestD = d; best = it; }
        }
        return best;
    }

    /**
     * Sets yaw from the horizontal offset to pos, copies it to field_6241 and uses the given pitch
     * as is.
     */
    private void faceToward(class_243 pos, float pitch) {
        double dx = pos.field_1352 - bot.method_23317(), dz = pos.field_1350 - bot.method_23321();
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        bot.method_36456(yaw);
        bot.field_6241 = yaw;
        bot.method_36457(pitch);
    }
}
