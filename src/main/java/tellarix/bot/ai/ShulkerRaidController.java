package tellarix.bot.ai;

import net.minecraft.class_1263;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2627;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;

/**
 * Steals a shulker box someone has set down near the bot (an enemy restocking), when the shulkerSteal setting allows:
 * if the bot is nearer to the box than its target is, it goes there, takes everything it can carry, then breaks the
 * box and picks it up.
 */
public final class ShulkerRaidController {

    private static final double RANGE = 10.0;
    private static final double REACH = 4.0;
    private static final int MAX_TICKS = 160;
    private static final int PICKUP_TICKS = 40;
    private static final int COOLDOWN = 100;

    private enum Phase { IDLE, WALK, LOOT, PICKUP }

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;
    private final PathFollower path;

    private Phase phase = Phase.IDLE;
    private class_2338 box = null;
    private int phaseTicks = 0;
    private int cooldown = 0;

    public ShulkerRaidController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
        this.path = new PathFollower(bot, server);
    }

    /** True while the raid drives the bot this tick. */
    public boolean tick(class_1309 target) {
        if (cooldown > 0) cooldown--;
        if (phase == Phase.IDLE) {
            if (cooldown > 0 || !new EffectiveSettings(botName).shulkerSteal()) return false;
            // Only shulker boxes within 10 blocks that hold at least one stack.
            box = RestockController.nearestContainer(bot, RANGE, c -> c instanceof class_2627 && firstFilled(c) >= 0);
            if (box == null) return false;
            class_243 at = class_243.method_24953(box);
            // Only a box the bot gets to first.
            if (target != null && target.method_5805() && at.method_1025(target.method_73189()) < at.method_1025(bot.method_73189())) return false;
            phase = Phase.WALK;
            phaseTicks = 0;
        }
        // WALK to LOOT keeps phaseTicks, so 160 ticks covers walking and looting together. PICKUP
        // starts its own count.
        if (++phaseTicks > MAX_TICKS) {
            end();
            return false;
        }
        switch (phase) {
            case WALK -> {
                // If the box is gone while walking, the raid ends.
                if (!(bot.method_51469().method_8321(box) instanceof class_2627)) end();
                else if (bot.method_73189().method_1022(class_243.method_24953(box)) > REACH) path.chase(class_243.method_24953(box));
                else phase = Phase.LOOT;
            }
            case LOOT -> loot();
            // The phase is never IDLE here, so default is PICKUP.
            default -> pickup();
        }
        return phase != Phase.IDLE;
    }

    /** One stack a tick while there is room; then the box is broken (it drops with what is left in it). */
    private void loot() {
        path.reset();
        if (!(bot.method_51469().method_8321(box) instanceof class_2627 c)) {
            end();
            return;
        }
        TechniqueGear.face(bot, box.method_10263() + 0.5, box.method_10264() + 0.5, box.method_10260() + 0.5);
        class_1661 inv = bot.method_31548();
        int slot = firstFilled(c);
        bot.method_6104(class_1268.field_5808);
        if (slot >= 0 && inv.method_7376() >= 0) {
            class_1799 moving = c.method_5438(slot).method_7972();
            inv.method_7394(moving);
            c.method_5447(slot, moving.method_7960() ? class_1799.field_8037 : moving);
            c.method_5431();
            return;
        }
        // The box is broken once there is no room or it is empty, and drops with whatever is left
        // in it.
        bot.method_51469().method_8651(box, true, bot);
        phase = Phase.PICKUP;
        phaseTicks = 0;
    }

    private void pickup() {
        class_1542 drop = RestockController.nearestDrop(bot, 6.0, s -> ItemIds.path(bot, s).endsWith("shulker_box"));
        // Gives up after 40 ticks, or when no box is lying within 6 blocks.
        if (drop == null || phaseTicks > PICKUP_TICKS) {
            end();
            return;
        }
        TechniqueGear.face(bot, drop.method_23317(), drop.method_23318(), drop.method_23321());
        BotCommands.setMovement(server, botName, 1f, 0f);
    }

    private void end() {
        if (phase != Phase.IDLE) path.reset(); // stops the bot too
        phase = Phase.IDLE;
        box = null;
        // Every end, success or not, waits 100 ticks before the next search.
        cooldown = COOLDOWN;
    }

    private static int firstFilled(class_1263 c) {
        for (int i = 0; i < c.method_5439(); i++) if (!c.method_5438(i).method_7960()) return i;
        return -1;
    }
}
