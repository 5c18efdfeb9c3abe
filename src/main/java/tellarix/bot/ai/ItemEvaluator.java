/*
 * Scores item stacks so callers can rank them. Each scorer first checks the item kind and returns
 * 0 on a mismatch, then adds per-enchantment values to a base. The weapon base comes from the
 * stack's own attack-damage modifiers, while the mace and shield bases are fixed. Enchantments are
 * matched by the path of their registry key, and unlisted ones fall to a small per-level default.
 * No state is shared between calls.
 */
package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Pure item-stat scorers for weapons, the mace and shields.
 *
 * Weapon scoring values ATTACK_DAMAGE plus a fixed set of enchantments, but
 * not attack speed. ATTACK_DAMAGE is read from the stack's own attribute
 * modifiers for the main hand (no player context), since this is for
 * sorting/scoring, not live damage simulation.
 */
public final class ItemEvaluator {
    private ItemEvaluator() {}

    public static boolean isWeapon(class_1799 s) {
        // Excluding the mace here means scoreWeapon gives it 0, so maces are only ranked through
        // scoreMace.
        if (s.method_7960() || s.method_31574(class_1802.field_49814)) return false; // mace scored separately
        class_9285 mods = s.method_58694(class_9334.field_49636);
        if (mods == null) return false;
        // A stack is a weapon only when its modifiers, applied to a base of 0 for the main hand,
        // yield positive attack damage.
        return mods.method_57481(class_5134.field_23721, 0.0, class_1304.field_6173) > 0;
    }

    public static double scoreWeapon(class_1799 s) {
        if (!isWeapon(s)) return 0;
        // No null check is needed because isWeapon already required this component.
        double score = s.method_58694(class_9334.field_49636)
                .method_57481(class_5134.field_23721, 0.0, class_1304.field_6173);
        class_9304 ench = s.method_58694(class_9334.field_49633);
        if (ench != null) {
            for (class_6880<class_1887> e : ench.method_57534()) {
                // Example: a stack with 7 attack damage, Sharpness 5 and Unbreaking 3 scores 7 +
                // 12.5 + 1.5 = 21.
                score += weaponEnchantValue(e, ench.method_57536(e));
            }
        }
        return score;
    }

    public static boolean isMace(class_1799 s) {
        return !s.method_7960() && s.method_31574(class_1802.field_49814);
    }

    /** Mace score: a fixed base plus its own enchantment values. */
    public static double scoreMace(class_1799 s) {
        if (!isMace(s)) return 0;
        double score = 6; // base, independent of enchants
        class_9304 ench = s.method_58694(class_9334.field_49633);
        if (ench != null) {
            for (class_6880<class_1887> e : ench.method_57534()) {
                score += maceEnchantValue(e, ench.method_57536(e));
            }
        }
        return score;
    }

    private static double maceEnchantValue(class_6880<class_1887> holder, int level) {
        // A holder without a registry key yields an empty key, which falls through to the default
        // case.
        String key = holder.method_40230().map(class_5321::method_29177).map(id -> id.method_12832()).orElse("");
        return switch (key) {
            case "density" -> level * 10.0;
            case "breach" -> level * 4.0;
            case "wind_burst" -> level * 6.0;
            case "smite" -> level * 1.0;
            case "fire_aspect" -> level * 1.5;
            // Mending adds a flat 5 whatever its level.
            case "mending" -> 5;
            case "unbreaking" -> level * 0.5;
            default -> level * 0.3;
        };
    }

    public static boolean isShield(class_1799 s) {
        return !s.method_7960() && s.method_31574(class_1802.field_8255);
    }

    public static double scoreShield(class_1799 s) {
        if (!isShield(s)) return 0;
        double score = 2; // baseline
        class_9304 ench = s.method_58694(class_9334.field_49633);
        if (ench != null) {
            for (class_6880<class_1887> e : ench.method_57534()) {
                score += shieldEnchantValue(e, ench.method_57536(e));
            }
        }
        return score;
    }

    private static double weaponEnchantValue(class_6880<class_1887> holder, int level) {
        String key = holder.method_40230().map(class_5321::method_29177).map(id -> id.method_12832()).orElse("");
        return switch (key) {
            case "sharpness" -> level * 2.5;
            case "smite" -> level * 1.0;
            case "bane_of_arthropods" -> level * 0.8;
            case "fire_aspect" -> level * 1.5;
            case "looting" -> level * 1.0;
            case "knockback" -> level * 1.0;
            case "sweeping_edge" -> level * 1.0;
            case "mending" -> 5;
            case "unbreaking" -> level * 0.5;
            // Unlisted enchantments still add a little, so level 2 of one adds 0.6.
            default -> level * 0.3;
        };
    }

    private static double shieldEnchantValue(class_6880<class_1887> holder, int level) {
        String key = holder.method_40230().map(class_5321::method_29177).map(id -> id.method_12832()).orElse("");
        return switch (key) {
            case "mending" -> 5;
            case "unbreaking" -> level * 0.5;
            // Example: a shield with Unbreaking 3 and Mending scores 2 + 1.5 + 5 = 8.5.
            default -> level * 0.1;
        };
    }
}
