package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;
import tellarix.util.WebDetect;

/**
 * Eats a chorus fruit to teleport out when the bot is in cobweb and boxed in on at least three
 * horizontal sides.
 *
 * <p>The eat is held for {@link #EAT_WINDUP} ticks with the bot standing still, then a cooldown
 * follows before another attempt.
 */
public final class ChorusEscapeController {

    private static final int BOX_SIDES = 3;    // blocked horizontal sides needed to count as trapped
    private static final int EAT_WINDUP = 16;  // ticks before the eat is finished
    private static final int COOLDOWN = 60;    // wait ~3 s before re-attempting

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean eating = false;
    private int eatTicks = 0;
    private int cooldown = 0;

    public ChorusEscapeController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    /** Abort an in-progress eat. */
    public void reset() {
        if (eating && bot.method_6115()) bot.method_6021();
        eating = false;
        eatTicks = 0;
    }

    /**
     * Run one tick. Returns true when the controller owns the bot this tick (eating in progress),
     * so caller skips movement work.
     */
    public boolean tick() {
        // The cooldown ticks down even while eating, but it is reset to COOLDOWN when the eat
        // ends, so the full wait always follows a finished eat.
        if (cooldown > 0) cooldown--;

        if (eating) {
            BotCommands.stopMoving(server, botName);
            // Finishing happens on the 16th eating tick after the start tick. The caller loses
            // ownership on that same tick, because false is returned.
            if (++eatTicks >= EAT_WINDUP) {
                // Finish the eat explicitly so the fruit is consumed now; if that fails, just take one.
                class_1799 held = bot.method_6047();
                // Only consumes if the main hand still holds chorus fruit. If the held item
                // changed during the windup, the eat ends and the cooldown starts without
                // consuming anything.
                if (held.method_31574(class_1802.field_8233)) {
                    try { held.method_7910(bot.method_51469(), bot); }
                    catch (Exception ignored) { held.method_7934(1); }
                }
                // Clears the active use so the game doesn't also finish the eat on its own.
                if (bot.method_6115()) bot.method_6021();
                eating = false;
                eatTicks = 0;
                cooldown = COOLDOWN;
                return false;
            }
            // Restart the use if it stopped before the windup ran out.
            if (!bot.method_6115()) {
                // Re-uses whatever is in the main hand, which is not checked to still be chorus
                // fruit.
                bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808);
            }
            return true;
        }

        // Checked before the setting and the world scan, so those don't run while cooling down.
        if (cooldown > 0) return false;
        if (!new EffectiveSettings(botName).chorusEscape()) return false;
        if (!isTrapped()) return false;

        int slot = findChorusSlot();
        if (slot < 0) return false;

        // Stage the fruit in the hotbar and select it; stop moving first.
        class_1661 inv = bot.method_31548();
        // The slot returned by moveToHotbarSafe is selected directly, which assumes it is a valid
        // hotbar index whenever slot was found.
        inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, slot);
        BotCommands.stopMoving(server, botName);
        // Cancel any item already in use before starting the eat.
        if (bot.method_6115()) bot.method_6021();
        // Starts the eat with the now-selected stack, and the held stack is checked again at the
        // finish.
        bot.field_13974.method_14256(bot, bot.method_51469(), inv.method_7391(), class_1268.field_5808);
        eating = true;
        eatTicks = 0;
        return true;
    }

    /**
     * True iff the bot touches cobweb AND at least 3 of its 4 horizontal neighbours are solid at
     * feet or head height.
     */
    private boolean isTrapped() {
        class_1937 world = bot.method_51469();
        class_2338 feet = bot.method_24515();
        if (!WebDetect.touchingWeb(bot)) return false;
        int solidSides = 0;
        for (class_2338 side : new class_2338[]{ feet.method_10095(), feet.method_10072(), feet.method_10078(), feet.method_10067() }) {
            // A side counts as blocked if either the feet-level or the head-level block has a
            // non-empty collision shape, so one solid block per side is enough.
            if (isSolid(world, side) || isSolid(world, side.method_10084())) solidSides++;
        }
        return solidSides >= BOX_SIDES;
    }

    private static boolean isSolid(class_1937 world, class_2338 p) {
        return !world.method_8320(p).method_26220(world, p).method_1110();
    }

    private int findChorusSlot() {
        class_1661 inv = bot.method_31548();
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8233)) return i;
        }
        return -1;
    }
}
