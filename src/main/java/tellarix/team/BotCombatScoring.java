/*
 * Estimates a bot's combat strength as one summed number, higher meaning stronger, and returns 0.0
 * for a null bot. It adds ArmorEvaluator scores for the four ARMOR entries, an ItemEvaluator score
 * for the main-hand and off-hand stacks, and flat bonuses for certain inventory stacks.
 */
package tellarix.team;

import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import tellarix.bot.ai.ArmorEvaluator;
import tellarix.bot.ai.ItemEvaluator;

/**
 * Estimate how strong a bot is in combat. Higher is better.
 * Based on current armor, held weapon, off-hand item, and inventory items.
 */
public final class BotCombatScoring {

    /**
     * Fixed list of the four slots passed to method_6118; each entry contributes one
     * ArmorEvaluator score to the total.
     */
    private static final class_1304[] ARMOR = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    private BotCombatScoring() {}

    public static double score(class_3222 bot) {
        if (bot == null) {
            return 0.0;
        }

        double total = 0.0;

        for (class_1304 slot : ARMOR) {
            total += ArmorEvaluator.score(bot.method_6118(slot));
        }

        total += ItemEvaluator.scoreWeapon(bot.method_6047());

        class_1799 offhand = bot.method_6079();
        // An off-hand stack matching field_8255 is scored with scoreShield; any other off-hand
        // stack, including an empty one, goes through scoreWeapon.
        if (offhand.method_31574(class_1802.field_8255)) {
            total += ItemEvaluator.scoreShield(offhand);
        } else {
            total += ItemEvaluator.scoreWeapon(offhand);
        }

        class_1661 inv = bot.method_31548();
        // The bonus is a fixed amount per matching stack, whatever its size. For example, two
        // stacks matching field_8288 and one matching field_8463 add 6.0 + 6.0 + 1.5 = 13.5.
        // Stacks matching none of the five items add nothing.
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_7960()) {
                continue;
            }
            if (stack.method_31574(class_1802.field_8288)) {
                total += 6.0;
            } else if (stack.method_31574(class_1802.field_8367)) {
                total += 4.0;
            } else if (stack.method_31574(class_1802.field_8463)) {
                total += 1.5;
            } else if (stack.method_31574(class_1802.field_49814)) {
                total += 12.0;
            } else if (stack.method_31574(class_1802.field_8833)) {
                total += 5.0;
            }
        }

        return total;
    }
}
