/*
 * Shows one saved kit laid out like the preview menu and lets a player pick one of its items as
 * that kit's icon. The constructor loads the kit into kitContents once, before buildContents runs,
 * and both buildContents and the click handler read that array. On a click, the handler turns the
 * GUI slot into a kit-inventory index through KIT_SLOT_FOR_GUI and saves a one-item copy of that
 * stack with KitManager.saveIcon. It then reopens the kit list in ICON mode on returnPage. The
 * back button returns to that list, and the clear button deletes the saved icon before returning.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.kit.KitManager;

/**
 * Uses the same kit layout as {@link KitPreviewMenu} in the 6-row GUI.
 *
 * <pre>
 * Rows 0-2 (gui 0-26):  kit inv slots 9-35
 * Row 3    (gui 27-35): kit inv slots 0-8 (hotbar)
 * Row 4    (gui 36-44):
 *   slot 36: Armor &amp; Offhand label
 *   slots 37-40: helmet, chest, legs, boots
 *   slot 41: separator
 *   slot 42: offhand
 *   slots 43, 44: filler
 * Row 5    (gui 45-53): filler
 *   slot 45: back button
 *   slot 53: clear icon
 * </pre>
 *
 * <p>Clicking any occupied item slot sets that item as the kit icon.
 * Clicking the back button (45) or clear (53) returns to the list.</p>
 */
public final class KitIconPickMenu extends class_1703 {

    private static final int ROWS = 6;
    private static final int SLOT_BACK = 45;
    private static final int SLOT_CLEAR = 53;

    // GUI → kit-inventory slot mapping (same layout as PreviewMenu)
    private static final int GUI_LABEL = 36;
    private static final int GUI_HELMET = 37;
    private static final int GUI_CHEST = 38;
    private static final int GUI_LEGS = 39;
    private static final int GUI_BOOTS = 40;
    private static final int GUI_SEP = 41;
    private static final int GUI_OFFHAND = 42;

    /**
     * Maps each of the 54 GUI slots to the kit-inventory index it displays, or to -1 for label,
     * separator, filler and button slots, so clicks there never pick an icon. For example, gui 5
     * maps to 14, gui 30 to hotbar slot 3, and gui 37 to 39, the helmet.
     */
    private static final int[] KIT_SLOT_FOR_GUI = new int[ROWS * 9];
    static {
        // The -1 default is written first, and the loops and armor assignments below overwrite
        // only the slots that hold kit items.
        Arrays.fill(KIT_SLOT_FOR_GUI, -1);
        // row 3 (gui 27-35) -> inv hotbar slots 0-8
        for (int i = 0; i < 9; i++) KIT_SLOT_FOR_GUI[27 + i] = i;
        // rows 0-2 (gui 0-26) -> inv slots 9-35
        for (int i = 0; i < 27; i++) KIT_SLOT_FOR_GUI[i] = 9 + i;
        // row 4: armor and offhand
        KIT_SLOT_FOR_GUI[GUI_HELMET] = 39;
        // Armor indices run in reverse of the GUI order: helmet is kit slot 39 and boots 36, with
        // the offhand at 40, matching the indices buildContents reads.
        KIT_SLOT_FOR_GUI[GUI_CHEST] = 38;
        KIT_SLOT_FOR_GUI[GUI_LEGS] = 37;
        KIT_SLOT_FOR_GUI[GUI_BOOTS] = 36;
        KIT_SLOT_FOR_GUI[GUI_OFFHAND] = 40;
    }

    private final class_1277 container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final String kitName;
    private final int returnPage;
    /**
     * Kit inventory indexed as 0-8 hotbar, 9-35 main, 36-39 armor and 40 offhand. It is null when
     * KitManager.load returns null, which leaves only filler and a back button.
     */
    private final class_1799[] kitContents;

    public KitIconPickMenu(int containerId, class_1661 playerInventory,
                           MinecraftServer server, String kitName, int returnPage) {
        super(class_3917.field_17327, containerId);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server = server;
        this.kitName = kitName;
        this.returnPage = returnPage;
        this.kitContents = KitManager.load(server, kitName);

        // Fills the container before the slots are attached. Kit slots are LockedSlot instances,
        // while the player's own rows stay ordinary slots on the same 18-pixel grid below.
        buildContents();

        // Kit container slots — locked
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new KitListMenu.LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Player inventory (rows 9-35)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
        // Player hotbar
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 161));
    }

    private void buildContents() {
        class_1799 filler = KitListMenu.makeItem(class_1802.field_8871, " ");

        // Without kit contents every slot becomes filler and only the back button works.
        if (kitContents == null) {
            // Each slot gets its own copy of the filler, so no two container slots hold the same
            // stack instance.
            for (int i = 0; i < ROWS * 9; i++) container.method_5447(i, filler.method_7972());
            container.method_5447(SLOT_BACK, makeBack());
            return;
        }

        // Mirror Kit GUI layout: inv slots 9-35 at gui 0-26, inv 0-8 at gui 27-35
        for (int i = 0; i < 27; i++) {
            class_1799 s = kitContents[9 + i];
            // Empty kit cells become filler, so only real items carry the click hint. Non-empty
            // stacks are copied before withClickHint adds lore, which leaves kitContents itself
            // unchanged.
            container.method_5447(i, s.method_7960() ? filler.method_7972() : withClickHint(s.method_7972()));
        }
        for (int i = 0; i < 9; i++) {
            class_1799 s = kitContents[i];
            container.method_5447(27 + i, s.method_7960() ? filler.method_7972() : withClickHint(s.method_7972()));
        }
        // Separator + armor + offhand
        container.method_5447(GUI_LABEL,   KitListMenu.makeItem(class_1802.field_8871, "§7Armor & Offhand"));
        // armorSlot turns an empty piece into a named placeholder; for example, an empty kit[39]
        // shows as filler labelled "(no helmet)".
        container.method_5447(GUI_HELMET,  armorSlot(kitContents[39], "§8(no helmet)"));
        container.method_5447(GUI_CHEST,   armorSlot(kitContents[38], "§8(no chestplate)"));
        container.method_5447(GUI_LEGS,    armorSlot(kitContents[37], "§8(no leggings)"));
        container.method_5447(GUI_BOOTS,   armorSlot(kitContents[36], "§8(no boots)"));

        container.method_5447(GUI_SEP, filler.method_7972());
        container.method_5447(GUI_OFFHAND, armorSlot(kitContents[40], "§8(no offhand)"));
        container.method_5447(43, filler.method_7972());
        container.method_5447(44, filler.method_7972());
        // Fill remaining bottom row
        for (int i = 45; i < 54; i++) container.method_5447(i, filler.method_7972());

        // Back button
        container.method_5447(SLOT_BACK, makeBack());
        // Clear icon button
        container.method_5447(SLOT_CLEAR, KitListMenu.makeItem(class_1802.field_8077, "§cClear Icon",
                "§7Remove the custom icon", "§7and revert to §7chest."));

        // Clear button names the current icon when one is set
        class_1799 existing = KitManager.loadIcon(server, kitName);
        // With no saved icon, the generic clear text above stays. Otherwise the button is rebuilt
        // to show the current icon's display name.
        if (!existing.method_7960()) {
            container.method_5447(SLOT_CLEAR, KitListMenu.makeItem(class_1802.field_8077, "§cClear Icon",
                    "§7Current: §f" + existing.method_7964().getString(),
                    "§7Click to remove."));
        }
    }

    private class_1799 armorSlot(class_1799 s, String emptyLabel) {
        if (s.method_7960()) return KitListMenu.makeItem(class_1802.field_8871, emptyLabel);
        return withClickHint(s.method_7972());
    }

    /**
     * Appends a bold yellow hint after any lore the stack already has, keeping the existing lines
     * first. It writes into the stack it is given, which is why every caller passes a copy.
     */
    private static class_1799 withClickHint(class_1799 stack) {
        class_9290 existing = stack.method_58694(class_9334.field_49632);
        List<class_2561> lines = new ArrayList<>();
        if (existing != null) lines.addAll(existing.comp_2400());
        lines.add(class_2561.method_43470("§e§lClick to set as icon")
                .method_10862(class_2583.field_24360.method_10978(false)));
        stack.method_57379(class_9334.field_49632, new class_9290(lines));
        return stack;
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Clicks from anything other than a server player are dropped without reaching the default
        // handler.
        if (!(player instanceof class_3222 sp)) return;

        if (slotId == SLOT_BACK) { openIconList(sp); return; }
        // When the kit failed to load, slot 53 is plain filler, so the clear action applies only
        // to a loaded kit.
        if (slotId == SLOT_CLEAR && kitContents != null) {
            KitManager.deleteIcon(server, kitName);
            sp.method_64398(class_2561.method_43470("§a[TellaRix] Cleared icon for kit §e" + kitName + "§a."));
            openIconList(sp);
            return;
        }

        // Check if clicked slot is an item slot
        if (kitContents != null && slotId >= 0 && slotId < ROWS * 9) {
            // Entries of -1 and empty kit cells save nothing. For example, clicking the armor
            // label at 36 or an empty hotbar cell leaves the icon as it was.
            int kitSlot = KIT_SLOT_FOR_GUI[slotId];
            if (kitSlot >= 0 && !kitContents[kitSlot].method_7960()) {
                // The icon is a one-item copy taken from kitContents rather than from the
                // container, so it carries neither the original count nor the display-only click
                // hint.
                class_1799 icon = kitContents[kitSlot].method_46651(1);
                KitManager.saveIcon(server, kitName, icon);
                sp.method_64398(class_2561.method_43470("§a[TellaRix] Set icon for kit §e" + kitName + "§a to §f"
                        + icon.method_7964().getString() + "§a."));
                openIconList(sp);
            }
        }
        super.method_7593(slotId, button, type, player);
    }

    /**
     * Reopens the list in ICON mode on the page the player came from, with no team name.
     */
    private void openIconList(class_3222 sp) {
        sp.method_17355(new class_747(
                (id, inv, p) -> new KitListMenu(id, inv, server, KitListMenu.Mode.ICON, returnPage, null),
                class_2561.method_43470("§6Kit Icons")));
    }

    private static class_1799 makeBack() {
        return KitListMenu.makeItem(class_1802.field_8107, "§f« Back to Kits", "§7Return to the kit list.");
    }

    /**
     * The menu is always valid for the player, and shift-click transfer returns an empty stack, so
     * nothing moves between the menu and the inventory that way.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }
    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
