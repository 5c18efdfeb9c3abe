package tellarix.bot.ai;

import java.util.Random;

import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;

/**
 * Bunny-hop while sprinting. Only hops while grounded, after a short random delay and with a
 * random chance to skip a hop; mid-air does nothing.
 * Mode (off/on/smart) is a runtime setting; SMART defers to the caller to decide.
 */
public final class BunnyHopController {

    private final class_3222 bot;
    private final MinecraftServer server;
    private boolean wasAirborne = false;
    private int groundTicks = 0;
    private int nextHopDelay = 0;
    private boolean skipThisHop = false;
    private static final Random RNG = new Random();
    private static final int MAX_HOP_DELAY = 4;
    private static final double SKIP_CHANCE = 0.18;

    private void startHopCycle() {
        groundTicks = 0;
        // The delay is uniform over 0..MAX_HOP_DELAY, so it ranges from 0 to 4 ticks. With 0 or 1,
        // a hop can fire on the first grounded tick.
        nextHopDelay = RNG.nextInt(MAX_HOP_DELAY + 1);
        // Each landing has an 18% chance of sitting the whole ground cycle out.
        skipThisHop = RNG.nextDouble() < SKIP_CHANCE;
    }

    public BunnyHopController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
    }

    public void tick(boolean smartAllowed) {
        // don't hop while using an item, unless the held stack carries this component
        if (bot.method_6115() && !bot.method_6047().method_57826(class_9334.field_63632)) return;
        // Settings are read fresh every tick, so a mode change applies without rebuilding the
        // controller.
        boolean shouldHop = switch (new EffectiveSettings(bot.method_5477().getString()).bunnyHopMode()) {
            case OFF -> false;
            case ON -> true;
            case SMART -> smartAllowed;     // caller decides
        };

        // Airborne ticks only set the landing flag, so the hop cycle restarts once per landing.
        if (!bot.method_24828()) {
            wasAirborne = true;
            return;
        }
        if (wasAirborne) {
            wasAirborne = false;
            startHopCycle();
        }
        groundTicks++;
        if (groundTicks < nextHopDelay) return;

        // The hop only fires when the mode allows it, the bot is sprinting and this cycle isn't
        // skipped.
        if (shouldHop && bot.method_5624() && !skipThisHop) {
            BotCommands.jumpOnce(server, bot.method_5477().getString());
        } else {
            // When no hop fires, the cycle is re-rolled with a new delay and skip chance, so a
            // skipped hop or a paused sprint gets another chance after the next delay.
            startHopCycle();
        }
    }

}
