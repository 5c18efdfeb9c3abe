package tellarix.util;

import net.minecraft.class_1304;
import net.minecraft.class_3222;

public final class EquipmentSync {
    private EquipmentSync() {}

    /**
     * Equips the selected hotbar stack in the main hand now, so a hit in this tick uses the item
     * just switched to instead of waiting for the player's next tick.
     */
    public static void syncNow(class_3222 bot) {
        // Reads whatever the inventory reports as selected, so call this after the selected slot
        // has been changed.
        bot.method_5673(class_1304.field_6173, bot.method_31548().method_7391());
    }
}
