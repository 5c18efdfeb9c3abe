/*
 * Fills a six-row chest with one head per online player and turns a click on a head into a
 * KitManager.give call for the kit chosen earlier. The constructor stores its inputs, fills the
 * container through refresh, then adds 54 locked chest slots before 36 player slots. As a result,
 * slot ids 0 to 53 address the chest and match the indices of slotToPlayer. The back button
 * reopens KitListMenu in GIVE mode at returnPage.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.Comparator;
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
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.kit.KitManager;

/**
 * 6-row inventory menu listing online players as player-head items,
 * with the opener first and the rest sorted by name.
 * Clicking a head gives the selected kit to that player and closes the menu.
 * The last row in the chest slots contains a "« Back" button to the kit list.
 */
public class PlayerSelectMenu extends class_1703 {
    private static final int ROWS         = 6;
    /**
     * Only 45 heads fit; players past the 45th in sorted order get no slot and cannot be chosen
     * from this menu.
     */
    private static final int PLAYER_SLOTS = 45;  // first 45 = 5 rows
    /**
     * 49 is 45 + 4, the fifth of the nine bottom-row slots.
     */
    private static final int SLOT_BACK    = 49;  // centre of last row

    private final class_1277     container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final String         kitName;
    private final int            returnPage;
    /**
     * refresh runs only from the constructor, so the heads reflect the players online when the
     * menu opened, not later joins or leaves.
     */
    private final class_3222     opener;

    /** Maps chest-slot index → player entity. Null = empty. */
    private final class_3222[] slotToPlayer = new class_3222[ROWS * 9];

    public PlayerSelectMenu(int containerId, class_1661 playerInventory,
                             MinecraftServer server, String kitName) {
        // Defaults returnPage to 0, so Back opens the kit list at its first page.
        this(containerId, playerInventory, server, kitName, 0);
    }

    public PlayerSelectMenu(int containerId, class_1661 playerInventory,
                             MinecraftServer server, String kitName, int returnPage) {
        super(class_3917.field_17327, containerId);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server     = server;
        this.kitName    = kitName;
        this.returnPage = returnPage;
        // The cast throws ClassCastException if the inventory owner is not a class_3222, before
        // refresh can run.
        this.opener     = (class_3222) playerInventory.field_7546;

        // Must come after server and opener are assigned, since refresh reads both.
        refresh();

        // Chest slots
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new KitListMenu.LockedSlot(
                        container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Player inventory (3 rows)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(playerInventory,
                        col + row * 9 + 9,
                        8 + col * 18,
                        103 + row * 18));

        // Hotbar
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 161));
    }

    private void refresh() {
        List<class_3222> sorted = new ArrayList<>();
        // The opener is added first, then removed from the rest by comparing method_5667 values,
        // so it appears once although the server list also contains it.
        sorted.add(opener);
        server.method_3760().method_14571().stream()
                .filter(p -> !p.method_5667().equals(opener.method_5667()))
                .sorted(Comparator.comparing(p -> p.method_5477().getString()))
                .forEach(sorted::add);

        // Every slot gets its own method_7972 result of this template rather than the template
        // stack itself.
        class_1799 filler = KitListMenu.makeItem(class_1802.field_8871, " ");

        for (int i = 0; i < PLAYER_SLOTS; i++) {
            if (i < sorted.size()) {
                class_3222 p = sorted.get(i);
                slotToPlayer[i] = p;
                container.method_5447(i, makeHead(p));
            } else {
                // Clearing the entry lets a click on a filler slot find null and do nothing.
                slotToPlayer[i] = null;
                container.method_5447(i, filler.method_7972());
            }
        }

        // Bottom row filler (slots 45-53)
        for (int i = PLAYER_SLOTS; i < ROWS * 9; i++)
            container.method_5447(i, filler.method_7972());

        // Back button
        container.method_5447(SLOT_BACK,
                KitListMenu.makeItem(class_1802.field_8107, "§f« Back to Kits",
                        "§7Return to the kit list."));
    }

    /**
     * The head stores a component built from the player's method_7334 value, a bold green name and
     * one lore line naming kitName, with italics turned off on both texts.
     */
    private class_1799 makeHead(class_3222 player) {
        class_1799 head = new class_1799(class_1802.field_8575);
        head.method_57379(class_9334.field_49617,
                class_9296.method_73307(player.method_7334()));
        head.method_57379(class_9334.field_49631,
                class_2561.method_43470("§a§l" + player.method_5477().getString())
                        .method_10862(class_2583.field_24360.method_10978(false)));
        head.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("§7Click to give §e" + kitName)
                        .method_10862(class_2583.field_24360.method_10978(false))
        )));
        return head;
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Clicks from any other player type are ignored entirely, including the super call at the
        // end.
        if (!(player instanceof class_3222 sp)) return;

        // Back button
        if (slotId == SLOT_BACK) {
            // Opening the kit list replaces this menu; returnPage brings the user back to the page
            // they came from.
            sp.method_17355(new class_747(
                    (id, inv, viewer) -> new KitListMenu(id, inv, server,
                            KitListMenu.Mode.GIVE, returnPage),
                    class_2561.method_43470("Give a Kit")
            ));
            return;
        }

        // Excludes the bottom row and all player-inventory slots, so clicks there return without
        // reaching super.
        if (slotId < 0 || slotId >= PLAYER_SLOTS) return;
        class_3222 target = slotToPlayer[slotId];
        if (target == null) return;

        // A false result is reported to the clicker as "not found", and the recipient is then not
        // notified.
        boolean ok = KitManager.give(server, target, kitName);
        // Closing happens whatever the outcome, so one click gives the kit at most once.
        player.method_7346();

        sp.method_64398(ok
                ? class_2561.method_43470("§a[TellaRix] Gave kit §e" + kitName + " §ato §f"
                + target.method_5477().getString() + "§a.")
                : class_2561.method_43470("§c[TellaRix] Kit §e" + kitName + " §cnot found."));

        // Notify the recipient
        if (ok) {
            target.method_64398(class_2561.method_43470(
                    "§6[TellaRix] §fYou have been given kit §e" + kitName + "§f."));
        }
        // The base click handling runs only for head slots whose target was non-null.
        super.method_7593(slotId, button, type, player);
    }

    @Override
    public boolean method_7597(class_1657 player) { return true; }

    @Override
    public class_1799 method_7601(class_1657 player, int index) {
        // Returning the empty stack turns shift-click transfers into no-ops in both directions.
        return class_1799.field_8037;
    }
}
