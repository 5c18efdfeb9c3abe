/*
 * Checks the DifficultyParams presets, their random rolls and their second-to-tick conversions.
 * The first test walks Difficulty values in declared order, requiring each knob to stay inside its
 * range and to get strictly better than in the preset before it. The second test pins knobs on a
 * MEDIUM instance and rolls them with a seeded Random.
 */
package tellarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class DifficultyParamsTest {

    @Test
    void presetsAreGradedEasyToPerfectInsideTheKnobRanges() {
        DifficultyParams prev = null;
        for (BotSettings.Difficulty d : BotSettings.Difficulty.values()) {
            DifficultyParams p = DifficultyParams.forPreset(d);
            for (double f : new double[]{p.missChance, p.accuracy, p.clutchAccuracy, p.shieldDisableCharge}) {
                assertTrue(f >= 0 && f <= 1);
            }
            assertTrue(p.strafeAngle >= 0 && p.strafeAngle <= 90 && p.critThreshold >= -0.15 && p.critThreshold <= 0);
            assertTrue(p.anchorIntervalTicks >= 1 && p.stunSlamChance >= 0 && p.stunSlamChance <= 100);
            assertTrue(p.potIntervalSeconds >= 0.05 && p.potIntervalSeconds <= 5);
            assertTrue(p.webDrainDelaySeconds <= 5 && p.webEscapeDelaySeconds <= 5 && p.shieldReactionMs >= 0);
            assertTrue(p.reactionMinTicks >= 0 && p.reactionMinTicks <= p.reactionMaxTicks);
            // The mace level counts up with the preset: the first preset has level 1, the fifth
            // level 5.
            assertEquals(d.ordinal() + 1, p.elytraMaceLevel);
            if (prev != null) {
                // prev is the preset just before in enum order, so every step along the order must
                // improve each of these knobs.
                assertTrue(p.accuracy > prev.accuracy && p.missChance < prev.missChance);
                assertTrue(p.reactionMaxTicks < prev.reactionMaxTicks && p.shieldReactionMs < prev.shieldReactionMs);
                assertTrue(p.critThreshold > prev.critThreshold && p.potIntervalSeconds < prev.potIntervalSeconds);
                assertTrue(p.stunSlamChance > prev.stunSlamChance && p.webDrainDelaySeconds < prev.webDrainDelaySeconds);
            }
            prev = p;
        }
        // Each call is a fresh instance: tuning one scope's knobs leaves the preset alone.
        prev.accuracy = 0.2;
        // Fetching PERFECT again after changing prev's accuracy must still give 1.0.
        DifficultyParams perfect = DifficultyParams.forPreset(BotSettings.Difficulty.PERFECT);
        assertEquals(1.0, perfect.accuracy);
        assertEquals(0.0, perfect.missChance);
        assertEquals(0, perfect.reactionMaxTicks);
        assertEquals(100, perfect.stunSlamChance);
    }

    @Test
    void rollsAndTickConversionsFollowTheKnobs() {
        DifficultyParams p = DifficultyParams.forPreset(BotSettings.Difficulty.MEDIUM);
        p.reactionMinTicks = 4;
        p.reactionMaxTicks = 8;
        p.shieldReactionMs = 350;
        p.shieldReactionJitterMs = 100;
        // A fixed seed makes the 500 rolls repeatable, so the check that both ends were seen
        // cannot fail by chance.
        Random rng = new Random(7);
        boolean sawMin = false, sawMax = false;
        for (int i = 0; i < 500; i++) {
            int r = p.rollReactionTicks(rng);
            assertTrue(r >= 4 && r <= 8);
            sawMin |= r == 4;
            sawMax |= r == 8;
            int s = p.rollShieldReactionTicks(rng);
            assertTrue(s >= 5 && s <= 9); // 250-450 ms at 50 ms a tick
        }
        assertTrue(sawMin && sawMax);
        p.potIntervalSeconds = 0.6;
        p.webDrainDelaySeconds = 0;
        // 0.6 seconds at 20 ticks a second is 12 ticks.
        assertEquals(12, p.potIntervalTicks());
        // A zero web-drain delay stays 0 ticks.
        assertEquals(0, p.webDrainDelayTicks());
        p.potIntervalSeconds = 0.01;
        // 0.01 seconds is a fifth of a tick, yet the pot interval comes out as at least 1 tick.
        assertEquals(1, p.potIntervalTicks());
    }
}
