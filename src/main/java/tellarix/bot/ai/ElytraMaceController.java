package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;

/**
 * Elytra + mace with fireworks: take off, climb on rockets to a height above the target, take the elytra off there
 * and fall onto the target with the mace. The difficulty's elytraMaceLevel (1-5) sets the height (a longer fall hits
 * harder) and how soon the bot tries again.
 */
public final class ElytraMaceController extends AirStrikeController {
    private static final double MIN_DIST = 3.0;
    private static final double MAX_DIST = 40.0;
    private static final int ROCKET_EVERY = 20;

    private int lastRocket;

    public ElytraMaceController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    /** An elytra (worn or carried) and a mace. */
    public boolean hasGearForCombo() {
        return (TechniqueGear.wearsElytra(bot) || TechniqueGear.has(bot, TechniqueGear.ELYTRA))
                && TechniqueGear.has(bot, TechniqueGear.MACE);
    }

    /** The gear and fireworks to climb with. */
    public boolean hasFireworksForCombo() {
        return hasGearForCombo() && TechniqueGear.has(bot, s -> TechniqueGear.isFirework(bot, s));
    }

    private int level() {
        // The level is clamped to 1-5 whatever the settings hold.
        return Math.max(1, Math.min(5, new EffectiveSettings(botName).difficultyParams().elytraMaceLevel));
    }

    @Override protected boolean canStart(class_1309 target, double dist) {
        return new EffectiveSettings(botName).useElytraMace() && dist >= MIN_DIST && dist <= MAX_DIST
                && hasFireworksForCombo();
    }

    @Override protected boolean launch(class_1309 target, int n) {
        // The rocket timer starts at launch, so the first boost rocket waits 20 ticks after
        // takeoff.
        lastRocket = phaseTicks;
        return takeOff(target);
    }

    /**
     * Drop height above the target: 6 blocks at level 1, up to 14 at level 5.
     */
    @Override protected double hover() { return 4 + 2 * level(); }

    /** Another rocket every 20 ticks while still below the drop height. */
    @Override protected void boost(class_1309 target) {
        // lastRocket moves only when rocket() succeeds, so a failed rocket is tried again on the
        // next tick.
        if (bot.method_23318() < target.method_23318() + hover() && phaseTicks - lastRocket >= ROCKET_EVERY && rocket()) {
            lastRocket = phaseTicks;
        }
    }

    /**
     * 140 ticks at level 1, down to 60 at level 5.
     */
    @Override protected int cooldownTicks() { return 160 - 20 * level(); }
}
