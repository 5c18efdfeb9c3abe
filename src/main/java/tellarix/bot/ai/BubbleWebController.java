package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Places one cobweb at the bot's feet and one at its head, holds still while the
 * {@link HealingController} heals inside that web box, then throws an ender pearl at the target.
 *
 * <p>Needs at least two cobwebs and one ender pearl to start, and waits out a cooldown after each
 * finished sequence before it can start again.
 */
public final class BubbleWebController {

    private enum Phase { IDLE, FEET, HEAD, HEAL, PEARL }

    private static final int PLACE_WINDUP = 2;   // ticks spent aiming before a placement attempt
    private static final float HEAL_TARGET_HP = 16.0f;
    private static final int HEAL_MAX_TICKS = 120;   // give up healing after ~6s
    private static final int PEARL_MAX_TICKS = 40;   // retry the pearl throw for ~2s, then stop
    private static final int COOLDOWN = 200;          // 10s before re-arming
    private static final int PLACE_FAIL_CAP = 20;     // bail if a web never registers

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private Phase phase = Phase.IDLE;
    private int phaseTick = 0;
    private int placeFails = 0;
    private int cooldown = 0;
    private int prevSlot = -1;

    public BubbleWebController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    /** True while a sequence is running. */
    public boolean isActive() { return phase != Phase.IDLE; }

    /** Off cooldown, idle, on the ground, with at least two cobwebs and one ender pearl. */
    public boolean canStart() {
        // Short-circuit order keeps the inventory scans off most ticks: they only run once the
        // cooldown is zero, the phase is idle and the bot is on the ground. Stacks are summed
        // across slots 0..35, so two single cobwebs in different slots satisfy the count of 2.
        return cooldown == 0 && phase == Phase.IDLE && bot.method_24828() && countItem(class_1802.field_8786) >= 2
                && countItem(class_1802.field_8634) >= 1;
    }

    /**
     * Runs one tick, starting a new sequence when {@link #canStart()} allows. Returns true while the
     * sequence owns the bot this tick.
     */
    public boolean tick(class_1309 target, HealingController healing, EnderPearlController pearl) {
        // The cooldown counts down on every tick, including ticks inside a sequence, but finish()
        // sets it back to COOLDOWN, so the wait effectively starts when a sequence ends.
        if (cooldown > 0) cooldown--;
        if (phase == Phase.IDLE) {
            if (!canStart()) return false;
            // The selected hotbar slot is saved before any cobweb is equipped, so finish() can put
            // it back.
            prevSlot = bot.method_31548().field_7545;
            phase = Phase.FEET;
            phaseTick = 0;
        }
        BotCommands.stopMoving(server, botName);   // hold still for the whole sequence
        switch (phase) {
            case FEET -> { return tickPlace(bot.method_24515(), Phase.HEAD); }
            case HEAD -> { return tickPlace(bot.method_24515().method_10084(), Phase.HEAL); }
            case HEAL -> {
                if (target != null && target.method_5805() && boxIntact()) {
                    boolean healed = healing.tick(true, target, false);
                    boolean full = bot.method_6032() >= HEAL_TARGET_HP;
                    // Moves on when HP reaches 16, when healing reports no progress after the
                    // first 9 ticks (phaseTick 0..8 are tolerated), or after HEAL_MAX_TICKS ticks.
                    if (full || (!healed && phaseTick > 8) || phaseTick >= HEAL_MAX_TICKS) {
                        healing.abortHealing();
                        advance(Phase.PEARL);
                        return true;
                    }
                    phaseTick++;
                    return true;   // healing controller drives the heal inside the box
                }
                // A dead or missing target, or a broken web at feet or head, skips straight to the
                // pearl without healing.
                healing.abortHealing();
                advance(Phase.PEARL);
                return true;
            }
            case PEARL -> {
                // A successful throw ends the sequence and returns false, so the caller gets the
                // bot back on that same tick.
                if (target != null && target.method_5805() && pearl.tryThrow(target)) { finish(); return false; }
                // The pre-increment means at most PEARL_MAX_TICKS - 1 retry ticks follow the first
                // failed try.
                if (target != null && target.method_5805() && ++phaseTick < PEARL_MAX_TICKS) return true; // retry
                finish();
                return false;
            }
            default -> { return false; }
        }
    }

    private boolean tickPlace(class_2338 pos, Phase next) {
        class_1937 world = bot.method_51469();
        // Already-present cobweb counts as placed, so a web placed earlier or by someone else
        // skips this step without touching the inventory.
        if (world.method_8320(pos).method_27852(class_2246.field_10343)) { advance(next); return true; }   // already placed
        int s = equipCobweb();
        if (s < 0) { finish(); return false; }   // out of cobweb
        bot.method_31548().field_7545 = s;
        lookAt(pos);
        // Each web gets PLACE_WINDUP ticks of aiming first (phaseTick 0 and 1) before the first
        // placement attempt on the third tick.
        if (phaseTick < PLACE_WINDUP) { phaseTick++; return true; }
        placeWebAt(pos, s);
        if (world.method_8320(pos).method_27852(class_2246.field_10343)) {
            advance(next);
        } else if (++placeFails >= PLACE_FAIL_CAP) {
            finish();
        }
        return phase != Phase.IDLE;   // keep ticking this web next tick unless bailed
    }

    private void placeWebAt(class_2338 pos, int slot) {
        class_1937 world = bot.method_51469();
        class_1799 web = bot.method_31548().method_5438(slot);
        // Does nothing unless the slot really holds cobweb and the target cell is air, so an
        // occupied cell counts as a failed attempt in tickPlace.
        if (!web.method_31574(class_1802.field_8786) || !world.method_8320(pos).method_26215()) return;
        class_2338 against = pos.method_10074();
        // The hit point is the bottom centre of the target cell, and the face is UP of the block
        // below, so the game places the web into pos itself.
        class_243 hit = new class_243(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5);
        class_3965 bhr = new class_3965(hit, class_2350.field_11036, against, false);
        bot.field_13974.method_14262(bot, world, web, class_1268.field_5808, bhr);
        bot.method_6104(class_1268.field_5808);
    }

    /** Feet + head both webbed. */
    private boolean boxIntact() {
        class_1937 world = bot.method_51469();
        class_2338 feet = bot.method_24515();
        return world.method_8320(feet).method_27852(class_2246.field_10343)
                && world.method_8320(feet.method_10084()).method_27852(class_2246.field_10343);
    }

    /** Moves the first cobweb found in slots 0..35 into the hotbar and returns its hotbar slot, or -1. */
    private int equipCobweb() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8786)) {
                return InventoryUtils.moveToHotbarSafe(inv, i);
            }
        }
        return -1;
    }

    private int countItem(class_1792 item) {
        int n = 0;
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) if (inv.method_5438(i).method_31574(item)) n += inv.method_5438(i).method_7947();
        return n;
    }

    private void lookAt(class_2338 pos) {
        double dx = (pos.method_10263() + 0.5) - bot.method_33571().field_1352;
        double dy = (pos.method_10264() + 0.5) - bot.method_33571().field_1351;
        double dz = (pos.method_10260() + 0.5) - bot.method_33571().field_1350;
        double h = Math.sqrt(dx * dx + dz * dz);
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, h)));
        bot.field_6241 = bot.method_36454();
    }

    private void advance(Phase next) { phase = next; phaseTick = 0; placeFails = 0; }

    private void finish() {
        // Only a valid hotbar index (0..8) is restored. prevSlot is -1 when no sequence ran.
        if (prevSlot >= 0 && prevSlot < 9) bot.method_31548().field_7545 = prevSlot;
        phase = Phase.IDLE;
        phaseTick = 0;
        placeFails = 0;
        prevSlot = -1;
        cooldown = COOLDOWN;
    }

    /**
     * Hard-stops the sequence, clearing any item in use immediately. Does not restore the
     * previous hotbar slot or start the cooldown.
     */
    public void reset() {
        if (bot.method_6115()) bot.method_6021();
        phase = Phase.IDLE;
        phaseTick = 0;
        placeFails = 0;
        prevSlot = -1;
    }

}
