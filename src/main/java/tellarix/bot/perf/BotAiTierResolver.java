package tellarix.bot.perf;

import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Chooses an AI budget tier for one bot from its target, its distance and any PvP mode it is in;
 * stateless, so it can be called every tick.
 */
public final class BotAiTierResolver {
    /** Above this distance to its target, a bot enters SLEEP. */
    private static final double SLEEP_DIST = 48.0;
    /** Above this (and up to SLEEP_DIST), a bot runs at the LIGHT tier; also the idle human radius. */
    private static final double LIGHT_DIST = 40.0;

    /** Radius within which a player counts as nearby. */
    private static final double NEARBY_PLAYER = 40.0;
    /** A bot chasing an airborne target keeps FULL tempo up to this distance. */
    private static final double AIR_CHASE_DIST = 50.0;

    private BotAiTierResolver() {}

    public static BotAiTier resolve(class_3222 bot, class_1309 target, double dist,
                                    boolean macePvpActive, boolean specialPvpExecuting) {
        // Either PvP mode forces FULL before any distance test, so a far or missing target never
        // throttles a bot that is mid-fight.
        if (macePvpActive || specialPvpExecuting) return BotAiTier.FULL;
        if (target == null) {
            // With no target, a bot exactly 40 blocks from a human still gets LIGHT; with no
            // humans at all the distance is Double.MAX_VALUE, so it sleeps.
            return nearestHumanDist(bot) > LIGHT_DIST ? BotAiTier.SLEEP : BotAiTier.LIGHT;
        }
        // Checked before the distance tiers so that a flying target 45 blocks away stays FULL
        // instead of dropping to LIGHT; past 50 the normal tiers apply.
        if (isAirborneTarget(bot, target) && dist <= AIR_CHASE_DIST) return BotAiTier.FULL;
        if (dist > SLEEP_DIST) return BotAiTier.SLEEP;
        if (dist > LIGHT_DIST) return BotAiTier.LIGHT;
        return BotAiTier.FULL;
    }

    private static boolean isAirborneTarget(class_3222 bot, class_1309 target) {
        if (target.method_24828()) return false;
        if (target.method_6128()) return true;
        if (target.method_6123()) return true;
        // Fallback for targets that are off the ground but match neither earlier state: they count
        // as airborne only if more than 4 blocks above the bot.
        return target.method_23318() - bot.method_23318() > 4.0;
    }

    /** Distance from {@code bot} to the nearest real human, or Double.MAX_VALUE if none. */
    private static double nearestHumanDist(class_3222 bot) {
        MinecraftServer server = bot.method_51469().method_8503();
        // With no server there is nobody to measure against, which reads as "no human nearby" and
        // puts the caller into SLEEP.
        if (server == null) return Double.MAX_VALUE;
        double best = Double.MAX_VALUE;
        String self = bot.method_5477().getString();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325()) continue;
            // Comparing by name skips the bot itself.
            if (p.method_5477().getString().equals(self)) continue;
            // Players carrying this tag are treated as bots and never keep another bot awake.
            if (p.method_5752().contains("tellarix")) continue;
            best = Math.min(best, bot.method_5739(p));
        }
        return best;
    }
}
