/*
 * Keeps a bot's worn armor at the highest ArmorEvaluator score and leads it to better armor lying
 * nearby. equipFromInventory swaps higher-scoring inventory pieces into their equipment slots,
 * keeps a turtle shell on while in water, then pulls the top-scoring ItemEvaluator weapon into the
 * hotbar. tickNavigation rescans drops on each call, targets the one with the largest gain and
 * chases it through its own PathFollower. The chased item is the only state carried between calls.
 */
package tellarix.bot.ai;

import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_238;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.EffectiveSettings;
import tellarix.TellaRix;
import tellarix.util.EnchantmentUtils;

public final class ArmorManager {

    private static final double SCAN_RANGE = 16.0;
    /**
     * Minimum score gain for a drop to be chased, and the starting bar in findBestDrop since the
     * comparison is strict; e.g. worn 4.0 against a dropped 4.4 gives 0.4 and is ignored, while
     * 4.6 gives 0.6 and qualifies.
     */
    private static final double MIN_GAIN   = 0.5;

    private final class_3222   bot;
    private final PathFollower path;
    /**
     * Kept across calls until method_31481 or a false method_5805 clears it, a better drop
     * replaces it, or resetNavigation runs.
     */
    private class_1542         targetItem = null;

    public ArmorManager(class_3222 bot, MinecraftServer server) {
        this.bot  = bot;
        this.path = new PathFollower(bot, server);
    }

    // ── Inventory equip (already near, no travel needed) ─────────────────

    public void equipFromInventory() {
        // Settings are looked up by the bot's name on each call, so a change to equipArmor applies
        // on the next call.
        if (!new EffectiveSettings(bot.method_5477().getString()).equipArmor()) return;
        class_1661 inv = bot.method_31548();

        // Turtle Shell: equip to helmet slot while in water for water breathing
        if (bot.method_5799()) {
            equipTurtleShell(inv);
        }

        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (!ArmorEvaluator.isArmor(stack)) continue;

            class_1304 slot = ArmorEvaluator.getSlot(stack);
            if (slot == null) continue;

            // Don't displace the turtle shell while in water
            class_1799 current = bot.method_6118(slot);
            if (slot == class_1304.field_6169 && bot.method_5799()
                    && current.method_31574(class_1802.field_8090)) continue;

            // Only a strictly higher score swaps, so equal pieces never trade places; current is
            // read fresh on each pass, so if two helmets beat the worn one, the later, better one
            // replaces the earlier, which then lands in the later's slot.
            if (ArmorEvaluator.score(stack) <= ArmorEvaluator.score(current)) continue;

            // The worn stack is copied before the slot is overwritten so it can go into slot i,
            // making this a swap; an empty current leaves slot i holding that empty copy.
            class_1799 old = current.method_7972();
            bot.method_5673(slot, stack.method_7972());
            inv.method_5447(i, old);

            TellaRix.LOGGER.info("[TellaRix] '{}' equipped {} (score {}) over {} (score {})",
                    bot.method_5477().getString(),
                    stack.method_7964().getString(),
                    String.format("%.1f", ArmorEvaluator.score(stack)),
                    current.method_7960() ? "nothing" : current.method_7964().getString(),
                    String.format("%.1f", ArmorEvaluator.score(current)));
        }

        // Weapons are also found via loot; pull a better one up to the hotbar.
        equipBestWeapon();
    }

    /**
     * Moves the first shell found in slots 0 to 35 into the helmet slot and the previous helmet,
     * even an empty one, into that slot; does nothing if none is found.
     */
    private void equipTurtleShell(class_1661 inv) {
        class_1799 currentHelmet = bot.method_6118(class_1304.field_6169);
        if (currentHelmet.method_31574(class_1802.field_8090)) return; // already wearing it

        for (int i = 0; i < 36; i++) {
            class_1799 stack = inv.method_5438(i);
            if (stack.method_31574(class_1802.field_8090)) {
                bot.method_5673(class_1304.field_6169, stack.method_7972());
                inv.method_5447(i, currentHelmet.method_7972()); // swap whatever was there back to inventory
                TellaRix.LOGGER.info("[TellaRix] '{}' equipped Turtle Shell for water breathing.",
                        bot.method_5477().getString());
                return;
            }
        }
    }

    /**
     * Looks for the best-scoring weapon in the inventory and, if it is outside the hotbar,
     * swaps it into the hotbar slot whose current item scores lowest.
     */
    private void equipBestWeapon() {
        class_1661 inv = bot.method_31548();

        int bestSlot = -1;
        // Starting at 0 means only stacks scoring above zero count as weapons, and the strict >
        // keeps the lowest index on ties.
        double bestScore = 0;
        for (int i = 0; i < 36; i++) {
            double s = ItemEvaluator.scoreWeapon(inv.method_5438(i));
            if (s > bestScore) { bestScore = s; bestSlot = i; }
        }
        if (bestSlot < 0) return;          // no weapon found anywhere
        if (bestSlot < 9) return;          // best weapon is already in the hotbar

        // Find the lowest-scoring hotbar slot to displace.
        int destSlot = -1;
        // Starts at MAX_VALUE so any non-critical slot, even an empty one, can be picked; destSlot
        // stays -1 only when all nine hotbar slots are protected.
        double destScore = Double.MAX_VALUE;
        for (int i = 0; i < 9; i++) {
            class_1799 s = inv.method_5438(i);
            if (isComboCritical(s)) continue; // never evict combo-critical gear
            double sc = ItemEvaluator.scoreWeapon(s);
            if (sc < destScore) { destScore = sc; destSlot = i; }
        }
        if (destSlot < 0) return;
        if (bestScore <= destScore) return; // nothing better to swap in

        // Both stacks are copied before either slot is written, so the second write doesn't pick
        // up the stack the first one placed.
        class_1799 candidate = inv.method_5438(bestSlot).method_7972();
        class_1799 displaced = inv.method_5438(destSlot).method_7972();
        inv.method_5447(destSlot, candidate);
        inv.method_5447(bestSlot, displaced);

        TellaRix.LOGGER.info("[TellaRix] '{}' pulled best weapon {} to the hotbar (score {})",
                bot.method_5477().getString(),
                candidate.method_7964().getString(),
                String.format("%.1f", bestScore));
    }

    /** True if this hotbar stack is load-bearing for combat logic and must not be evicted. */
    private static boolean isComboCritical(class_1799 s) {
        if (s.method_7960()) return false;
        if (s.method_31574(class_1802.field_49814)
                || s.method_31574(class_1802.field_8102)
                || s.method_31574(class_1802.field_8399)
                || s.method_31574(class_1802.field_8833)
                || s.method_31574(class_1802.field_8547)) return true;
        return EnchantmentUtils.hasEnchantAtLeast(s, "lunge", 3);
    }

    // ── World-drop navigation ─────────────────────────────────────────────

    public boolean tickNavigation() {
        if (targetItem != null && (targetItem.method_31481() || !targetItem.method_5805()))
            targetItem = null;

        // A null rescan keeps the previous target, so an item whose gain has fallen to MIN_GAIN or
        // below, e.g. after a better piece was equipped, is still chased until it disappears.
        class_1542 best = findBestDrop();
        if (best != null) targetItem = best;

        // false with the path reset means nothing to fetch; true means path.chase was issued on
        // this call.
        if (targetItem == null) {
            path.reset();
            return false;
        }

        path.chase(targetItem);
        return true;
    }

    public void resetNavigation() {
        targetItem = null;
        path.reset();
    }

    /**
     * Returns the non-removed dropped armor in range with the largest gain over the piece worn in
     * its slot, or null when no gain exceeds MIN_GAIN; e.g. a drop scoring 6.0 against a worn 2.5
     * has gain 3.5.
     */
    private class_1542 findBestDrop() {
        class_238 box = bot.method_5829().method_1014(SCAN_RANGE);

        class_1542 best     = null;
        double     bestGain = MIN_GAIN;

        for (class_1542 ie : bot.method_51469().method_18467(class_1542.class, box)) {
            if (ie.method_31481()) continue;
            class_1799 stack = ie.method_6983();
            if (!ArmorEvaluator.isArmor(stack)) continue;
            class_1304 slot = ArmorEvaluator.getSlot(stack);
            if (slot == null) continue;
            double gain = ArmorEvaluator.score(stack) - ArmorEvaluator.score(bot.method_6118(slot));
            if (gain > bestGain) { bestGain = gain; best = ie; }
        }

        return best;
    }
}
