package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;
import tellarix.util.InventoryUtils;
import tellarix.util.LedgeGuard;

/**
 * Mends worn armour with experience bottles. Once a worn piece with mending is worn down and bottles are carried, the
 * bot looks at its feet and throws a bottle every tick until every worn mending piece is whole or the bottles run out.
 * The caller decides when mending may run (no target, or a lull in the fight) and aborts it when the target closes in.
 */
public final class MendingController {

    /**
     * The four armour slots whose worn pieces are checked for wear.
     */
    private static final class_1304[] ARMOUR = {
            class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166 };
    /** Wear (damage over durability) of a worn mending piece at which the bot wants to mend. */
    private static final double WANT_WEAR = 0.4;
    /** Wear at which a piece counts as nearly broken. */
    private static final double CRITICAL_WEAR = 0.8;
    /** Within this distance of a target the bot walks away from it while it throws. */
    private static final double BACK_OFF_DIST = 8.0;
    /** After an abort the bot does not want to mend again for this long, so it does not restart at once. */
    private static final int ABORT_COOLDOWN = 60;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean mending = false;
    private int prevSlot = -1;
    /** Server tick before which the bot does not want to mend (set by an abort). */
    private int calmAfter = 0;

    public MendingController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isMending() { return mending; }

    /** Bottles carried, no recent abort, and a worn mending piece worn down to WANT_WEAR. */
    public boolean wantsToMend() {
        return server.method_3780() >= calmAfter && bottleSlot() >= 0 && worstWear() >= WANT_WEAR;
    }

    /** A worn mending piece is nearly broken. */
    public boolean hasCriticalPiece() { return worstWear() >= CRITICAL_WEAR; }

    /** True while mending drives the bot this tick. */
    public boolean tick(class_1309 targetOrNull) {
        if (!mending) {
            if (!wantsToMend()) return false;
            mending = true;
            // The selection is saved once, when mending starts, and restored by finish().
            prevSlot = bot.method_31548().field_7545;
        }
        int slot = bottleSlot();
        // Mending stops when bottles run out or every worn mending piece is whole.
        if (slot < 0 || worstWear() <= 0) {
            finish();
            return false;
        }
        class_1661 inv = bot.method_31548();
        // The bottle is brought into the hotbar if needed and that slot is selected.
        inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, slot);
        bot.method_5728(false);
        backOff(targetOrNull);
        // Straight down, so the bottle breaks at the bot's feet and the experience goes to it.
        bot.method_36457(90f);
        // There is no wait between throws: a bottle goes every tick while mending runs.
        bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808);
        bot.method_6104(class_1268.field_5808);
        return true;
    }

    public void abortMending() {
        if (!mending) return;
        finish();
        // An abort blocks wantsToMend for 60 ticks, 3 seconds.
        calmAfter = server.method_3780() + ABORT_COOLDOWN;
    }

    /** Walks away from a close target (not over a ledge); otherwise stands still. */
    private void backOff(class_1309 target) {
        if (target != null && target.method_5805() && bot.method_5739(target) < BACK_OFF_DIST) {
            double ax = bot.method_23317() - target.method_23317(), az = bot.method_23321() - target.method_23321();
            // Skipped when the bot is within 0.01 block of the target horizontally (squared
            // 1.0E-4), where there is no direction, or when the step would go over a dangerous
            // ledge.
            if (ax * ax + az * az > 1.0E-4 && !LedgeGuard.wouldFallDangerously(bot, ax, az, 3)) {
                // Faces away from the target: with the bot straight +z from it (ax 0, az 1), the
                // yaw is 0, facing +z.
                float yaw = (float) Math.toDegrees(Math.atan2(-ax, az));
                bot.method_36456(yaw);
                bot.field_6241 = yaw;
                BotCommands.moveForward(server, botName);
                return;
            }
        }
        BotCommands.stopMoving(server, botName);
    }

    private void finish() {
        mending = false;
        // Only a hotbar slot is restored.
        if (prevSlot >= 0 && prevSlot < 9) bot.method_31548().field_7545 = prevSlot;
        prevSlot = -1;
        // The look goes back to level after facing straight down.
        bot.method_36457(0f);
        BotCommands.stopMoving(server, botName);
    }

    /** The greatest wear among worn pieces with mending; 0 when they are all whole (or none is worn). */
    private double worstWear() {
        double worst = 0;
        for (class_1304 slot : ARMOUR) {
            class_1799 s = bot.method_6118(slot);
            Integer damage = s.method_58694(class_9334.DAMAGE);
            int max = s.method_7909().maxDamage;
            if (damage == null || max <= 0 || !EnchantmentUtils.hasEnchantAtLeast(s, "mending", 1)) continue;
            // Wear is damage over durability, e.g. 200 damage on a 400-durability piece is 0.5,
            // above WANT_WEAR. Pieces without a damage value, with no durability, or without
            // mending are skipped.
            worst = Math.max(worst, (double) damage / max);
        }
        return worst;
    }

    private int bottleSlot() { return ItemIds.find(bot, "experience_bottle"::equals); }
}
