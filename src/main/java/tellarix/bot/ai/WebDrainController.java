/*
 * Each tick(target) passes a chain of gates: no cooldown, a live target, a server level, the
 * useWebDrain setting, field_10343 at the target's feet or head, an empty bucket in slots 0 to 35,
 * and water in reach. Any failing gate clears the reaction countdown. Once all gates hold, a
 * difficulty-based delay counts down over consecutive passing ticks, then one roll chooses between
 * draining and a longer skip cooldown. cooldown also serves as the busy flag for isExecuting.
 */
package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;

/**
 * Web drain (bot-only): when the target is stuck in a cobweb and a water
 * block near it is within reach, scoop that water up with an empty bucket.
 * Acts after a difficulty-based reaction delay and only if the drain roll
 * passes; an empty bucket outside the hotbar is swapped in temporarily.
 */
public final class WebDrainController {

    /**
     * The search box spans 5 blocks on x and z and from 1 below to 2 above the target's feet: 5 ×
     * 4 × 5 = 100 cells.
     */
    private static final int    WATER_SCAN_R        = 2;
    /**
     * Compared squared against eye-to-block-centre distance, so the cutoff is 4.5 × 4.5 = 20.25.
     */
    private static final double REACH               = 4.5;
    private static final int    DRAIN_COOLDOWN      = 8;
    private static final int    SKIP_COOLDOWN       = 16;

    private final class_3222 bot;
    private int cooldown = 0;
    /**
     * -1 means no countdown is running; the first tick on which every gate passes loads it from
     * the difficulty parameters.
     */
    private int reactTicks = -1;

    public WebDrainController(class_3222 bot) {
        this.bot = bot;
    }

    /** True when water was drained this tick (caller should stop other actions). */
    public boolean tick(class_1309 target) {
        // Clearing the countdown here makes a fresh delay apply after every cooldown.
        if (cooldown > 0) { cooldown--; reactTicks = -1; return false; }
        if (target == null || !target.method_5805()) { reactTicks = -1; return false; }
        if (!(bot.method_51469() instanceof class_3218 level)) { reactTicks = -1; return false; }

        EffectiveSettings es = new EffectiveSettings(bot.method_5477().getString());
        if (!es.useWebDrain()) { reactTicks = -1; return false; }
        if (!targetInCobweb(level, target)) { reactTicks = -1; return false; }

        int bucketSlot = findEmptyBucket();
        if (bucketSlot < 0) { reactTicks = -1; return false; }

        class_2338 water = findDrainableWater(level, target);
        if (water == null) { reactTicks = -1; return false; }

        if (reactTicks < 0) {
            // Example: a delay of 3 counts 3 → 2 → 1 → 0 over three ticks that return false, and
            // the fourth eligible tick acts.
            reactTicks = es.difficultyParams().webDrainDelayTicks();
        }
        if (reactTicks > 0) { reactTicks--; return false; }
        reactTicks = -1;

        if (!es.rollWebDrain()) {
            cooldown = SKIP_COOLDOWN;
            return false;
        }

        drain(level, water, bucketSlot);
        cooldown = DRAIN_COOLDOWN;
        return true;
    }

    public boolean isExecuting() { return cooldown > 0; }

    public void reset() { cooldown = 0; reactTicks = -1; }

    private boolean targetInCobweb(class_1937 level, class_1309 target) {
        class_2338 feet = target.method_24515();
        return level.method_8320(feet).method_27852(class_2246.field_10343)
            || level.method_8320(feet.method_10084()).method_27852(class_2246.field_10343);
    }

    private int findEmptyBucket() {
        class_1661 inv = bot.method_31548();
        // Returns the lowest matching slot, so a hotbar bucket (0 to 8) wins over one in the main
        // inventory.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8550)) return i;
        }
        return -1;
    }

    private class_2338 findDrainableWater(class_1937 level, class_1309 target) {
        class_2338 base = target.method_24515();
        class_243 eye = bot.method_33571();
        class_2338 best = null;
        // Seeding with REACH squared rejects water beyond reach. Because of <=, a later cell at
        // equal distance replaces an earlier one.
        double bestD = REACH * REACH;
        for (int dx = -WATER_SCAN_R; dx <= WATER_SCAN_R; dx++) {
            for (int dy = -1; dy <= WATER_SCAN_R; dy++) {
                for (int dz = -WATER_SCAN_R; dz <= WATER_SCAN_R; dz++) {
                    class_2338 p = base.method_10069(dx, dy, dz);
                    if (!level.method_8320(p).method_27852(class_2246.field_10382)) continue;
                    double d = eye.method_1028(p.method_10263() + 0.5, p.method_10264() + 0.5, p.method_10260() + 0.5);
                    if (d <= bestD) { bestD = d; best = p; }
                }
            }
        }
        return best;
    }

    private void drain(class_1937 level, class_2338 water, int bucketSlot) {
        class_1661 inv = bot.method_31548();
        int prevSel = inv.field_7545;

        int useSlot = bucketSlot;
        boolean swapped = false;
        int storedAt = -1;
        // method_14256 is given the stack in the selected hotbar slot, so a main-inventory bucket
        // is copied into that slot and the held item is parked in the bucket's old slot.
        if (bucketSlot > 8) {
            storedAt = bucketSlot;
            useSlot = prevSel;
            class_1799 bucket = inv.method_5438(storedAt).method_7972();
            class_1799 held = inv.method_5438(useSlot).method_7972();
            inv.method_5447(useSlot, bucket);
            inv.method_5447(storedAt, held);
            swapped = true;
        }

        inv.field_7545 = useSlot;
        aimAt(water);
        bot.field_13974.method_14256(bot, level, inv.method_5438(useSlot), class_1268.field_5808);
        bot.method_6104(class_1268.field_5808);

        // Swaps back so the original item returns to the selected slot and the used bucket goes to
        // storage. Both stacks are copied first because both slots are overwritten.
        if (swapped) {
            class_1799 nowWater = inv.method_5438(useSlot).method_7972();
            class_1799 original = inv.method_5438(storedAt).method_7972();
            inv.method_5447(useSlot, original);
            inv.method_5447(storedAt, nowWater);
        }
        inv.field_7545 = prevSel;
    }

    private void aimAt(class_2338 water) {
        class_243 eye = bot.method_33571();
        double dx = water.method_10263() + 0.5 - eye.field_1352;
        double dy = water.method_10264() + 0.5 - eye.field_1351;
        double dz = water.method_10260() + 0.5 - eye.field_1350;
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // Example: a block 1 below the eye at horizontal distance 1 gives pitch -atan2(-1, 1) = 45
        // degrees.
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
        bot.field_6241 = bot.method_36454();
    }
}
