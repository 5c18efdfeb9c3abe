package tellarix.bot.ai;

import java.util.Set;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.EffectiveSettings;
import tellarix.util.BotCommands;
import tellarix.util.InventoryUtils;

/**
 * Builds the way to the target with blocks (setting useScaffolding): it bridges a gap between the bot and the target
 * by placing a block where the next step would fall, and towers up (jump, place under itself) when the target stands
 * well above it close by. Bridge mode NORMAL sneaks forward and places under the next step; SPEED walks on upright
 * and places up to a block and a half ahead.
 */
public final class ScaffoldController {

    /**
     * Matched against item id paths, along with any id ending in "_planks".
     */
    private static final Set<String> BLOCKS = Set.of("netherrack", "cobblestone", "dirt", "stone");
    private static final double NORMAL_AHEAD = 0.6;
    private static final double SPEED_AHEAD = 1.6;
    /** Beyond the placing distance, a gap this much further on keeps the bot bridging. */
    private static final double SEE_AHEAD = 1.0;
    /**
     * Closer than 1.5 blocks on the flat, there is nothing to bridge.
     */
    private static final double MIN_FLAT = 1.5;
    private static final double TOWER_RISE = 3.0;
    private static final double TOWER_FLAT = 2.5;
    private static final int TOWER_MAX_TICKS = 12;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    /** The cell a tower jump left from: the block goes there once the bot has risen above it. */
    private class_2338 towerCell = null;
    private int towerTicks = 0;
    private boolean sneaking = false;

    public ScaffoldController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public void reset() {
        if (sneaking) bot.method_5660(false);
        sneaking = false;
        towerCell = null;
    }

    /** True while scaffolding drives the bot this tick. */
    public boolean tick(class_1309 target) {
        EffectiveSettings es = new EffectiveSettings(botName);
        int slot = ItemIds.find(bot, p -> p.endsWith("_planks") || BLOCKS.contains(p));
        if (target == null || !target.method_5805() || !es.useScaffolding() || slot < 0) {
            reset();
            return false;
        }
        double dx = target.method_23317() - bot.method_23317(), dz = target.method_23321() - bot.method_23321();
        double flat = Math.sqrt(dx * dx + dz * dz);
        double rise = target.method_23318() - bot.method_23318();
        // Towers when the target is at least 3 blocks up and within 2.5 flat. A jump already begun
        // is finished first, whatever the target does.
        if (towerCell != null || rise >= TOWER_RISE && flat <= TOWER_FLAT) return tower(slot);
        // No bridging toward a target more than a block below, nor while airborne.
        if (flat < MIN_FLAT || rise < -1.0 || !bot.method_24828()) {
            reset();
            return false;
        }
        boolean speed = es.bridgeMode() == BotSettings.BridgeMode.SPEED;
        double reach = speed ? SPEED_AHEAD : NORMAL_AHEAD;
        class_2338 own = bot.method_24515();
        // The floor row under the feet. The +0.1 keeps a bot slightly below a block top on that
        // block: y = 63.95 gives 63, as y = 64.0 does.
        int floorY = (int) Math.floor(bot.method_23318() + 0.1) - 1;
        class_2338 gap = null;
        double gapAt = 0;
        // Samples every 0.3 along the line to the target, up to 1.6 blocks in NORMAL and 2.6 in
        // SPEED.
        for (double d = 0.3; d <= reach + SEE_AHEAD && gap == null; d += 0.3) {
            class_2338 c = class_2338.method_49637(bot.method_23317() + dx / flat * d, floorY, bot.method_23321() + dz / flat * d);
            // The bot's own column is skipped, since that is what it stands on.
            if (c.method_10263() == own.method_10263() && c.method_10260() == own.method_10260()) continue;
            if (isGap(c)) { gap = c; gapAt = d; }
        }
        if (gap == null) {
            reset();
            return false;
        }
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        bot.field_6241 = bot.method_36454();
        // Pitch 75 looks down at the step ahead.
        bot.method_36457(75f);
        bot.method_5728(false);
        sneaking = !speed;
        bot.method_5660(sneaking);
        // A gap within reach gets its block now; the step is held back until the block is there.
        if (gapAt <= reach && !place(slot, gap)) {
            BotCommands.stopMoving(server, botName);
            return true;
        }
        BotCommands.moveForward(server, botName);
        return true;
    }

    /** Jump, then place the block in the cell left once the bot is above it. */
    private boolean tower(int slot) {
        class_1937 w = bot.method_51469();
        BotCommands.stopMoving(server, botName);
        bot.method_36457(90f);
        if (towerCell == null) {
            class_2338 feet = bot.method_24515();
            // Jumps only from the ground, with the cell two above the feet free for the rise.
            if (!bot.method_24828() || !w.method_8320(feet.method_10086(2)).method_26215()) return false;
            towerCell = feet;
            towerTicks = 0;
            BotCommands.jumpOnce(server, botName);
            return true;
        }
        // Once the feet are a full block above the cell, the block fits under them.
        if (bot.method_23318() >= towerCell.method_10264() + 1.0) {
            place(slot, towerCell);
            towerCell = null;
        } else if (++towerTicks > TOWER_MAX_TICKS) {
            // If the bot has not risen that far after 12 ticks, the attempt is dropped and the
            // next tick may start a new jump.
            towerCell = null;
        }
        return true;
    }

    /** A cell the bot would fall through: no block in it nor in the one below. */
    private boolean isGap(class_2338 c) {
        class_1937 w = bot.method_51469();
        return w.method_8320(c).method_26220(w, c).method_1110()
                && w.method_8320(c.method_10074()).method_26220(w, c.method_10074()).method_1110();
    }

    /** Places a block from the inventory into the cell; true if it is there now. */
    private boolean place(int slot, class_2338 cell) {
        class_1937 w = bot.method_51469();
        class_1661 inv = bot.method_31548();
        inv.field_7545 = InventoryUtils.moveToHotbarSafe(inv, slot);
        // The UP face of the block below, so the block goes into the cell itself.
        bot.field_13974.method_14262(bot, w, bot.method_6047(), class_1268.field_5808,
                new class_3965(new class_243(cell.method_10263() + 0.5, cell.method_10264(), cell.method_10260() + 0.5),
                        class_2350.field_11036, cell.method_10074(), false));
        bot.method_6104(class_1268.field_5808);
        // Success means the cell now has a collision shape, whatever the item use returned.
        return !w.method_8320(cell).method_26220(w, cell).method_1110();
    }
}
