package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_5134;

import tellarix.EffectiveSettings;

/**
 * Raises and lowers the offhand shield. The shield goes up against a target in front of the bot
 * that faces it within striking range with its swing charged (after the difficulty's shield
 * reaction delay), during a requested bait, and during the blockhit window after the bot's own
 * swing. It comes down as soon as the bot's own swing is charged with the target in reach, so
 * blocking never stops the bot from hitting, and against an axe unless the shield may be
 * sacrificed.
 */
public final class ShieldController {

    private static final double THREAT_RANGE  = 4.5;   // a hit can land from here
    private static final float  THREAT_CHARGE = 0.8f;  // a player's charge that makes its swing dangerous
    private static final float  OWN_READY     = 0.9f;  // own charge at which the shield drops for the swing
    private static final double FRONT_DOT     = 0.5;   // within about 60° of straight ahead
    private static final Random RNG           = new Random();

    private final class_3222 bot;
    private final String botName;

    private boolean raised = false;
    private boolean sacrifice = false;
    private int baitTicks = 0;
    private int blockhitTicks = 0;
    /** -1: no threat being tracked; 0: reaction delay over; positive: counting down. */
    private int reactTicks = -1;

    public ShieldController(class_3222 bot) {
        this.bot = bot;
        this.botName = bot.method_5477().getString();
    }

    /** Willing to block an axe and lose the shield to it. */
    public void setSacrifice(boolean sacrifice) { this.sacrifice = sacrifice; }

    /** A fake block: the shield stays up for this many ticks whatever the charges. */
    public void requestBait(int ticks) { baitTicks = Math.max(baitTicks, ticks); }

    /** After a swing: the shield may go up between swings for this many ticks. */
    public void requestBlockhit(int windowTicks) { blockhitTicks = Math.max(blockhitTicks, windowTicks); }

    public boolean isBlocking() { return raised; }

    public void reset() {
        lower();
        baitTicks = 0;
        blockhitTicks = 0;
        reactTicks = -1;
        sacrifice = false;
    }

    public void tick(class_1309 target, boolean shieldAvailable) {
        if (blockhitTicks > 0) blockhitTicks--;
        // A shield on cooldown (disabled by an axe) cannot be raised again until it is over.
        if (!shieldAvailable || target == null || !target.method_5805()
                || bot.method_7357().method_7904(bot.method_6079())) {
            baitTicks = 0;
            reactTicks = -1;
            lower();
            return;
        }
        // An axe in the target's hand also cancels a bait, unless sacrifice is set.
        if (target.method_6047().method_31573(class_3489.field_42612) && !sacrifice) {
            baitTicks = 0;
            lower();
            return;
        }
        // A bait overrides both the threat check and the bot's own swing.
        if (baitTicks > 0) {
            baitTicks--;
            raise();
            return;
        }

        boolean threat = threatens(target);
        if (!threat) {
            // The delay is rolled once per threat. When the threat drops, the delay resets, so a
            // returning threat waits the full delay again.
            reactTicks = -1;
        } else if (reactTicks < 0) {
            reactTicks = new EffectiveSettings(botName).difficultyParams().rollShieldReactionTicks(RNG);
        } else if (reactTicks > 0) {
            reactTicks--;
        }
        // Ready means a charge of at least 0.9 and the target within the bot's own attack range.
        boolean ownSwingReady = bot.method_7261(0.0f) >= OWN_READY
                && bot.method_5739(target) <= bot.method_45325(class_5134.field_47759);
        if (!ownSwingReady && ((threat && reactTicks == 0) || blockhitTicks > 0)) raise();
        else lower();
    }

    /** In front of the bot, close enough to hit, facing the bot and (a player) with its swing charged. */
    private boolean threatens(class_1309 target) {
        if (bot.method_5739(target) > THREAT_RANGE) return false;
        class_243 toTarget = target.method_73189().method_1020(bot.method_73189()).method_1029();
        class_243 look = bot.method_5720();
        // Horizontal parts of the look vector only, so looking steeply up or down also shrinks the
        // dot product below 0.5.
        if (look.field_1352 * toTarget.field_1352 + look.field_1350 * toTarget.field_1350 < FRONT_DOT) return false;
        class_243 theirLook = target.method_5720();
        // Negated: the target's look has to point back toward the bot.
        if (-(theirLook.field_1352 * toTarget.field_1352 + theirLook.field_1350 * toTarget.field_1350) < FRONT_DOT) return false;
        // A non-player counts as soon as it is near and facing the bot; only a player's charge is
        // checked.
        return !(target instanceof class_1657 p) || p.method_7261(0.0f) >= THREAT_CHARGE;
    }

    private void raise() {
        // Starts using the offhand only if nothing is in use. raised stays true only if the
        // offhand is what is in use.
        if (!bot.method_6115()) bot.method_6019(class_1268.field_5810);
        raised = bot.method_6115() && bot.method_6058() == class_1268.field_5810;
    }

    private void lower() {
        // Stops using only if this controller raised the offhand, so any other use is left
        // running.
        if (raised && bot.method_6115() && bot.method_6058() == class_1268.field_5810) bot.method_6021();
        raised = false;
    }
}
