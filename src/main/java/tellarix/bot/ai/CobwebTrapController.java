package tellarix.bot.ai;

import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.util.InventoryUtils;

/**
 * Places cobwebs on the target (setting useCobwebs): a trap web in the cell the target stands in,
 * to set up a crit, and an emergency web at low health to slow it down. A web goes only into an
 * air cell on solid ground within reach, in sight, and never where the bot itself stands.
 *
 * <p>A trap web takes two ticks: the web is selected and aimed at, then placed (at the target's
 * cell of that tick) and the slot selected before is restored; a web that did not go in is tried
 * again after {@link #RETRY_TICKS} ticks. The emergency web is placed at once.
 */
public final class CobwebTrapController {

    private static final double REACH = 4.5;               // eyes to the web cell's centre
    private static final int TRAP_COOLDOWN = 100;          // ticks between trap webs
    private static final int EMERGENCY_COOLDOWN = 60;      // ticks between any web and an emergency web
    private static final int RECENT_TICKS = 40;
    private static final int RETRY_TICKS = 20;

    private final class_3222 bot;
    private final MinecraftServer server;
    private final String botName;

    private boolean placing = false;
    private int prevSlot = -1;
    /**
     * Starts far in the past, so the cooldowns count as passed. Halving keeps the tick minus
     * lastWebTick subtraction from overflowing.
     */
    private int lastWebTick = Integer.MIN_VALUE / 2;
    private int retryTick = 0;

    public CobwebTrapController(class_3222 bot, MinecraftServer server) {
        this.bot = bot;
        this.server = server;
        this.botName = bot.method_5477().getString();
    }

    public boolean isPlacing() { return placing; }

    /** A web was placed in the last {@link #RECENT_TICKS} ticks. */
    public boolean placedWebRecently() { return server.method_3780() - lastWebTick < RECENT_TICKS; }

    public void reset() {
        if (placing && prevSlot >= 0) bot.method_31548().field_7545 = prevSlot;
        placing = false;
        prevSlot = -1;
    }

    /** True while a trap web is being placed this tick. */
    public boolean tick(class_1309 target, boolean critThisCycle, boolean suppressWebs) {
        if (placing) {
            // On the second tick the cell is taken again, at the target's current feet.
            class_2338 cell = target != null && target.method_5805() ? webCell(target) : null;
            int slot = cell != null ? webSlot() : -1;
            // The target gone, or no web left: gives up and restores the slot.
            if (slot < 0) { reset(); return false; }
            // Selected again, since webSlot may have moved the stack.
            bot.method_31548().field_7545 = slot;
            lookAt(cell);
            place(cell);
            reset();
            // A web that did not go in is not tried again at once.
            retryTick = server.method_3780() + RETRY_TICKS;
            return true;
        }
        // A trap web only on a crit cycle, and never while webs are suppressed.
        if (suppressWebs || !critThisCycle || target == null || !target.method_5805()) return false;
        if (server.method_3780() - lastWebTick < TRAP_COOLDOWN || server.method_3780() < retryTick) return false;
        if (!new EffectiveSettings(botName).useCobwebs()) return false;
        class_2338 cell = webCell(target);
        if (cell == null) return false;
        int slot = webSlot();
        if (slot < 0) return false;
        // Restored by reset on the next tick, after placing.
        prevSlot = bot.method_31548().field_7545;
        bot.method_31548().field_7545 = slot;
        lookAt(cell);
        // True on the aiming tick too, so the caller does not act this tick.
        placing = true;
        return true;
    }

    /** At low health: a web on the target right now, if allowed and possible. */
    public void tryEmergencyWeb(class_1309 target) {
        // Not while a trap web is midway, so prevSlot is not overwritten.
        if (placing || target == null || !target.method_5805()) return;
        // Only EMERGENCY_COOLDOWN since any web counts here. The trap cooldown and the retry wait
        // are ignored.
        if (server.method_3780() - lastWebTick < EMERGENCY_COOLDOWN) return;
        if (!new EffectiveSettings(botName).useCobwebs()) return;
        class_2338 cell = webCell(target);
        if (cell == null) return;
        int slot = webSlot();
        if (slot < 0) return;
        class_1661 inv = bot.method_31548();
        int prev = inv.field_7545;
        inv.field_7545 = slot;
        lookAt(cell);
        place(cell);
        // Placed and restored within the same tick.
        inv.field_7545 = prev;
    }

    /** The target's feet cell, if a web can go there now. */
    private class_2338 webCell(class_1309 target) {
        class_1937 world = bot.method_51469();
        class_2338 cell = target.method_24515();
        if (!target.method_24828() || !world.method_8320(cell).method_26215()) return null;
        class_2338 below = cell.method_10074();
        // The block below needs a collision shape to place against.
        if (world.method_8320(below).method_26220(world, below).method_1110()) return null;
        class_243 centre = class_243.method_24953(cell);
        // Distance is from the eyes to the cell's centre, and the target must be in sight.
        if (bot.method_33571().method_1022(centre) > REACH || !bot.method_6057(target)) return null;
        class_238 cellBox = new class_238(class_243.method_24953(cell).method_1023(0.5, 0.5, 0.5),
                class_243.method_24953(cell).method_1031(0.5, 0.5, 0.5));
        // The box is exactly the cell. A web there would catch the bot as well.
        boolean overlapsBot = !world.method_8390(class_3222.class, cellBox, e -> e == bot).isEmpty();
        return overlapsBot ? null : cell;
    }

    /** Brings a cobweb into the hotbar; its hotbar slot, or -1. */
    private int webSlot() {
        class_1661 inv = bot.method_31548();
        // Only the main inventory, slots 0 to 35.
        for (int i = 0; i < 36; i++) {
            if (inv.method_5438(i).method_31574(class_1802.field_8786)) return InventoryUtils.moveToHotbarSafe(inv, i);
        }
        return -1;
    }

    /** Places the selected cobweb against the top of the block below the cell. */
    private void place(class_2338 cell) {
        class_1937 world = bot.method_51469();
        class_1799 web = bot.method_31548().method_7391();
        // Does nothing if the selected slot holds no web.
        if (!web.method_31574(class_1802.field_8786)) return;
        class_243 hit = new class_243(cell.method_10263() + 0.5, cell.method_10264(), cell.method_10260() + 0.5);
        bot.field_13974.method_14262(bot, world, web, class_1268.field_5808,
                new class_3965(hit, class_2350.field_11036, cell.method_10074(), false));
        bot.method_6104(class_1268.field_5808);
        // The cooldown starts only when a web is really there.
        if (world.method_8320(cell).method_27852(class_2246.field_10343)) lastWebTick = server.method_3780();
    }

    private void lookAt(class_2338 cell) {
        class_243 eye = bot.method_33571();
        double dx = cell.method_10263() + 0.5 - eye.field_1352;
        double dy = cell.method_10264() + 0.5 - eye.field_1351;
        double dz = cell.method_10260() + 0.5 - eye.field_1350;
        bot.method_36456((float) Math.toDegrees(Math.atan2(-dx, dz)));
        // Negated, since a negative pitch looks up.
        bot.method_36457((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        bot.field_6241 = bot.method_36454();
    }
}
