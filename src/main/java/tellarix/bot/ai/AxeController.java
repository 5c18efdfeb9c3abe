/*
 * Keeps two tick timers for handling a shielding target: a randomized reaction delay that must run
 * out while the target keeps blocking, and a fixed punish window started by onDisableSwung.
 * tickSeesShield and tickWindows each advance one timer by one tick per call, and reset clears
 * both.
 */
package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import tellarix.EffectiveSettings;

public final class AxeController {

    private static final int    SHIELD_PUNISH_TICKS = 30;
    private static final Random RNG                 = new Random();

    private final class_3222 bot;
    private final String botName;

    /**
     * -1 when not counting; the first blocking call rolls a delay, later calls count it down, and
     * it then rests at 0 while blocking lasts; e.g. a roll of 3 returns false on three calls and
     * true from the fourth, while a roll of 0 returns true at once.
     */
    private int     shieldReactionCountdown = -1;
    private int     shieldPunishWindow      = 0;

    public AxeController(class_3222 bot) {
        this.bot     = bot;
        this.botName = bot.method_5477().getString();
    }

    /** Returns true when the target has been blocking long enough to react to and we may disable. */
    public boolean tickSeesShield(class_1309 target) {
        boolean targetBlocking = target != null && target.method_6039();
        if (!targetBlocking) {
            shieldReactionCountdown = -1;
        } else if (shieldReactionCountdown < 0) {
            shieldReactionCountdown = rollShieldReactionDelay();
        } else if (shieldReactionCountdown > 0) {
            shieldReactionCountdown--;
        }
        return targetBlocking && shieldReactionCountdown == 0;
    }

    public void tickWindows() {
        if (shieldPunishWindow > 0) shieldPunishWindow--;
    }

    /** True when charge has reached this difficulty's disable threshold. */
    public boolean shouldDisableNow(float charge, EffectiveSettings es) {
        return charge >= (float) es.difficultyParams().shieldDisableCharge;
    }

    public boolean seesShieldNow() {
        return shieldReactionCountdown == 0;
    }

    public void onDisableSwung() {
        shieldPunishWindow = SHIELD_PUNISH_TICKS;
    }

    /** True during the 1.5 s window after a disable swing. */
    public boolean punishActive() {
        return shieldPunishWindow > 0;
    }

    public void reset() {
        shieldReactionCountdown = -1;
        shieldPunishWindow      = 0;
    }

    private int rollShieldReactionDelay() {
        return new EffectiveSettings(botName).difficultyParams().rollShieldReactionTicks(RNG);
    }
}
