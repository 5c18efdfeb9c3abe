package tellarix.bot.ai;

import java.util.Random;

/**
 * Side-to-side strafing in melee: the bot walks at the difficulty's strafe angle off the line to
 * the target, first to one side, then the other. The side changes after 20 to 40 ticks, and after
 * a swing it changes at once half of the time, so the pattern cannot be timed.
 */
public final class StrafeController {

    private static final int SWITCH_MIN = 20;
    /**
     * nextInt(21) gives 0 to 20, so one side lasts 20 to 40 ticks.
     */
    private static final int SWITCH_SPAN = 21;
    private static final Random RNG = new Random();

    private int side = RNG.nextBoolean() ? 1 : -1;
    private int nextSwitchTick = -1;

    /** The strafe angle for this tick: +baseAngleDeg or -baseAngleDeg (left or right of the target). */
    public float getYawOffset(int tickCount, float baseAngleDeg) {
        if (nextSwitchTick < 0) {
            nextSwitchTick = tickCount + SWITCH_MIN + RNG.nextInt(SWITCH_SPAN);
        } else if (tickCount >= nextSwitchTick) {
            side = -side;
            nextSwitchTick = tickCount + SWITCH_MIN + RNG.nextInt(SWITCH_SPAN);
        }
        return side * baseAngleDeg;
    }

    public void onAttack() {
        // Zero is not the unset marker -1, so the next call treats the switch as due and flips
        // side at once.
        if (RNG.nextBoolean()) nextSwitchTick = 0;
    }
}
