package tellarix.util;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;
import tellarix.settings.TechniqueConfig;

/**
 * State machine around the axe-then-mace combo.
 *
 * Variants:
 *   LEGACY_1TICK — axe hit and mace hit on the SAME tick.
 *   OPTIMAL      — axe hit, mace selected right away, smash on the next tick.
 *   other        — axe hit, wait 2 ticks, swap to mace, smash on the tick after.
 *
 * Returns SMASHED when the mace hit lands.
 */
public final class StunSlam {

    public enum Result { HOLD, SMASHED, PLAIN }

    private int step = 0;
    private long pendingTick = -1L;

    /**
     * One tick of the state machine.
     */
    public Result tick(class_3222 bot, class_1309 target, int axeSlot, int maceSlot,
                       TechniqueConfig.StunSlamVariant variant, boolean enabled, EffectiveSettings effs) {
        // A dead or missing target, or no mace, aborts any combo in progress so the next
        // engagement starts from step 0.
        if (target == null || !target.method_5805() || maceSlot < 0) {
            reset();
            return Result.PLAIN;
        }
        long now = bot.method_51469().method_75260();

        // Mid-combo: wait for the pending tick, then advance.
        if (step > 0) {
            // Mid-combo ticks bypass the enabled, axe and chance checks, so a started combo
            // finishes even if those change.
            if (now < pendingTick) return Result.HOLD;
            return advance(bot, target, axeSlot, maceSlot, variant);
        }

        // Idle: only enter the combo if axe available + enabled.
        if (!enabled || axeSlot < 0) return Result.PLAIN;
        if (!target.method_6039()) return Result.PLAIN;
        // Above 10 the target's hurt timer makes this tick HOLD rather than fall back to a plain
        // attack.
        if (target.field_6008 > 10) return Result.HOLD;
        if (!effs.rollStunSlamChanceOnly()) return Result.PLAIN;

        if (variant == TechniqueConfig.StunSlamVariant.LEGACY_1TICK) {
            SwapEngine.syncedAttack(bot, axeSlot, target);
            SwapEngine.syncedAttack(bot, maceSlot, target);
            reset();
            return Result.SMASHED;
        }
        // Primary fires now.
        SwapEngine.syncedAttack(bot, axeSlot, target);
        if (variant == TechniqueConfig.StunSlamVariant.OPTIMAL) {
            // Optimal: select the mace now, smash next tick.
            bot.method_31548().field_7545 = maceSlot;
            step = 1;
            // OPTIMAL already holds the mace, so one tick is enough; other variants wait 2 ticks
            // before the swap, then 1 more before the smash.
            pendingTick = now + 1;
        } else {
            step = 1;
            pendingTick = now + 2;
        }
        return Result.HOLD;
    }

    private Result advance(class_3222 bot, class_1309 target, int axeSlot, int maceSlot,
                           TechniqueConfig.StunSlamVariant variant) {
        long now = bot.method_51469().method_75260();
        if (variant == TechniqueConfig.StunSlamVariant.OPTIMAL) {
            // Mace already selected: smash only while falling.
            reset();
            // The smash needs the bot airborne with a fall distance above 1.5; otherwise the
            // caller attacks plainly.
            if (bot.method_24828() || bot.field_6017 <= 1.5) return Result.PLAIN;
            SwapEngine.syncedAttack(bot, maceSlot, target);
            return Result.SMASHED;
        }
        switch (step) {
            case 1 -> {
                bot.method_31548().field_7545 = maceSlot;
                // The swap is flushed now so the mace is equipped a full tick before the hit.
                EquipmentSync.syncNow(bot);
                step = 2;
                pendingTick = now + 1;
                return Result.HOLD;
            }
            default -> {
                reset();
                if (bot.method_24828() || bot.field_6017 <= 1.5) return Result.PLAIN;
                SwapEngine.syncedAttack(bot, maceSlot, target);
                return Result.SMASHED;
            }
        }
    }

    public boolean isRunning() { return step > 0; }
    public void reset() { step = 0; pendingTick = -1L; }
}
