package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.EnchantmentUtils;

/**
 * Spear dash into a mace smash, an opener from 10 to 30 blocks: the bot jumps and lunges with the spear (lunge
 * carries it along its look), again each time it lands with the spear ready, and once it comes down within reach
 * it smashes with the mace. Needs the spearDash technique, a spear with lunge and a mace.
 */
public final class SpearMaceController {
    private static final double OPENER_MIN = 10.0;
    private static final double OPENER_MAX = 30.0;
    /** Closer than this the dashing stops and the bot falls in for the smash. */
    private static final double DASH_MIN = 6.0;
    private static final double SMASH_REACH = 3.2;
    private static final float LUNGE_PITCH = -15f;
    private static final int MAX_TICKS = 120;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final Predicate<class_1799> lungeSpear;
    private boolean active;
    private int ticks;

    public SpearMaceController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
        this.lungeSpear = s -> TechniqueGear.isSpear(bot, s) && EnchantmentUtils.hasEnchantAtLeast(s, "lunge", 1);
    }

    public boolean isExecuting() { return active; }

    public void reset() { active = false; }

    /**
     * Returns true while the opener drives the bot this tick; false hands control back, also on
     * the tick it ends through end().
     */
    public boolean tick(class_1309 target, double dist) {
        if (target == null || !target.method_5805()) {
            reset();
            return false;
        }
        if (!active) {
            // Starts only from the ground with the target more than 10 and at most 30 blocks away;
            // once active, distance ends it only through the phases below.
            if (dist <= OPENER_MIN || dist > OPENER_MAX || !bot.method_24828()
                    || !new EffectiveSettings(botName).useSpearDash()
                    || !TechniqueGear.has(bot, lungeSpear) || !TechniqueGear.has(bot, TechniqueGear.MACE)) return false;
            active = true;
            ticks = 0;
        }
        // A cap of 120 ticks (six seconds at 20 ticks a second), so a dash that never closes in
        // gives up.
        if (++ticks > MAX_TICKS) return end();
        TechniqueGear.face(bot, target.method_23317(), target.method_23323(0.5), target.method_23321());
        if (dist > DASH_MIN) {
            BotCommands.setMovement(server, botName, 1f, 0f);
            BotCommands.setSprinting(server, botName, true);
            int spear = TechniqueGear.find(bot, lungeSpear);
            if (bot.method_24828() && spear >= 0
                    && !bot.method_7357().method_7904(bot.method_31548().method_5438(spear))) {
                // Lunge carries the bot along its look, so a slight upward pitch turns it into a
                // forward hop.
                bot.method_36457(LUNGE_PITCH);
                BotCommands.jumpOnce(server, botName);
                TechniqueGear.use(bot, lungeSpear);
            }
            return true;
        }
        // Inside dash range but back on the ground: the fall came too early, so the opener ends
        // without a smash.
        if (bot.method_24828()) return end();
        TechniqueGear.hold(bot, TechniqueGear.MACE);
        // Needs both reach and a fall past 1.5, so the hit is a smash; ending right after makes
        // the opener strike at most once.
        if (dist <= SMASH_REACH && bot.field_6017 > 1.5) {
            TechniqueGear.strike(bot, target, TechniqueGear.MACE);
            end();
        }
        return true;
    }

    private boolean end() {
        active = false;
        BotCommands.stopMoving(server, botName);
        return false;
    }
}
