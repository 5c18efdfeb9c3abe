package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1764;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

/** Crossbow steps on the selected hotbar slot. */
public final class CrossbowHelper {
    private CrossbowHelper() {}

    /** The stack in the selected hotbar slot. */
    public static class_1799 selectedStack(class_3222 bot) {
        return bot.method_31548().method_7391();
    }

    /** Unloads the selected crossbow without shooting; anything else is left alone. */
    public static void clearCharge(class_3222 bot) {
        class_1799 held = selectedStack(bot);
        // Removing the charged projectiles component empties the crossbow; the arrows are not
        // given back.
        if (held.method_31574(class_1802.field_8399)) held.method_57379(class_9334.CHARGED_PROJECTILES, null);
    }

    /** Shoots the selected crossbow if it is loaded. True when a shot left it. */
    public static boolean fireIfCharged(class_3222 bot) {
        class_1799 held = selectedStack(bot);
        if (!held.method_31574(class_1802.field_8399) || !class_1764.method_7781(held)) return false;
        // Uses the held crossbow the way a player's use would, and that shoots a loaded one.
        bot.field_13974.method_14256(bot, bot.method_51469(), held, class_1268.field_5808);
        bot.method_6104(class_1268.field_5808);
        // Success is read from the crossbow no longer being loaded, not from the use call.
        return !class_1764.method_7781(held);
    }
}
