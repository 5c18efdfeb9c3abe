package tellarix.util;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

import tellarix.bot.ai.WeaponSelector;

/**
 * Keeps a melee weapon in a bot's hand. While a stale window is open (a deliberate swap-attack with
 * unsynced equipment) the hand is left as it is.
 */
public final class MeleeWeaponGuard {
    /** Bot id to the server tick its stale window ends at. */
    private static final Map<UUID, Integer> STALE_UNTIL = new ConcurrentHashMap<>();

    private MeleeWeaponGuard() {}

    public static void allowStaleWindow(class_3222 bot, int ticks) {
        // A new call replaces any earlier window rather than extending it: tick 100 plus 3 ticks
        // ends at 103.
        STALE_UNTIL.put(bot.method_5667(), bot.field_13995.method_3780() + ticks);
    }

    public static void clearStaleWindow(class_3222 bot) {
        STALE_UNTIL.remove(bot.method_5667());
    }

    /** Selects the bot's best sword or axe (pulled into the hotbar if need be) unless a stale window is open. */
    public static void ensureWeapon(class_3222 bot) {
        Integer until = STALE_UNTIL.get(bot.method_5667());
        // The window covers ticks 100-102 in that example; at 103 it is over.
        if (until != null && bot.field_13995.method_3780() < until) return;
        // Drops an ended window so the map holds only open ones; removing an absent id does
        // nothing.
        STALE_UNTIL.remove(bot.method_5667());
        WeaponSelector.WeaponType held = WeaponSelector.getType(bot.method_6047());
        // A held mace is also left as it is.
        if (held == WeaponSelector.WeaponType.SWORD || held == WeaponSelector.WeaponType.AXE
                || held == WeaponSelector.WeaponType.MACE) return;
        new WeaponSelector(bot).selectWeapon(null, 0, false);
    }
}
