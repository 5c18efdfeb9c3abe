/*
 * Asks for confirmation before deleting one team. The constructor fills 27 slots with filler, then
 * overwrites slots 11, 13 and 15 with confirm, warning and cancel items. It registers the chest
 * slots as locked, then the player inventory and hotbar. Only slots 11 and 15 act on a click:
 * confirm deletes the team through TeamManager, saves settings when a server can be reached from
 * the player, and closes; cancel just closes.
 */
package tellarix.gui;

import java.util.Arrays;
import java.util.List;

import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.team.TeamManager;

/**
 * 27-slot CHEST confirmation dialog for team deletion.
 *
 * Layout (3 rows):
 *  Row 0 (top):    X X X X X X X X X   — filler
 *  Row 1 (middle): X X ✔ X ⚠ X ✖ X X  — confirm slot 11, warning icon at slot 13, cancel slot 15
 *  Row 2 (bottom): X X X X X X X X X   — filler
 */
public final class TeamDeleteConfirmMenu extends class_1703 {
    private static final int SIZE         = 27;
    private static final int SLOT_CONFIRM = 11;
    private static final int SLOT_CANCEL  = 15;

    private final class_1277 container = new class_1277(SIZE);
    private final String     teamName;

    /**
     * The same teamName labels the items and is passed to TeamManager.delete, so the name shown is
     * the team that gets deleted.
     */
    public TeamDeleteConfirmMenu(int containerId, class_1661 playerInventory, String teamName) {
        super(class_3917.field_17326, containerId);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.teamName = teamName;

        // Fill with filler items
        class_1799 filler = makeItem(class_1802.field_8871, " ");
        // Each slot gets its own method_7972 result; the three middle-row items below overwrite
        // slots 11, 13 and 15.
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        // Confirm button
        container.method_5447(SLOT_CONFIRM, makeItem(class_1802.field_8581,
                "§a✔ Confirm Delete",
                "§7This will permanently delete",
                "§7team §e" + teamName + "§7.",
                "§cThis cannot be undone!"));

        // Warning icon
        container.method_5447(13, makeItem(class_1802.field_8077,
                "§c⚠ Delete Team: §e" + teamName,
                "§7Are you sure you want to",
                "§7delete this team?"));

        // Cancel button
        container.method_5447(SLOT_CANCEL, makeItem(class_1802.field_8879,
                "§c✖ Cancel",
                "§7Keep the team."));

        // Container slots (3 rows, locked)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Player inventory (3 rows)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));

        // Hotbar
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 142));
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        if (slotId == SLOT_CONFIRM) {
            // Deleting before saving means the save writes the settings after the team is gone.
            TeamManager.delete(teamName);
            // The save is skipped when the clicker is not a class_3222, its world is not a
            // class_3218, or that world returns no server; the team is deleted either way.
            if (player instanceof class_3222 sp
                    && sp.method_51469() instanceof class_3218 sl) {
                MinecraftServer srv = sl.method_8503();
                if (srv != null) SettingsPersistence.save(srv);
            }
            player.method_7346();
            // Returning here skips super, so the confirm click never moves the item.
            return;
        }
        if (slotId == SLOT_CANCEL) {
            player.method_7346();
            return;
        }
        // Every other click, including the player's own inventory, gets the base behaviour; chest
        // slots refuse it through LockedSlot.
        super.method_7593(slotId, button, type, player);
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // The empty stack makes shift-clicking do nothing.
        return class_1799.field_8037;
    }

    /**
     * The name and each lore line are made non-italic; lore is attached only when at least one
     * line is passed, so a bare name call leaves that component unset.
     */
    private static class_1799 makeItem(class_1792 item, String name, String... lore) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49631,
                class_2561.method_43470(name).method_10862(class_2583.field_24360.method_10978(false)));
        if (lore.length > 0) {
            List<class_2561> lines = Arrays.stream(lore)
                    .map(l -> (class_2561) class_2561.method_43470(l).method_10862(class_2583.field_24360.method_10978(false)))
                    .toList();
            s.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return s;
    }

    /**
     * Both overrides return false for every player and stack, which keeps the dialog's items fixed
     * in their slots.
     */
    private static final class LockedSlot extends class_1735 {
        LockedSlot(class_1277 c, int i, int x, int y) { super(c, i, x, y); }
        @Override public boolean method_7674(class_1657 p) { return false; }
        @Override public boolean method_7680(class_1799 s)   { return false; }
    }
}
