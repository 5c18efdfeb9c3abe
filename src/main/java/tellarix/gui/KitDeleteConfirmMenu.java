/*
 * Drives deletion of one named kit through a two-screen flow held in finalStep, using 27
 * KitListMenu.LockedSlot display slots above the viewer's own inventory. refresh rebuilds every
 * display slot from that flag. A click on slot 15 first switches to the second screen and, on the
 * next click, calls KitManager.delete. A click on slot 11 closes the menu at either step. The kit
 * name and server are fixed at construction, and the item count is read again from KitManager each
 * time the first screen is drawn.
 */
package tellarix.gui;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.server.MinecraftServer;

import tellarix.kit.KitManager;

/**
 * Two-step confirmation before deleting a kit.
 *
 * Layout (27 slots, 3 rows of 9), all in the middle row:
 * <pre>
 *  Row 1: CANCEL (slot 11), PREVIEW (slot 13), DELETE (slot 15)
 * </pre>
 * CANCEL = left, DELETE = right of centre. Two-step ensures no accidental delete.
 */
public class KitDeleteConfirmMenu extends class_1703 {

    /**
     * Holds 27 stacks, and index i is shown in menu slot i because these slots are registered
     * first.
     */
    private final class_1277 container;
    private final MinecraftServer server;
    private final String kitName;
    /**
     * Starts on the first screen; only a click on SLOT_RIGHT sets it, and nothing resets it within
     * this instance.
     */
    private boolean finalStep = false;

    public KitDeleteConfirmMenu(int id, class_1661 playerInv, MinecraftServer server, String kitName) {
    super(class_3917.field_17326, id);
    BukkitCompat.setMenuPlayer(this, playerInv);
        this.container = new class_1277(3 * 9);
        this.server    = server;
        this.kitName   = kitName;
        // Fills the container before any slot is added, so the first view already shows the
        // step-one items.
        refresh();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Registered first, so menu slot ids 0-26 equal container indices; this is why the
                // click handler compares slotId directly with the SLOT_ constants.
                this.method_7621(new KitListMenu.LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9-35 become menu slots 27-53, drawn at y = 84, 102 and
                // 120 below the display rows.
                this.method_7621(new class_1735(playerInv, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0-8 become menu slots 54-62 on the row at y = 142.
            this.method_7621(new class_1735(playerInv, col, 8 + col * 18, 142));
        }
    }

    /**
     * All three sit in the middle row: 11 = 1*9 + 2, 13 = 1*9 + 4, 15 = 1*9 + 6.
     */
    private static final int SLOT_LEFT = 11;
    private static final int SLOT_CENTER = 13;
    private static final int SLOT_RIGHT = 15;

    private void refresh() {
        class_1799 filler = KitListMenu.makeItem(class_1802.field_8871, " ");
        // Every slot is overwritten first, so items from the other step never remain outside the
        // three positions set below.
        for (int i = 0; i < 27; i++) container.method_5447(i, filler.method_7972());

        if (!finalStep) {
            // ── Step 1: Show kit info + confirm/cancel ──
            container.method_5447(SLOT_CENTER, KitListMenu.makeItem(
                    class_1802.field_8106,
                    "§e§l" + kitName,
                    "§7Contains §f" + KitManager.countItems(server, kitName) + "§7 item(s)"));
            container.method_5447(SLOT_LEFT, KitListMenu.makeItem(
                    class_1802.field_8581,
                    "§aCancel",
                    "§7Keep this kit."));
            container.method_5447(SLOT_RIGHT, KitListMenu.makeItem(
                    class_1802.field_8879,
                    "§cDelete",
                    "§7Are you sure you want to",
                    "§7delete kit §e" + kitName + "§7?"));
        } else {
            // ── Step 2: Final warning ──
            container.method_5447(SLOT_CENTER, KitListMenu.makeItem(
                    class_1802.field_8077,
                    "§c§l⚠ Cannot be undone!",
                    "§4Deleting: §e" + kitName));
            container.method_5447(SLOT_LEFT, KitListMenu.makeItem(
                    class_1802.field_8581,
                    "§aNo, go back",
                    "§7Kit will not be deleted."));
            container.method_5447(SLOT_RIGHT, KitListMenu.makeItem(
                    class_1802.field_8879,
                    "§c§lYes, delete forever!",
                    "§4This cannot be undone!"));
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // The same slot ids mean different actions depending on the step already reached.
        if (!finalStep) {
            // Decision point — only two valid actions
            if (slotId == SLOT_RIGHT) {
                // Advance to final confirmation
                finalStep = true;
                // Redraws the display with the step-two items now that finalStep is true.
                refresh();

                method_34252();
            } else if (slotId == SLOT_LEFT) {
                player.method_7346(); // close without deleting
            }
        } else {
            // Final confirmation
            if (slotId == SLOT_RIGHT) {
                // Reached only on a second click of slot 15, after the first click has advanced
                // finalStep.
                KitManager.delete(server, kitName);
                player.method_7346();
                // The chat notice goes only to a class_3222; other class_1657 types are just
                // closed.
                if (player instanceof class_3222 sp) {
                    sp.method_64398(class_2561.method_43470("§a[TellaRix] Kit '§e" + kitName + "§a' has been deleted."));
                }
            } else if (slotId == SLOT_LEFT) {
                player.method_7346(); // close without deleting
            }
        }
        // Every click, including handled ones and clicks on the player's own inventory slots, is
        // still passed to the superclass.
        super.method_7593(slotId, button, type, player);
    }

    /**
     * Returns true for any player, with no condition on the kit or the server.
     */
    @Override public boolean method_7597(class_1657 p) { return true; }
    /**
     * Returns class_1799.field_8037 for every index.
     */
    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
