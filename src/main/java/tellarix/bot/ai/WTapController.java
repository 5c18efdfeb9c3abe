package tellarix.bot.ai;

import java.util.Random;

/**
 * W-tap: after each swing the bot lets go of sprint while its attack charge refills, and sprints
 * again before the next swing, so that swing is a fresh sprint hit with full knockback. The
 * re-sprint point is rolled per swing between 0.45 and 0.7 charge, so the rhythm is not exact.
 */
public final class WTapController {

    private static final float RESPRINT_MIN = 0.45f;
    private static final float RESPRINT_SPAN = 0.25f;
    private static final Random RNG = new Random();

    private boolean tapping = false;
    private float resprintAt = RESPRINT_MIN;

    /** True while sprint should stay off for this swing's W-tap. */
    public boolean shouldStopSprint(float charge) {
        // Off until the first swing; once the re-sprint point is reached it stays off until the
        // next swing.
        if (!tapping) return false;
        if (charge >= resprintAt) {
            tapping = false;
            return false;
        }
        return true;
    }

    public void onAttack() {
        tapping = true;
        // nextFloat is below 1, so the point falls from 0.45 up to just under 0.7.
        resprintAt = RESPRINT_MIN + RNG.nextFloat() * RESPRINT_SPAN;
    }
}
