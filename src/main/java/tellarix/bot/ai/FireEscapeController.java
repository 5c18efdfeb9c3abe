package tellarix.bot.ai;

import net.minecraft.class_1294;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

/**
 * Places a water source block at the bot's feet when it is burning or in lava,
 * then removes the water again and gives the water bucket back.
 *
 * Call tick() every server tick.
 */
public final class FireEscapeController {

    /**
     * Water stays for 10 ticks, long enough to put out fire, before it is picked back up.
     */
    private static final int PICKUP_DELAY = 10; // ticks before collecting water & returning bucket

    private final class_3222 bot;

    private boolean    active     = false;
    private int        pickupTimer = 0;
    private class_2338 waterPos   = null;
    private int        bucketSlot = -1;

    public FireEscapeController(class_3222 bot) {
        this.bot = bot;
    }

    /**
     * Call every server tick. Returns true if it consumed the tick
     * (i.e. placing water or waiting to collect it).
     */
    public boolean tick() {
        if (active) {
            // While water is placed, every tick is consumed until collection, even if the bot
            // stops burning.
            if (--pickupTimer <= 0) collectWater();
            return true;
        }

        if (!needsEscape()) return false;

        int slot = findWaterBucket();
        if (slot < 0) return false;

        class_1937 level = bot.method_51469();
        class_2338 feet  = bot.method_24515();
        class_2680 state = level.method_8320(feet);
        // Water is placed only into air or an existing water block; otherwise a block at the feet
        // would be overwritten.
        if (!state.method_26215() && !state.method_27852(class_2246.field_10164)) return false;

        // Place water source block
        level.method_8652(feet, class_2246.field_10382.method_9564(), 3);
        // Replace the water bucket with an empty bucket while the water is placed
        bot.method_31548().method_5447(slot, new class_1799(class_1802.field_8550));

        active     = true;
        waterPos   = feet;
        bucketSlot = slot;
        pickupTimer = PICKUP_DELAY;
        return true;
    }

    private boolean needsEscape() {
        if (!bot.method_5809() && !bot.method_5771()) return false;
        // With fire resistance, burning does no harm, so the bucket is not used.
        return !bot.method_6059(class_1294.field_5918); // no fire resistance
    }

    private void collectWater() {
        class_1937 level = bot.method_51469();
        // Only water that is still there is removed; if the block changed meanwhile, it is left
        // alone.
        if (waterPos != null && level.method_8320(waterPos).method_27852(class_2246.field_10382)) {
            level.method_8652(waterPos, class_2246.field_10124.method_9564(), 3);
        }
        if (bucketSlot >= 0) {
            // The water bucket is given back even if the water was not found, so the item is never
            // lost.
            bot.method_31548().method_5447(bucketSlot, new class_1799(class_1802.field_8705));
        }
        active     = false;
        waterPos   = null;
        bucketSlot = -1;
    }

    private int findWaterBucket() {
        // Only the 36 main inventory slots are searched.
        for (int i = 0; i < 36; i++) {
            if (bot.method_31548().method_5438(i).method_31574(class_1802.field_8705)) return i;
        }
        return -1;
    }
}
