package tellarix.util;

import net.minecraft.class_1661;
import net.minecraft.class_1799;

public final class InventoryUtils {
    private InventoryUtils() {}

    /**
     * Brings the stack in a main-inventory slot into the hotbar and returns the hotbar index now
     * holding it: a hotbar slot is returned as it is; otherwise the stack goes to the first empty
     * hotbar slot, or swaps with the selected one. -1 for a slot outside the main inventory.
     */
    public static int moveToHotbarSafe(class_1661 inv, int slot) {
        // Slots 0-8 are the hotbar and 9-35 the rest of the main inventory; any other index gives
        // -1.
        if (slot >= 0 && slot < 9) return slot;
        if (slot < 0 || slot >= 36) return -1;
        int to = inv.field_7545;
        for (int i = 0; i < 9; i++) {
            if (inv.method_5438(i).method_7960()) { to = i; break; }
        }
        class_1799 moved = inv.method_5438(slot);
        // A swap: the hotbar stack, empty or not, goes into the old slot. The selected slot is not
        // changed here, so the caller selects the returned index.
        inv.method_5447(slot, inv.method_5438(to));
        inv.method_5447(to, moved);
        return to;
    }
}
