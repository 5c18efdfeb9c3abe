package tellarix.bot.ai;

import net.minecraft.class_3222;

/**
 * When a mace hit is worth taking: only as a smash, so the bot must be falling with more than
 * {@link #SMASH_MIN_FALL} blocks of fall behind it, and not gliding, swimming, climbing or riding
 * (states in which no smash lands). A mace swing from the ground would only waste the charge.
 */
public final class MaceSmashGates {
    private MaceSmashGates() {}

    private static final double SMASH_MIN_FALL = 1.5;

    public static boolean botMayUseSmashFallBonus(class_3222 bot) {
        // Exactly 1.5 blocks of fall is not enough; it must be more.
        if (bot.method_24828() || bot.field_6017 <= SMASH_MIN_FALL) return false;
        // Rising or level motion rules the smash out even with fall distance behind the bot.
        if (bot.method_18798().field_1351 >= 0) return false;
        return !bot.method_6128() && !bot.method_5799() && !bot.method_6101() && bot.method_5854() == null;
    }
}
