package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

/**
 * Pre-charges the crossbows in the hotbar so a loaded one is ready when it is needed (the cart
 * techniques fire them). One crossbow is loaded at a time: it is selected, use is held for
 * {@link #LOAD_TICKS} ticks and let go, and the slot selected before is restored. A load starts
 * only with arrows carried, no item in use and the bot not just hit.
 */
public final class CrossbowChargeController {

    /**
     * 30 ticks is 1.5 seconds at the server's 20 ticks per second.
     */
    private static final int LOAD_TICKS = 30;

    private final class_3222 bot;
    /**
     * -1 in loadingSlot means no load is running; -1 in prevSlot means there is no slot to
     * restore.
     */
    private int loadingSlot = -1;
    private int prevSlot = -1;
    private int loadTicks = 0;

    public CrossbowChargeController(class_3222 bot) {
        this.bot = bot;
    }

    /** True while a crossbow is being loaded (the caller leaves the bot's hands alone). */
    public boolean tick() {
        class_1661 inv = bot.method_31548();
        if (loadingSlot >= 0) {
            class_1799 xbow = inv.method_5438(loadingSlot);
            // Something else took the slot or the crossbow, or it is loaded already: stop here.
            if (inv.field_7545 != loadingSlot || !xbow.method_31574(class_1802.field_8399) || class_1764.method_7781(xbow)) {
                finish();
                return false;
            }
            // If the hold stopped, use is pressed again, but loadTicks keeps counting, so the
            // release still comes 30 ticks after the load began.
            if (!bot.method_6115()) bot.method_6019(class_1268.field_5808);
            if (++loadTicks < LOAD_TICKS) return true;
            bot.method_6075();
            finish();
            return false;
        }
        if (bot.method_6115() || bot.field_6235 > 0 || !hasArrows()) return false;
        int slot = unloadedCrossbow();
        if (slot < 0) return false;
        // The selection is saved before the switch so finish() can put it back.
        prevSlot = inv.field_7545;
        inv.field_7545 = slot;
        loadingSlot = slot;
        loadTicks = 0;
        bot.method_6019(class_1268.field_5808);
        return true;
    }

    private void finish() {
        class_1661 inv = bot.method_31548();
        // The old slot comes back only if the crossbow slot is still selected; a selection made by
        // other code is left as it is.
        if (inv.field_7545 == loadingSlot && prevSlot >= 0) inv.field_7545 = prevSlot;
        loadingSlot = -1;
        prevSlot = -1;
        loadTicks = 0;
    }

    private int unloadedCrossbow() {
        class_1661 inv = bot.method_31548();
        // Only hotbar slots 0-8, because the load works by selecting the slot.
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (s.method_31574(class_1802.field_8399) && !class_1764.method_7781(s)) return i;
        }
        return -1;
    }

    private boolean hasArrows() {
        class_1661 inv = bot.method_31548();
        // Main inventory 0-35, then slot 40, the offhand.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31573(class_3489.field_18317)) return true;
        }
        return inv.method_5438(40).method_31573(class_3489.field_18317);
    }
}
