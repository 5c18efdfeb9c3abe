package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * The follow-up after a smash (or a swap attack that launched the bot): while armed, a wind charge at the feet
 * lifts the bot again for another mace fall on the target, gliding there with the elytra if it has one.
 */
public final class WindBurstElytraController extends AirStrikeController {
    /** How long a smash keeps the follow-up armed. */
    private static final int ARM_TICKS = 40;
    private static final double MAX_DIST = 8.0;

    private int armedUntil = -1;

    public WindBurstElytraController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    public void armAfterSmash() { armedUntil = server.method_3780() + ARM_TICKS; }

    @Override protected boolean canStart(class_1309 target, double dist) {
        // The comparison is strict, so the tick equal to armedUntil still counts as armed.
        if (server.method_3780() > armedUntil || dist > MAX_DIST || !TechniqueGear.has(bot, TechniqueGear.MACE)
                || !TechniqueGear.has(bot, TechniqueGear.WIND_CHARGE)) return false;
        // Starting uses up the arming, so one smash allows at most one follow-up.
        armedUntil = -1;
        return true;
    }

    @Override protected boolean flies() {
        return TechniqueGear.wearsElytra(bot) || TechniqueGear.has(bot, TechniqueGear.ELYTRA);
    }

    @Override protected boolean launch(class_1309 target, int n) { return windLaunch(target, n); }

    /**
     * No cooldown: the follow-up is limited by the arming alone.
     */
    @Override protected int cooldownTicks() { return 0; }
}
