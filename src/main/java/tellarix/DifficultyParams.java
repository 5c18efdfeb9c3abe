package tellarix;

import java.util.Random;

/**
 * The difficulty knobs of one scope (global, a team or one bot). The difficulty commands clamp
 * each knob to its range: fractions 0-1, strafeAngle 0-90, critThreshold -0.15 (worst) to 0
 * (optimal), anchorIntervalTicks 1 and up, stunSlamChance 0-100, potIntervalSeconds 0.05-5, the web
 * delays 0-5 s, elytraMaceLevel 1-5.
 */
public final class DifficultyParams implements Cloneable {

    public double missChance;
    public double accuracy;
    public double clutchAccuracy;
    public int reactionMinTicks;
    public int reactionMaxTicks;
    public int shieldReactionMs;
    public int shieldReactionJitterMs;
    public double shieldDisableCharge;
    public double strafeAngle;
    public double critThreshold;
    public int anchorIntervalTicks;
    public int stunSlamChance;
    public double potIntervalSeconds;
    public double webDrainDelaySeconds;
    public double webEscapeDelaySeconds;
    public int elytraMaceLevel;

    /** One row per knob, one column per preset from EASY to PERFECT. */
    private static final double[][] PRESETS = {
        {0.30, 0.18, 0.10, 0.04, 0.0},     // missChance
        {0.40, 0.60, 0.75, 0.90, 1.0},     // accuracy
        {0.30, 0.55, 0.75, 0.90, 1.0},     // clutchAccuracy
        {6, 4, 3, 1, 0},                   // reactionMinTicks
        {10, 8, 5, 3, 0},                  // reactionMaxTicks
        {500, 350, 250, 150, 50},          // shieldReactionMs
        {150, 100, 75, 50, 0},             // shieldReactionJitterMs
        {1.0, 0.95, 0.9, 0.85, 0.8},       // shieldDisableCharge
        {10, 25, 40, 55, 70},              // strafeAngle
        {-0.12, -0.09, -0.06, -0.03, 0.0}, // critThreshold
        {16, 12, 8, 5, 2},                 // anchorIntervalTicks
        {10, 25, 50, 75, 100},             // stunSlamChance
        {1.5, 1.0, 0.6, 0.35, 0.15},       // potIntervalSeconds
        {1.5, 1.0, 0.6, 0.3, 0.1},         // webDrainDelaySeconds
        {2.0, 1.2, 0.7, 0.35, 0.1},        // webEscapeDelaySeconds
        {1, 2, 3, 4, 5},                   // elytraMaceLevel
    };

    /** A new instance each call, so a scope can tune its knobs without touching the preset. */
    public static DifficultyParams forPreset(BotSettings.Difficulty d) {
        // The ordinal picks the column, so a Difficulty constant without its column here throws
        // ArrayIndexOutOfBoundsException.
        int i = d.ordinal();
        DifficultyParams p = new DifficultyParams();
        p.missChance = PRESETS[0][i];
        p.accuracy = PRESETS[1][i];
        p.clutchAccuracy = PRESETS[2][i];
        // Integer knobs are kept as doubles in the table and truncated by the cast, so their cells
        // must hold whole numbers.
        p.reactionMinTicks = (int) PRESETS[3][i];
        p.reactionMaxTicks = (int) PRESETS[4][i];
        p.shieldReactionMs = (int) PRESETS[5][i];
        p.shieldReactionJitterMs = (int) PRESETS[6][i];
        p.shieldDisableCharge = PRESETS[7][i];
        p.strafeAngle = PRESETS[8][i];
        p.critThreshold = PRESETS[9][i];
        p.anchorIntervalTicks = (int) PRESETS[10][i];
        p.stunSlamChance = (int) PRESETS[11][i];
        p.potIntervalSeconds = PRESETS[12][i];
        p.webDrainDelaySeconds = PRESETS[13][i];
        p.webEscapeDelaySeconds = PRESETS[14][i];
        p.elytraMaceLevel = (int) PRESETS[15][i];
        return p;
    }

    /**
     * Every field is a primitive, so the clone shares no state with this instance.
     */
    public DifficultyParams copy() {
        try {
            return (DifficultyParams) clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    /** Uniform in reactionMinTicks..reactionMaxTicks; a max below the min gives the min. */
    public int rollReactionTicks(Random rng) {
        int span = reactionMaxTicks - reactionMinTicks;
        // Random.nextInt needs a positive bound, hence the guard. MEDIUM's 4..8 gives span 4 and
        // nextInt(5), so 4 to 8 ticks.
        return span <= 0 ? reactionMinTicks : reactionMinTicks + rng.nextInt(span + 1);
    }

    /** shieldReactionMs plus a uniform jitter of ± shieldReactionJitterMs, in ticks of 50 ms. */
    public int rollShieldReactionTicks(Random rng) {
        // A negative jitter counts as none, which keeps nextInt's bound positive.
        int j = Math.max(0, shieldReactionJitterMs);
        // MEDIUM: 350 ± 100 gives 250 to 450 ms, which is 5 to 9 ticks.
        int ms = shieldReactionMs + (j > 0 ? rng.nextInt(2 * j + 1) - j : 0);
        // Clamped because a jitter larger than the base could go below zero.
        return Math.max(0, Math.round(ms / 50f));
    }

    /** At least one tick between throws. */
    public int potIntervalTicks() {
        // PERFECT's 0.15 s is 3 ticks; anything under 0.025 s would round to 0 and is raised to 1.
        return Math.max(1, (int) Math.round(potIntervalSeconds * 20.0));
    }

    public int webDrainDelayTicks() {
        // Unlike potIntervalTicks, zero is allowed: a 0 s delay gives 0 ticks. HARD's 0.6 s is 12.
        return Math.max(0, (int) Math.round(webDrainDelaySeconds * 20.0));
    }
}
