/*
 * Chooses and holds the bot's weapon by writing the selected hotbar index directly. selectWeapon
 * follows a fixed order. It takes bow or crossbow beyond RANGE_SWITCH when useBows allows, then a
 * sword, an axe, a sword or axe pulled from the main inventory, a mace, and an empty hotbar slot.
 * As a last resort it returns OTHER with the selection unchanged. getType classifies stacks, and
 * bestInHotbar uses ItemEvaluator scores to rank several items of one type.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_3489;

import tellarix.EffectiveSettings;
import tellarix.util.InventoryUtils;

/**
 * Owns *which weapon sits in the hotbar* and *which one is held*.
 *
 * In melee we use a sword if we have one, otherwise the best axe — same
 * priority every tick. If neither is in the hotbar, the best one from the
 * main inventory is pulled into the hotbar.
 */
public final class WeaponSelector {

    /** BOW/CROSSBOW only engage beyond this distance; closer → use melee. */
    public static final double RANGE_SWITCH = 7.0;

    public enum WeaponType { SWORD, AXE, BOW, CROSSBOW, MACE, OTHER, EMPTY }

    private final class_3222 bot;

    public WeaponSelector(class_3222 bot) {
        this.bot = bot;
    }

    /** At range prefers bow/crossbow when enabled and ammo allows; otherwise picks melee. */
    public WeaponType selectWeapon(class_1309 target, double dist, boolean effectivelyBlocking) {
        class_1661 inv = bot.method_31548();

        // Uses a strict comparison, so at exactly 7.0 blocks the ranged branch is skipped.
        if (dist > RANGE_SWITCH && new EffectiveSettings(bot.method_5477().getString()).useBows()) {
            boolean arrows = hasArrows();
            int bowSlot = bestInHotbar(WeaponType.BOW);
            // A bow needs arrows somewhere in the inventory. A crossbow is also taken without
            // arrows when class_1764.method_7781 accepts its stack.
            if (arrows && bowSlot >= 0) {
                inv.field_7545 = bowSlot;
                return WeaponType.BOW;
            }
            int xbowSlot = bestInHotbar(WeaponType.CROSSBOW);
            if (xbowSlot >= 0 && (arrows || class_1764.method_7781(inv.method_5438(xbowSlot)))) {
                inv.field_7545 = xbowSlot;
                return WeaponType.CROSSBOW;
            }
        }

        if (effectivelyBlocking) {
            int axeSlotB = bestInHotbar(WeaponType.AXE);
            int swordSlotB = bestInHotbar(WeaponType.SWORD);
            if (axeSlotB >= 0 && swordSlotB < 0) {
                inv.field_7545 = axeSlotB;
                return WeaponType.AXE;
            }
        }

        int swordSlot = bestInHotbar(WeaponType.SWORD);
        int axeSlot   = bestInHotbar(WeaponType.AXE);
        if (swordSlot >= 0) {
            inv.field_7545 = swordSlot;
            return WeaponType.SWORD;
        }
        if (axeSlot >= 0) {
            inv.field_7545 = axeSlot;
            return WeaponType.AXE;
        }

        // Only a sword or axe can come back from here, so a sword or axe stored in the main
        // inventory is preferred over a mace already in the hotbar.
        int pulled = pullBestMeleeFromInventory();
        if (pulled >= 0) {
            inv.field_7545 = pulled;
            return getType(inv.method_5438(pulled));
        }

        int maceSlot = bestInHotbar(WeaponType.MACE);
        if (maceSlot >= 0) {
            inv.field_7545 = maceSlot;
            return WeaponType.MACE;
        }

        // With no weapon, the first empty hotbar slot is selected. If all nine slots are occupied,
        // the current selection stays and OTHER is returned.
        for (int slot = 0; slot < 9; slot++) {
            if (inv.method_5438(slot).method_7960()) {
                inv.field_7545 = slot;
                return WeaponType.EMPTY;
            }
        }
        return WeaponType.OTHER;
    }

    /** Switches to a crossbow in the hotbar if there is one. Returns true if switched. */
    public boolean selectCrossbowIfAvailable() {
        int slot = bestInHotbar(WeaponType.CROSSBOW);
        if (slot >= 0) {
            bot.method_31548().field_7545 = slot;
            return true;
        }
        return false;
    }

    public WeaponType currentType() { return getType(bot.method_6047()); }

    /**
     * Bow, crossbow and mace are matched by item before the sword and axe tag checks, so an item
     * matching both is classified by the item check.
     */
    public static WeaponType getType(class_1799 stack) {
        if (stack.method_7960()) return WeaponType.EMPTY;
        if (stack.method_31574(class_1802.field_8102)) return WeaponType.BOW;
        if (stack.method_31574(class_1802.field_8399)) return WeaponType.CROSSBOW;
        if (stack.method_31574(class_1802.field_49814)) return WeaponType.MACE;
        if (stack.method_31573(class_3489.field_42611)) return WeaponType.SWORD;
        if (stack.method_31573(class_3489.field_42612))   return WeaponType.AXE;
        return WeaponType.OTHER;
    }

    private boolean hasArrows() {
        class_1661 inv = bot.method_31548();
        // Scans slots 0 to 35, then slot 40, for any stack with the field_18317 tag.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31573(class_3489.field_18317)) return true;
        }
        return inv.method_5438(40).method_31573(class_3489.field_18317); // offhand
    }

    /** Moves the best melee weapon from main inventory into a hotbar slot. */
    private int pullBestMeleeFromInventory() {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at 0 means a weapon must score above 0 to be pulled; on a tie, the earlier slot
        // is kept.
        double bestScore = 0;
        for (int i = 9; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            WeaponType type = getType(stack);
            if (type != WeaponType.SWORD && type != WeaponType.AXE) continue;
            double score = ItemEvaluator.scoreWeapon(stack);
            if (score > bestScore) { bestScore = score; best = i; }
        }
        if (best < 0) return -1;
        // The returned index is used as the selected slot by the caller, and a negative result
        // falls through to the mace and empty-slot steps.
        return InventoryUtils.moveToHotbarSafe(inv, best);
    }

    private int bestInHotbar(WeaponType wanted) {
        class_1661 inv = bot.method_31548();
        int best = -1;
        // Starting at -1 lets a 0 score still win. Bows and crossbows all score 1.0, so the first
        // one in slot order is chosen.
        double bestScore = -1;
        for (int i = 0; i < 9; i++) {
            class_1799 stack = inv.method_5438(i);
            if (getType(stack) != wanted) continue;
            double score = (wanted == WeaponType.BOW || wanted == WeaponType.CROSSBOW)
                ? 1.0 : (wanted == WeaponType.MACE ? ItemEvaluator.scoreMace(stack) : ItemEvaluator.scoreWeapon(stack));
            if (score > bestScore) { bestScore = score; best = i; }
        }
        return best;
    }
}
