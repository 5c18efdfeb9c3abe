package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.EnchantmentUtils;

/**
 * Trident + mace: charge a riptide trident aimed steeply up towards the target, let go to be flung into the air,
 * then fall onto the target with the mace.
 */
public final class TridentMaceController extends AirStrikeController {
    private static final Predicate<class_1799> RIPTIDE = s -> s.method_31574(class_1802.field_8547)
            && EnchantmentUtils.hasEnchantAtLeast(s, "riptide", 3);
    private static final double MIN_DIST = 3.0;
    private static final double MAX_DIST = 14.0;
    /** The trident launches only after 10 ticks of charging. */
    private static final int RELEASE_TICK = 12;

    public TridentMaceController(class_3222 bot, MinecraftServer server) {
        super(bot, server);
    }

    /** A riptide III trident and a mace, and water or rain to launch in (or riptide anywhere for this bot). */
    public static boolean canAttempt(class_3222 bot) {
        return TechniqueGear.has(bot, RIPTIDE) && TechniqueGear.has(bot, TechniqueGear.MACE)
                && (bot.method_5721() || new EffectiveSettings(bot.method_5477().getString()).riptideAnywhere());
    }

    @Override protected boolean canStart(class_1309 target, double dist) {
        return dist >= MIN_DIST && dist <= MAX_DIST && canAttempt(bot);
    }

    @Override protected boolean flies() { return false; }

    @Override protected boolean launch(class_1309 target, int n) {
        TechniqueGear.face(bot, target.method_23317(), target.method_23318(), target.method_23321());
        // Overrides the pitch set by facing: the riptide launch follows the look, so -65 flings
        // the bot steeply up.
        bot.method_36457(-65f);
        // Charging starts only on the first launch tick; later ticks keep it going.
        if (n == 1) TechniqueGear.use(bot, RIPTIDE);
        // Aborts as soon as the charge stops, even before release.
        if (!bot.method_6115()) {
            abort();
            return false;
        }
        // Released on tick 12, past the 10 ticks the trident needs.
        if (n < RELEASE_TICK) return false;
        bot.method_6075();
        // The release counts as a launch only when the bot's upward speed passes 0.3; anything
        // less aborts.
        if (bot.method_18798().field_1351 > 0.3) return true;
        abort();
        return false;
    }

    @Override protected int cooldownTicks() { return 100; }
}
