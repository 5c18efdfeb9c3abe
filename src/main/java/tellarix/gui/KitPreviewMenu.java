/*
 * Read-only view of one saved kit, built once in the constructor by buildPreview from
 * KitManager.load. Kit cells go into the same 54-slot layout the icon picker uses, but without
 * click hints. Empty inventory cells stay empty rather than becoming filler, and only the empty
 * armor and offhand slots get named placeholders. The only action is the back button at slot 49,
 * which reopens the kit list in GIVE mode on returnPage.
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
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;

import tellarix.kit.KitManager;

/**
 * Read-only 6-row preview of a saved kit.
 *
 * <pre>
 * Rows 0-2 (gui 0-26):  kit inv 9-35 (main inventory)
 * Row 3    (gui 27-35): kit inv 0-8 (hotbar)
 * Row 4    (gui 36-44): label, helmet, chest, legs, boots, separator, offhand, filler
 * Row 5    (gui 45-53): filler, back button at 49
 * </pre>
 * Armor is shown as static items in row 4 (not live slots).
 */
public class KitPreviewMenu extends class_1703 {

    private static final int ROWS = 6;
    /**
     * The back button sits in the middle of the bottom row here, not at 45 as in the icon picker.
     */
    private static final int SLOT_BACK = 49;

    // Row 4: label, armor pieces, separator, offhand
    private static final int GUI_LABEL   = 36; // left label
    private static final int GUI_HELMET  = 37;
    private static final int GUI_CHEST   = 38;
    private static final int GUI_LEGS    = 39;
    private static final int GUI_BOOTS   = 40;
    private static final int GUI_SEP     = 41;
    private static final int GUI_OFFHAND = 42;

    private final class_1277 container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final String kitName;
    /**
     * Kit list page this preview was opened from, handed back when the player returns.
     */
    private final int returnPage;

    public KitPreviewMenu(int containerId, class_1661 playerInventory,
                          MinecraftServer server, String kitName, int returnPage) {
        super(class_3917.field_17327, containerId);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server     = server;
        this.kitName    = kitName;
        this.returnPage = returnPage;

        // Fills the container before the locked kit slots and the player's inventory slots are
        // attached.
        buildPreview();

        // Kit container (locked)
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new KitListMenu.LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Player inventory
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 161));
    }

    private void buildPreview() {
        class_1799[] kit = KitManager.load(server, kitName);
        class_1799 filler = KitListMenu.makeItem(class_1802.field_8871, " ");

        // A kit that fails to load shows only filler and the back button.
        if (kit == null) {
            for (int i = 0; i < ROWS * 9; i++) container.method_5447(i, filler.method_7972());
            container.method_5447(SLOT_BACK, makeBack());
            return;
        }

        // Rows 0-2 (gui 0-26): inv 9-35
        for (int i = 0; i < 27; i++) {
            // Displayed stacks are copies. An empty kit cell is copied as it is, so that GUI cell
            // shows nothing.
            container.method_5447(i, kit[9 + i].method_7972());
        }
        // Row 3 (gui 27-35): inv 0-8 (hotbar)
        for (int i = 0; i < 9; i++) {
            container.method_5447(27 + i, kit[i].method_7972());
        }

        // Row 4 (gui 36-44): armor and offhand
        container.method_5447(GUI_LABEL,   KitListMenu.makeItem(class_1802.field_8871, "§7Armor & Offhand"));
        // Armor indices run backwards: helmet 39, chest 38, legs 37 and boots 36, with the offhand
        // at 40.
        container.method_5447(GUI_HELMET,  kit[39].method_7960() ? KitListMenu.makeItem(class_1802.field_8871, "§8(no helmet)")     : kit[39].method_7972());
        container.method_5447(GUI_CHEST,   kit[38].method_7960() ? KitListMenu.makeItem(class_1802.field_8871, "§8(no chestplate)") : kit[38].method_7972());
        container.method_5447(GUI_LEGS,    kit[37].method_7960() ? KitListMenu.makeItem(class_1802.field_8871, "§8(no leggings)")   : kit[37].method_7972());
        container.method_5447(GUI_BOOTS,   kit[36].method_7960() ? KitListMenu.makeItem(class_1802.field_8871, "§8(no boots)")       : kit[36].method_7972());
        container.method_5447(GUI_SEP,     filler.method_7972());
        container.method_5447(GUI_OFFHAND, kit[40].method_7960() ? KitListMenu.makeItem(class_1802.field_8871, "§8(no offhand)")     : kit[40].method_7972());
        for (int i = 43; i < 45; i++) container.method_5447(i, filler.method_7972());
        // This fill also overwrites 49, so the back button is placed afterwards.
        for (int i = 45; i < 54; i++) container.method_5447(i, filler.method_7972());

        container.method_5447(SLOT_BACK, makeBack());
    }

    private static class_1799 makeBack() {
        return KitListMenu.makeItem(class_1802.field_8107, "§f« Back to Kits", "§7Return to the kit list.");
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Only the back button reacts here; other clicks go to the default handling, where
        // LockedSlot blocks moving kit items.
        if (slotId == SLOT_BACK && player instanceof class_3222 sp) {
            // Always reopens the list in GIVE mode, titled "Give a Kit", on the stored page.
            sp.method_17355(new class_747(
                    (id, inv, p) -> new KitListMenu(id, inv, server, KitListMenu.Mode.GIVE, returnPage),
                    class_2561.method_43470("Give a Kit")));
            return;
        }
        super.method_7593(slotId, button, type, player);
    }

    /**
     * The menu is always valid for the player, and shift-click transfer returns an empty stack.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }
    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
