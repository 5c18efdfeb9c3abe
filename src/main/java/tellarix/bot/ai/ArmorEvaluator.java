package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9285;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

/**
 * Pure armour scorers. A stack is armour when its own attribute modifiers give armour points in
 * one of the four armour slots; that slot is where it is worn. Pieces that are worn there but give
 * no armour (an elytra, a head) are not armour, so they never push a real piece out.
 */
public final class ArmorEvaluator {
    private ArmorEvaluator() {}

    /**
     * The first slot in this order where the stack gives armour is its slot.
     */
    private static final class_1304[] SLOTS = {
        class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
    };

    public static boolean isArmor(class_1799 s) {
        return getSlot(s) != null;
    }

    /** The armour slot the stack gives armour in, or null. */
    public static class_1304 getSlot(class_1799 s) {
        if (s.method_7960()) return null;
        class_9285 mods = s.method_58694(class_9334.field_49636);
        if (mods == null) return null;
        for (class_1304 slot : SLOTS) {
            // A base of 0.0 counts only what this stack adds, so pieces that give no armour are
            // skipped.
            if (mods.method_57481(class_5134.standinArmor, 0.0, slot) > 0) return slot;
        }
        return null;
    }

    /**
     * Armour points times 2 plus enchantment values, so a diamond chestplate (8) scores 16 and
     * Protection IV adds 6 more. Anything that is not armour, the empty stack included, scores 0.
     */
    public static double score(class_1799 s) {
        class_1304 slot = getSlot(s);
        if (slot == null) return 0;
        // getSlot returned a slot, so the stack has the modifiers component.
        double score = 2 * s.method_58694(class_9334.field_49636).method_57481(class_5134.standinArmor, 0.0, slot);
        class_9304 ench = s.method_58694(class_9334.field_49633);
        if (ench != null) {
            for (class_6880<class_1887> e : ench.method_57534()) {
                score += enchantValue(e, ench.method_57536(e));
            }
        }
        return score;
    }

    private static double enchantValue(class_6880<class_1887> holder, int level) {
        // Only the id's path is matched, so the namespace is ignored. A holder without a key falls
        // to the default.
        String key = holder.method_40230().map(class_5321::method_29177).map(id -> id.method_12832()).orElse("");
        return switch (key) {
            case "protection" -> level * 1.5;
            case "blast_protection", "projectile_protection", "fire_protection" -> level * 0.75;
            case "feather_falling" -> level * 0.5;
            case "thorns" -> level * 0.5;
            // Flat, whatever the level.
            case "mending" -> 2;
            // Unbreaking III adds 0.9.
            case "unbreaking" -> level * 0.3;
            // A curse makes the piece worse than the same piece without it.
            case "binding_curse", "vanishing_curse" -> -1;
            // Any unlisted enchantment adds 0.2 per level.
            default -> level * 0.2;
        };
    }
}
