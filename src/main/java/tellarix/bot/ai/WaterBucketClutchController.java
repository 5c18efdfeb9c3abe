package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.util.InventoryUtils;

/**
 * Water-bucket clutch on a long fall. Selects a water bucket, places water just before landing,
 * then scoops it back up with an empty bucket and restores the previously selected hotbar slot.
 */
public final class WaterBucketClutchController {

    /**
     * Clutching is considered only once the fall distance reaches 4 blocks while descending.
     */
    private static final float MIN_FALL_DIST  = 4.0f;
    /** Deploy when this close to the ground (blocks below feet), or sooner if the next tick lands. */
    private static final int   DEPLOY_HEIGHT  = 2;
    private static final int   SCAN_DEPTH     = 30;
    private static final int   COLLECT_TIMEOUT = 60;

    private final class_3222 bot;

    private boolean rolledThisFall = false;
    private boolean willClutch = false;
    private int bucketSlot = -1;
    private int prevSelected = -1;

    private boolean collectingClutch = false;
    private class_2338 clutchWaterPos = null;
    private int clutchBucketSlot = -1;
    private int clutchTimer = 0;

    public WaterBucketClutchController(class_3222 bot) {
        this.bot = bot;
    }

    /** True when this tick is busy with bucket deploy / scoop (caller should stop moving). */
    public boolean tick() {
        class_1661 inv = bot.method_31548();

        // Landing ends the fall. A pending scoop runs immediately, else a slot switched to the
        // bucket is restored, and the one-roll-per-fall state is cleared for the next fall.
        if (bot.method_24828()) {
            if (collectingClutch) collectClutchWater(inv);
            else restoreSlot(inv);
            rolledThisFall = false;
            willClutch = false;
            bucketSlot = -1;
            return false;
        }

        // While waiting to scoop mid-air, for example after bouncing off the water, the tick stays
        // busy. After 60 ticks the scoop is forced anyway.
        if (collectingClutch) {
            clutchTimer++;
            if (clutchTimer >= COLLECT_TIMEOUT) collectClutchWater(inv);
            return true;
        }

        if (bot.method_18798().field_1351 >= 0.0) return false;
        if (bot.field_6017 < MIN_FALL_DIST) return false;

        // The roll happens once per fall, so a failed roll is not retried on later ticks of the
        // same fall.
        if (!rolledThisFall) {
            rolledThisFall = true;
            EffectiveSettings es = new EffectiveSettings(bot.method_5477().getString());
            if (es.waterBucketClutch() && es.rollClutch()) {
                int slot = findWaterBucket(inv);
                if (slot >= 0) {
                    // The original slot is saved before switching so restoreSlot can put it back
                    // after the scoop, on abort or on landing without a pour.
                    prevSelected = inv.field_7545;
                    bucketSlot = slot;
                    willClutch = true;
                    inv.field_7545 = slot;
                }
            }
        }

        if (!willClutch) return false;

        // The bucket slot is reapplied each tick because other controllers may change the
        // selection while falling.
        inv.field_7545 = bucketSlot;
        // A fall of more than DEPLOY_HEIGHT a tick would pass the deploy height, so the water also
        // goes down on the last tick above the ground.
        int toGround = blocksToGround();
        double height = toGround - 1 + bot.method_23318() - Math.floor(bot.method_23318());
        if (toGround > DEPLOY_HEIGHT && height > -bot.method_18798().field_1351) return true;

        deployWater(inv, toGround);
        return true;
    }

    private void deployWater(class_1661 inv, int toGround) {
        // If the bucket is gone by deploy time, the clutch is abandoned and the original slot is
        // restored.
        if (!inv.method_5438(bucketSlot).method_31574(class_1802.field_8705)) {
            willClutch = false;
            restoreSlot(inv);
            return;
        }
        // Looks straight down so the water is used on the block below the feet.
        bot.method_36457(90.0f);
        bot.field_6241 = bot.method_36454();
        bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_5438(bucketSlot), class_1268.field_5808);
        bot.method_6104(class_1268.field_5808);

        // Records the cell on top of the ground below, where the water goes. The scoop later checks
        // this block and the one below it.
        clutchWaterPos = class_2338.method_49638(bot.method_73189()).method_10087(toGround - 1);
        clutchBucketSlot = bucketSlot;
        collectingClutch = true;
        clutchTimer = 0;
        willClutch = false;
        TellaRix.LOGGER.info("[TellaRix] '{}' water bucket clutch! (difficulty: {})",
            bot.method_5477().getString(), new EffectiveSettings(bot.method_5477().getString()).difficulty());
    }

    private void collectClutchWater(class_1661 inv) {
        class_1937 level = bot.method_51469();
        if (clutchWaterPos != null && clutchBucketSlot >= 0) {
            class_2338 waterAt = null;
            for (class_2338 p : new class_2338[]{ clutchWaterPos, clutchWaterPos.method_10074() }) {
                if (level.method_8320(p).method_27852(class_2246.field_10382)) {
                    waterAt = p;
                    break;
                }
            }
            int emptySlot = -1;
            // Only the hotbar is searched for an empty bucket. Without one the water stays in
            // place, but the slot is still restored.
            for (int i = 0; i < 9; i++) {
                if (inv.method_5438(i).method_31574(class_1802.field_8550)) {
                    emptySlot = i;
                    break;
                }
            }
            if (waterAt != null && emptySlot >= 0) {
                int prevSel = inv.field_7545;
                inv.field_7545 = emptySlot;
                double dx = waterAt.method_10263() + 0.5 - bot.method_33571().field_1352;
                double dy = waterAt.method_10264() + 0.5 - bot.method_33571().field_1351;
                double dz = waterAt.method_10260() + 0.5 - bot.method_33571().field_1350;
                double horiz = Math.sqrt(dx * dx + dz * dz);
                bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
                bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, horiz)));
                bot.field_6241 = bot.method_36454();
                bot.field_13974.method_14256(bot, level, inv.method_5438(emptySlot), class_1268.field_5808);
                bot.method_6104(class_1268.field_5808);
                inv.field_7545 = prevSel;
            }
        }
        // Cleanup always runs, even if no water was found, so collecting never stays stuck on.
        restoreSlot(inv);
        collectingClutch = false;
        clutchWaterPos = null;
        clutchBucketSlot = -1;
        clutchTimer = 0;
    }

    /**
     * Marks this fall as already rolled, so no clutch starts until the bot lands.
     */
    public void suppressThisFall() {
        rolledThisFall = true;
        willClutch = false;
    }

    private void restoreSlot(class_1661 inv) {
        if (prevSelected >= 0) {
            inv.field_7545 = prevSelected;
            prevSelected = -1;
        }
    }

    private int findWaterBucket(class_1661 inv) {
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8705)) return i;
        }
        for (int i = 9; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8705)) {
                // A bucket found in the main inventory is moved into the hotbar. The returned
                // hotbar slot is used, or a negative value if the move fails.
                return InventoryUtils.moveToHotbarSafe(inv, i);
            }
        }
        return -1;
    }

    private int blocksToGround() {
        class_2338 feet = class_2338.method_49638(bot.method_73189());
        class_1937 level = bot.method_51469();
        for (int i = 1; i <= SCAN_DEPTH; i++) {
            class_2338 below = feet.method_10087(i);
            // Returns the distance to the first block with collision below the feet. If nothing is
            // found within 30 blocks, it returns 30, which counts as still far above ground.
            if (!level.method_8320(below).method_26220(level, below).method_1110()) return i;
        }
        return SCAN_DEPTH;
    }
}
