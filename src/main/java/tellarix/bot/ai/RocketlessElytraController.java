package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;

/**
 * The elytra + mace dive without fireworks: a wind charge at the feet lifts the bot, at the top of the rise it glides
 * to the target, takes the elytra off over it and falls onto it with the mace.
 */
public final class RocketlessElytraController extends AirStrikeController {
    private static final double MIN_DIST = 4.0;
    private static final double MAX_DIST = 12.0;

    public RocketlessElytraController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    /**
     * Elytra worn or carried. The mace and a wind charge must both be carried, because the wind
     * charge gives the lift in place of fireworks.
     */
    @Override protected boolean canStart(class_1309 target, double dist) {
        return new EffectiveSettings(botName).useElytraMace() && dist >= MIN_DIST && dist <= MAX_DIST
                && (TechniqueGear.wearsElytra(bot) || TechniqueGear.has(bot, TechniqueGear.ELYTRA))
                && TechniqueGear.has(bot, TechniqueGear.MACE) && TechniqueGear.has(bot, TechniqueGear.WIND_CHARGE);
    }

    @Override protected boolean launch(class_1309 target, int n) { return windLaunch(target, n); }

    @Override protected double hover() { return 2.0; }
}
