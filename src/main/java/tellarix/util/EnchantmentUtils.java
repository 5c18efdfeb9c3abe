package tellarix.util;

import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class EnchantmentUtils {
    private EnchantmentUtils() {}

    /** True if the stack has the enchantment whose id path is idPath (any namespace) at level or above. */
    public static boolean hasEnchantAtLeast(class_1799 stack, String idPath, int level) {
        // An empty stack never has an enchantment.
        if (stack.method_7960()) return false;
        class_9304 ench = stack.method_58694(class_9334.field_49633);
        if (ench == null) return false;
        for (class_6880<class_1887> e : ench.method_57534()) {
            String path = e.method_40230().map(class_5321::method_29177).map(id -> id.method_12832()).orElse("");
            // Any level at or above the given one counts: a level 5 entry meets level 3.
            if (path.equals(idPath) && ench.method_57536(e) >= level) return true;
        }
        return false;
    }
}
