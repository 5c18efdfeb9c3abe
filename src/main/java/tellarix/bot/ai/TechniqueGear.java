package tellarix.bot.ai;

import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3489;
import net.minecraft.class_3965;
import net.minecraft.class_7924;

import tellarix.util.BotMath;
import tellarix.util.EquipmentSync;
import tellarix.util.InventoryUtils;

/** Item finding, holding and aiming shared by the special-technique controllers. */
final class TechniqueGear {
    private TechniqueGear() {}

    static final Predicate<class_1799> MACE = s -> s.method_31574(class_1802.field_49814);
    static final Predicate<class_1799> ELYTRA = s -> s.method_31574(class_1802.field_8833);
    static final Predicate<class_1799> WIND_CHARGE = s -> s.method_31574(class_1802.field_49098);
    static final Predicate<class_1799> PEARL = s -> s.method_31574(class_1802.field_8634);
    static final Predicate<class_1799> AXE = s -> s.method_31573(class_3489.field_42612);

    /** Fireworks and spears are known by their item id (the code names no constant for them). */
    static boolean isFirework(class_3222 bot, class_1799 s) { return idPath(bot, s).equals("firework_rocket"); }
    /**
     * Empty stacks and ids missing from the registry give no path to match, so neither check
     * passes for them.
     */
    static boolean isSpear(class_3222 bot, class_1799 s) { return idPath(bot, s).endsWith("_spear"); }

    private static String idPath(class_3222 bot, class_1799 s) {
        if (s.method_7960()) return "";
        class_2960 id = bot.method_51469().method_30349().method_30530(class_7924.field_41197).method_10221(s.method_7909());
        return id == null ? "" : id.method_12832();
    }

    /** First main-inventory slot (0-35, hotbar first) holding a matching stack, or -1. */
    static int find(class_3222 bot, Predicate<class_1799> p) {
        class_1661 inv = bot.method_31548();
        // Slots 0-8 are the hotbar, so a hotbar copy wins over one deeper in the inventory.
        for (int i = 0; i < 36; i++) if (p.test(inv.method_5438(i))) return i;
        return -1;
    }

    static boolean has(class_3222 bot, Predicate<class_1799> p) { return find(bot, p) >= 0; }

    /** Hotbar slot of a matching stack (moved into the hotbar if needed), or -1. */
    static int hotbar(class_3222 bot, Predicate<class_1799> p) {
        int slot = find(bot, p);
        // The returned slot is where the stack ended up, not the slot it was found in.
        return slot < 0 ? -1 : InventoryUtils.moveToHotbarSafe(bot.method_31548(), slot);
    }

    /** Selects a matching stack and equips it at once; false if there is none. */
    static boolean hold(class_3222 bot, Predicate<class_1799> p) {
        int slot = hotbar(bot, p);
        if (slot < 0) return false;
        bot.method_31548().field_7545 = slot;
        // Synced at once, so a use or strike in the same tick goes out with the new item.
        EquipmentSync.syncNow(bot);
        return true;
    }

    /** Holds the matching item and uses it (right click); false if there is none or nothing happened. */
    static boolean use(class_3222 bot, Predicate<class_1799> p) {
        if (!hold(bot, p)) return false;
        // Every result except the one compared against counts as the item having done something.
        return bot.field_13974.method_14256(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808) != class_1269.field_5811;
    }

    /** Holds the matching weapon and hits the target with it. */
    static boolean strike(class_3222 bot, class_1309 target, Predicate<class_1799> weapon) {
        if (!hold(bot, weapon)) return false;
        face(bot, target.method_23317(), target.method_23323(0.5), target.method_23321());
        bot.method_7324(target);
        bot.method_6104(class_1268.field_5808);
        return true;
    }

    /** Turns head and body to look at the point. */
    static void face(class_3222 bot, double x, double y, double z) {
        float[] a = BotMath.getAngles(bot.method_23317(), bot.method_23320(), bot.method_23321(), x, y, z);
        bot.method_36456(a[0]);
        bot.method_5847(a[0]);
        bot.method_5636(a[0]);
        bot.method_36457(a[1]);
    }

    /**
     * The cell beside the target's feet (one of the eight around it) that suits: within reach of the bot's eyes, it
     * and the cell above free of anyone, closest to the target and then farthest from the bot (the blast hurts it
     * too); or null.
     */
    static class_2338 spotBeside(class_3222 bot, class_1309 target, double reach, Predicate<class_2338> suits) {
        class_2338 feet = target.method_24515(), best = null;
        double bestScore = Double.MAX_VALUE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                class_2338 c = feet.method_10069(dx, 0, dz);
                class_243 centre = class_243.method_24953(c);
                // The target's own cell is skipped; reach is measured from the bot's eyes to the
                // cell centre.
                if (dx == 0 && dz == 0 || centre.method_1022(bot.method_33571()) > reach || !suits.test(c)) continue;
                int x = c.method_10263(), y = c.method_10264(), z = c.method_10260();
                // The box spans the cell and the one above it, so anyone standing in either blocks
                // the spot.
                if (!bot.method_51469().method_18467(class_1309.class, new class_238(x, y, z, x + 1, y + 2, z + 1)).isEmpty()) continue;
                // Example: a cell 1.0 from the target and 3.0 from the bot scores 0.7 and beats
                // one 1.0 and 2.0 away at 0.8. A diagonal cell about 1.41 away loses to a side
                // cell unless it is over 4.1 blocks farther from the bot.
                double score = centre.method_1022(target.method_73189()) - 0.1 * centre.method_1022(bot.method_73189());
                if (score < bestScore) {
                    bestScore = score;
                    best = c;
                }
            }
        }
        return best;
    }

    /** Holds the matching item and uses it on the top face of the block at pos (places on it, charges it ...). */
    static boolean useOnTop(class_3222 bot, class_2338 pos, Predicate<class_1799> item) {
        if (!hold(bot, item)) return false;
        // The point aimed at is the centre of the block's top face.
        class_243 top = class_243.method_24953(pos).method_1031(0, 0.5, 0);
        face(bot, top.field_1352, top.field_1351, top.field_1350);
        return bot.field_13974.method_14262(bot, bot.method_51469(), bot.method_6047(), class_1268.field_5808,
                new class_3965(top, class_2350.field_11036, pos, false)) != class_1269.field_5811;
    }

    static double flatDist(class_3222 bot, class_1309 t) {
        double dx = t.method_23317() - bot.method_23317(), dz = t.method_23321() - bot.method_23321();
        // Horizontal distance only; height differences are ignored.
        return Math.sqrt(dx * dx + dz * dz);
    }

    static boolean wearsElytra(class_3222 bot) { return ELYTRA.test(bot.method_6118(class_1304.field_6174)); }

    /**
     * Puts an elytra from the inventory on the chest unless one is worn. Returns the slot that swapping back undoes
     * it with, -1 when one was already worn, or -2 when the bot has no elytra.
     */
    static int putOnElytra(class_3222 bot) {
        // -1 and -2 are never valid slots, so callers can tell them apart from a slot to swap
        // back.
        if (wearsElytra(bot)) return -1;
        int slot = find(bot, ELYTRA);
        return slot < 0 ? -2 : swapChest(bot, slot);
    }

    /**
     * Swaps the chest piece with the stack in an inventory slot; returns that slot. Swapping the same slot again
     * puts everything back.
     */
    static int swapChest(class_3222 bot, int slot) {
        class_1661 inv = bot.method_31548();
        class_1799 chest = bot.method_6118(class_1304.field_6174);
        // The chest piece is read before it is replaced so it can go into the emptied slot, which
        // makes the swap its own inverse.
        bot.method_5673(class_1304.field_6174, inv.method_5438(slot));
        inv.method_5447(slot, chest);
        return slot;
    }
}
