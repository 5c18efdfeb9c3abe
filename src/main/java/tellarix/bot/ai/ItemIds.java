package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7924;

/**
 * Items the code names no constant for (experience bottles, rails, TNT carts, shulker boxes, building blocks), known by
 * the path of their registry id.
 */
final class ItemIds {
    private ItemIds() {}

    static String path(class_3222 bot, class_1799 s) {
        // An empty stack, or an item the registry gives no id for, yields an empty path.
        if (s.method_7960()) return "";
        class_2960 id = bot.method_51469().method_30349().method_30530(class_7924.field_41197).method_10221(s.method_7909());
        return id == null ? "" : id.method_12832();
    }

    /** First main-inventory slot (0-35, hotbar first) whose item id path passes, or -1. */
    static int find(class_3222 bot, Predicate<String> p) {
        class_1661 inv = bot.method_31548();
        // Hotbar slots come first, so a hotbar copy wins over one further in.
        for (int i = 0; i < 36; i++) if (p.test(path(bot, inv.method_5438(i)))) return i;
        return -1;
    }
}
