/*
 * Runs the anchor attack as a small state machine advanced one tick at a time. Each call to tick
 * checks target, dimension and kit, halts the bot, counts down a wait, then runs one PLACE, CHARGE
 * or BLOW step through TechniqueGear. A failed step calls reset and returns false, so the caller
 * can pick another tactic. The step, anchor and wait fields persist between ticks; reset leaves
 * wait as it is.
 */
package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;

/**
 * Respawn-anchor PvP, never in the Nether: an anchor is set beside the target, charged with glowstone, then used
 * with another item in hand so it blows up; then again. One step every anchorIntervalTicks (difficulty) ticks.
 * Needs anchors and glowstone, with the target within 6 blocks.
 */
public final class AnchorPvpController {
    private static final Predicate<class_1799> ANCHOR = s -> s.method_31574(class_1802.field_23141);
    private static final Predicate<class_1799> GLOWSTONE = s -> s.method_31574(class_1802.field_8801);
    private static final double REACH = 4.5;
    private static final double MAX_DIST = 6.0;

    private enum Step { PLACE, CHARGE, BLOW }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private boolean active;
    private Step step = Step.PLACE;
    private class_2338 anchor;
    private int wait;

    public AnchorPvpController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isExecuting() { return active; }

    public void reset() {
        active = false;
        step = Step.PLACE;
        anchor = null;
    }

    public boolean tick(class_1309 target, double dist) {
        class_1937 world = bot.method_51469();
        // The anchor-and-glowstone check applies only before placing, so a cycle already under way
        // continues, and CHARGE resets if the glowstone cannot be used.
        if (target == null || !target.method_5805() || dist > MAX_DIST || world.method_27983() == class_1937.field_25180
                || step == Step.PLACE && !(TechniqueGear.has(bot, ANCHOR) && TechniqueGear.has(bot, GLOWSTONE))) {
            reset();
            return false;
        }
        active = true;
        BotCommands.stopMoving(server, botName);
        if (wait > 0) {
            wait--;
            return true;
        }
        // With an interval of 4, wait becomes 3, so the next three ticks only count down and a
        // step runs on every fourth tick; an interval of 0 or 1 gives a step every tick.
        wait = Math.max(1, new EffectiveSettings(botName).difficultyParams().anchorIntervalTicks) - 1;
        // The anchor is gone (blown up or broken): start over beside the target.
        if (anchor != null && world.method_8320(anchor).method_26215()) step = Step.PLACE;
        switch (step) {
            case PLACE -> {
                // The cell must be air above a block with a non-empty collision shape, so the
                // anchor has a surface to be placed on.
                anchor = TechniqueGear.spotBeside(bot, target, REACH, c -> world.method_8320(c).method_26215()
                        && !world.method_8320(c.method_10074()).method_26220(world, c.method_10074()).method_1110());
                if (anchor == null || !TechniqueGear.useOnTop(bot, anchor.method_10074(), ANCHOR)) {
                    reset();
                    return false;
                }
                step = Step.CHARGE;
            }
            case CHARGE -> {
                if (TechniqueGear.useOnTop(bot, anchor, GLOWSTONE)) step = Step.BLOW;
                else reset();
            }
            case BLOW -> {
                // Holding neither glowstone nor an anchor makes the use detonate the anchor rather
                // than add charge or place another block.
                TechniqueGear.useOnTop(bot, anchor, GLOWSTONE.or(ANCHOR).negate());
                step = Step.PLACE;
            }
        }
        // This is false only when CHARGE failed and reset cleared active.
        return active;
    }
}
