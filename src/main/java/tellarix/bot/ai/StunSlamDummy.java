package tellarix.bot.ai;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import tellarix.util.EnchantmentUtils;

/**
 * The smash weapons a diving attacker can hit with: the mace, and spears (the items that carry
 * the lunge enchantment). The stun-slam practice dummy is an ordinary bot; these checks are what
 * make it (and every bot) raise a shield when such an attacker dives at it.
 */
public final class StunSlamDummy {
    private StunSlamDummy() {}

    public static boolean isMaceOrSpear(class_1799 s) {
        // Any item carrying lunge counts as a spear here, whatever kind of item it is.
        return !s.method_7960() && (s.method_31574(class_1802.field_49814)
                || EnchantmentUtils.hasEnchantAtLeast(s, "lunge", 1));
    }

    /** In either hand or anywhere in the hotbar, where a swap brings it out mid-dive. */
    public static boolean carriesMaceOrSpear(class_1657 p) {
        if (isMaceOrSpear(p.method_6047()) || isMaceOrSpear(p.method_6079())) return true;
        class_1661 inv = p.method_31548();
        // Only slots 0-8, the hotbar, are searched; the rest of the inventory does not count.
        for (int i = 0; i < 9; i++) {
            if (isMaceOrSpear(inv.method_5438(i))) return true;
        }
        return false;
    }
}
