/*
 * Runs an elytra-and-spear attack through the AirStrikeController hooks. canStart allows it only
 * with the setting on, the target 8 to 40 blocks away, an elytra worn or carried, and a spear and
 * fireworks carried. launch takes off. boost keeps the spear in hand and adds rockets. strike hits
 * with the spear.
 */
package tellarix.bot.ai;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;

/** Elytra + spear: take off on fireworks, fly straight at the target and strike it with the spear in passing. */
public final class ElytraSpearController extends AirStrikeController {
    private static final double MIN_DIST = 8.0;
    private static final double MAX_DIST = 40.0;
    private static final int ROCKET_EVERY = 20;

    private int lastRocket;

    public ElytraSpearController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    @Override protected boolean canStart(class_1309 target, double dist) {
        return new EffectiveSettings(botName).useElytraSpear() && dist >= MIN_DIST && dist <= MAX_DIST
                && (TechniqueGear.wearsElytra(bot) || TechniqueGear.has(bot, TechniqueGear.ELYTRA))
                && TechniqueGear.has(bot, s -> TechniqueGear.isSpear(bot, s))
                && TechniqueGear.has(bot, s -> TechniqueGear.isFirework(bot, s));
    }

    @Override protected boolean launch(class_1309 target, int n) {
        // The rocket gap counts from takeoff, so launching at phaseTicks 5 allows the next boost
        // rocket from 25 on.
        lastRocket = phaseTicks;
        return takeOff(target);
    }

    @Override protected double hover() { return 0; }

    @Override protected void boost(class_1309 target) {
        TechniqueGear.hold(bot, s -> TechniqueGear.isSpear(bot, s));
        // lastRocket moves only when rocket() reports success, so a failed rocket is tried again
        // on the next boost call.
        if (phaseTicks - lastRocket >= ROCKET_EVERY && rocket()) lastRocket = phaseTicks;
    }

    @Override protected void strike(class_1309 target) {
        TechniqueGear.strike(bot, target, s -> TechniqueGear.isSpear(bot, s));
    }
}
