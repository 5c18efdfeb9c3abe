package tellarix.bot.ai;

import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_6862;

import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;

/**
 * Keeps a fixed set of items in the hotbar: a few exact items, one item of
 * each of two weapon tags, a lunge spear and a riptide trident. When none is
 * in the hotbar but one sits in the main inventory, it is moved over with
 * InventoryUtils.moveToHotbarSafe.
 */
public final class LoadoutManager {
    private final class_3222 bot;

    public LoadoutManager(class_3222 bot) {
        this.bot = bot;
    }

    /**
     * The checks run in this order, and each one moves at most one stack per tick. A full loadout
     * therefore fills in over several ticks.
     */
    public void tick() {
        class_1661 inv = bot.method_31548();
        ensureExactItem(inv, class_1802.field_49814);
        ensureExactItem(inv, class_1802.field_8102);
        ensureExactItem(inv, class_1802.field_8399);
        ensureExactItem(inv, class_1802.field_49098);

        // Tagged weapons: wherever they sit in the main inventory, pull
        // one into the hotbar.
        ensureTagged(inv, class_3489.field_42611);
        ensureTagged(inv, class_3489.field_42612);
        ensureLungeSpear(inv);
        ensureRiptideTrident(inv);
    }

    /**
     * Slots 0-8 are the hotbar and slots 9-35 are the main inventory. If the item is already in
     * the hotbar, nothing is moved. Otherwise the first match in the main inventory is moved.
     */
    private void ensureExactItem(class_1661 inv, class_1792 item) {
        for (int slot = 0; slot < 9; slot++) {
            if (inv.method_5438(slot).method_31574(item)) return;
        }
        for (int slot = 9; slot < 36; slot++) {
            if (inv.method_5438(slot).method_31574(item)) {
                InventoryUtils.moveToHotbarSafe(inv, slot);
                return;
            }
        }
    }

    /**
     * The hotbar counts as satisfied if any item carries the tag, even if it is not the best such
     * item.
     */
    private void ensureTagged(class_1661 inv, class_6862<class_1792> tag) {
        for (int slot = 0; slot < 9; slot++) {
            if (inv.method_5438(slot).method_31573(tag)) return;
        }
        for (int slot = 9; slot < 36; slot++) {
            if (inv.method_5438(slot).method_31573(tag)) {
                InventoryUtils.moveToHotbarSafe(inv, slot);
                return;
            }
        }
    }

    /**
     * Any item with lunge at level 3 or higher qualifies. The item type is not checked here.
     */
    private void ensureLungeSpear(class_1661 inv) {
        for (int slot = 0; slot < 9; slot++) {
            if (EnchantmentUtils.hasEnchantAtLeast(inv.method_5438(slot), "lunge", 3)) return;
        }
        for (int slot = 9; slot < 36; slot++) {
            if (EnchantmentUtils.hasEnchantAtLeast(inv.method_5438(slot), "lunge", 3)) {
                InventoryUtils.moveToHotbarSafe(inv, slot);
                return;
            }
        }
    }

    /**
     * Only a trident with riptide at level 3 or higher qualifies. A lower-level riptide trident in
     * the hotbar does not stop the move.
     */
    private void ensureRiptideTrident(class_1661 inv) {
        for (int slot = 0; slot < 9; slot++) {
            var s = inv.method_5438(slot);
            if (s.method_31574(class_1802.field_8547) && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 3)) return;
        }
        for (int slot = 9; slot < 36; slot++) {
            var s = inv.method_5438(slot);
            if (s.method_31574(class_1802.field_8547) && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 3)) {
                InventoryUtils.moveToHotbarSafe(inv, slot);
                return;
            }
        }
    }

}
