package tellarix.util;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Slot-swap helpers: stale attacks, synced attacks, wind charge firing and
 * pearl throws.
 */
public final class SwapEngine {

    private SwapEngine() {}

    /**
     * Sets selected slot to {@code postSlot}, attacks and swings without
     * syncing equipment first.
     */
    public static void staleSwapAttack(class_3222 bot, int postSlot, class_1309 target) {
        // The slot changes without an equipment sync, so the hit uses whatever equipment was last
        // synced.
        bot.method_31548().field_7545 = postSlot;
        bot.method_7324(target);
        bot.method_6104(class_1268.field_5808);
    }

    /** Full stale-window orchestration: enable, do, disable. */
    public static void staleSwapAttackWindowed(class_3222 bot, int postSlot, class_1309 target) {
        // The stale window is opened for exactly this one attack and cleared right after, so later
        // hits go through normal guarding.
        MeleeWeaponGuard.allowStaleWindow(bot, 1);
        staleSwapAttack(bot, postSlot, target);
        MeleeWeaponGuard.clearStaleWindow(bot);
    }

    /** Synced slot + attack + swing. */
    public static void syncedAttack(class_3222 bot, int slot, class_1309 target) {
        bot.method_31548().field_7545 = slot;
        EquipmentSync.syncNow(bot);   // force-flush before the hit
        bot.method_7324(target);
        bot.method_6104(class_1268.field_5808);
    }

    /**
     * Switch slot, set pitch, use the wind charge.
     * Returns true when it actually fired.
     */
    public static boolean fireWindCharge(class_3222 bot, int wcSlot, float pitch) {
        // The cooldown check comes first so a charge on cooldown leaves the selected slot and
        // pitch unchanged.
        if (bot.method_7357().method_7904(new class_1799(class_1802.field_49098))) return false;
        // Only hotbar slots 0 to 8 can be selected.
        if (wcSlot < 0 || wcSlot > 8) return false;
        bot.method_31548().field_7545 = wcSlot;
        bot.method_36457(pitch);
        class_1799 wc = bot.method_6047();
        // After this point the slot and pitch stay changed even when the held item is not a wind
        // charge.
        if (!wc.method_31574(class_1802.field_49098)) return false;
        if (bot.method_51469() instanceof class_3218 level) {
            wc.method_7913(level, bot, class_1268.field_5808);
            bot.method_6104(class_1268.field_5808);
        } else {
            return false;
        }
        return true;
    }

    /** Pitch 80 (look down). */
    public static boolean fireWindChargeDown(class_3222 bot, int wcSlot) {
        return fireWindCharge(bot, wcSlot, 80.0f);
    }

    /** Pitch -90 (look up). */
    public static boolean fireWindChargeUp(class_3222 bot, int wcSlot) {
        return fireWindCharge(bot, wcSlot, -90.0f);
    }

    /** Selects the pearl slot and throws the pearl. Returns true on a throw. */
    public static boolean throwPearl(class_3222 bot, int pearlSlot) {
        if (pearlSlot < 0 || pearlSlot > 8) return false;
        bot.method_31548().field_7545 = pearlSlot;
        class_1799 p = bot.method_6047();
        if (!p.method_31574(class_1802.field_8634)) return false;
        if (bot.method_51469() instanceof class_3218 level) {
            try {
                // Any exception from the use handler reports no throw instead of propagating into
                // the tick.
                bot.field_13974.method_14256(bot, level, p, class_1268.field_5808);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    /** Jump-then-wind-charge same tick. */
    public static boolean sameTickJumpAndWc(MinecraftServer server, class_3222 bot, int wcSlot) {
        // The jump is issued before the charge so both happen on the same tick.
        BotCommands.jumpOnce(server, bot.method_5477().getString());
        return fireWindChargeDown(bot, wcSlot);
    }

    /** Sneak + downward wind charge. */
    public static boolean crouchBoostFire(class_3222 bot, int wcSlot) {
        bot.method_5660(true);
        return fireWindChargeDown(bot, wcSlot);
    }

    /** Held right-click. */
    public static void useDown(class_3222 bot, class_1268 hand) {
        bot.method_6019(hand);
    }

    /** Releases the held use. */
    public static void useUp(class_3222 bot) {
        bot.method_6021();
    }
}
