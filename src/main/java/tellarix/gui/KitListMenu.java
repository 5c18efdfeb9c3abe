/*
 * Paged list of saved kits, where clicking a kit does what the Mode chosen at construction says.
 * The constructor reads the kit names once from KitManager.list and calls refresh, which redraws
 * the 45 kit buttons for the current page plus the bottom navigation row. The click handler either
 * changes page and refreshes, or sends the chosen kit to one of: the delete confirm menu, team or
 * everyone giving, the icon picker, kit ID export, the preview, or the player selector. Sub-menus
 * that come back here receive the current page so they can reopen it. makeItem, applyLabel and
 * LockedSlot are also used by the other kit menus.
 */
package tellarix.gui;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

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
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.kit.KitPotion;
import tellarix.kit.KitShareCodec;
import tellarix.team.TeamManager;

/**
 * The 6-row kit list GUI.
 *
 * Page layout (45 kit-name slots + navigation):
 *   Slots  0-44  paginated kit buttons (kit icon or default item)
 *   Slot   45    ← Previous Page arrow (filler when on page 0)
 *   Slot   49    Page info
 *   Slot   53    Next Page arrow (filler when on last page)
 */
public class KitListMenu extends class_1703 {

    private static final int ROWS = 6;
    /**
     * Kit index is page * 45 + slot; with 100 kits, page 2 starts at index 90 and fills 10
     * buttons.
     */
    private static final int GRID_SLOTS = 45; // kit-name slots on each page
    private static final int SLOT_PREV = 45;
    private static final int SLOT_INFO = 49;
    private static final int SLOT_NEXT = 53;

    public enum Mode { DELETE, GIVE, GIVE_TEAM, GIVE_ALL, ICON, GET_ID }

    private final class_1277 container = new class_1277(ROWS * 9);
    private final MinecraftServer server;
    private final Mode mode;
    /**
     * Read once in the constructor and only indexed afterwards, by page * GRID_SLOTS + slot.
     */
    private final List<String> kits;
    /**
     * Null in every other mode; GIVE_TEAM buttons look the team up by this name on each refresh.
     */
    private final String teamName; // set only in GIVE_TEAM mode
    /**
     * Zero-based and changed only by the navigation clicks, which is why the sub-menu lambdas copy
     * it into a local first.
     */
    private int page = 0;

    /**
     * The shorter constructors default to page 0 with no team; the teamName overload always opens
     * in GIVE_TEAM mode.
     */
    public KitListMenu(int containerId, class_1661 playerInventory,
                       MinecraftServer server, Mode mode) {
        this(containerId, playerInventory, server, mode, 0, null);
    }

    public KitListMenu(int containerId, class_1661 playerInventory,
                       MinecraftServer server, Mode mode, int startPage) {
        this(containerId, playerInventory, server, mode, startPage, null);
    }

    public KitListMenu(int containerId, class_1661 playerInventory,
                MinecraftServer server, String teamName) {
        this(containerId, playerInventory, server, Mode.GIVE_TEAM, 0, teamName);
    }

    public KitListMenu(int containerId, class_1661 playerInventory,
                        MinecraftServer server, Mode mode, int startPage, String teamName) {
        super(class_3917.field_17327, containerId);
        BukkitCompat.setMenuPlayer(this, playerInventory);
        this.server   = server;
        this.mode     = mode;
        this.kits     = KitManager.list(server);
        this.page     = startPage;
        this.teamName = teamName;

        // Draws the first page into the container before the locked kit slots and the player's
        // inventory slots are attached.
        refresh();

        // Kit container slots — locked
        for (int row = 0; row < ROWS; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new LockedSlot(container, col + row * 9, 8 + col * 18, 18 + row * 18));

        // Player inventory (top three rows)
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 9; col++)
                method_7621(new class_1735(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18));
        // Player hotbar
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(playerInventory, col, 8 + col * 18, 161));
    }

    // ─── rendering ───────────────────────────────────────────────────────────

    private void refresh() {
        class_1799 filler = makeItem(class_1802.field_8871, " ");

        // ── navigation bar ──
        for (int i = GRID_SLOTS; i < ROWS * 9; i++) container.method_5447(i, filler.method_7972());

        // Never fewer than one page: 0 kits gives "Page 1 / 1", and 46 kits gives ceil(46 / 45.0)
        // = 2.
        int totalPages = Math.max(1, (int) Math.ceil(kits.size() / (double) GRID_SLOTS));
        container.method_5447(SLOT_INFO,
                makeItem(class_1802.field_8407,
                        "§fPage §e" + (page + 1) + " §f/ §e" + totalPages,
                        "§7" + kits.size() + " kit(s) saved"));

        container.method_5447(SLOT_PREV, page > 0
                ? makeItem(class_1802.field_8107, "§f« Previous page")
                : filler.method_7972());

        // On page 1 of 2, 1 + 1 < 2 is false, so the last page shows filler here.
        container.method_5447(SLOT_NEXT, page + 1 < totalPages
                ? makeItem(class_1802.field_8107, "§fNext page »")
                : filler.method_7972());

        // ── kit buttons ──
        int start = page * GRID_SLOTS;
        for (int i = 0; i < GRID_SLOTS; i++) {
            int idx = start + i;
            if (idx < kits.size()) {
                String name = kits.get(idx);
                // Item count and icon are fetched from KitManager for each shown kit on every
                // refresh, so paging reads them again.
                int count = KitManager.countItems(server, name);
                class_1799 iconStack = KitManager.loadIcon(server, name);
                // Every mode shows the kit name and item count; each branch then adds the lore
                // line for what a click will do.
                if (mode == Mode.DELETE) {
                    container.method_5447(i, applyLabel(iconStack, "§e§l" + name,
                        "§7" + count + " item(s)", "§c§lClick to delete"));
                } else if (mode == Mode.GIVE_TEAM) {
                    // The roster is looked up per button, and an unknown team shows 0 bots and 0
                    // players instead of failing.
                    TeamManager.BotTeam t = TeamManager.get(teamName);
                    int botCount = (t != null) ? t.getBotNames().size()    : 0;
                    int humCount = (t != null) ? t.getPlayerNames().size() : 0;
                    container.method_5447(i, applyLabel(iconStack, "§e§l" + name,
                        "§7" + count + " item(s)",
                        "§a§lClick to give to team §e§l" + teamName,
                        "§7" + botCount + " bot(s), §f" + humCount + " §7player(s) on roster"));
                } else if (mode == Mode.GIVE_ALL) {
                    // Recounted for each kit button, so every button on a page shows the same live
                    // total.
                    int online = countOnlineRecipients();
                    container.method_5447(i, applyLabel(iconStack, "§e§l" + name,
                        "§7" + count + " item(s)",
                        "§a§lClick to give to everyone online",
                        "§7" + online + " §7player(s) + bot(s) in world"));
                } else if (mode == Mode.ICON) {
                    // The hint shows the current icon's display name, or says that none is set.
                    String iconHint = iconStack.method_7960()
                            ? "§7No icon set" : "§7Icon: §f" + iconStack.method_7964().getString();
                    container.method_5447(i, applyLabel(iconStack, "§e§l" + name,
                        "§7" + count + " item(s)", iconHint, "§e§lClick to set icon"));
                } else if (mode == Mode.GET_ID) {
                    container.method_5447(i, applyLabel(iconStack, "§e§l" + name,
                        "§7" + count + " item(s)",
                        "§b§lClick to get kit ID",
                        "§7Posts a shareable kit ID to chat"));
                } else {
                    // GIVE mode lands here, listing the three click actions the handler supports
                    // in that mode.
                    container.method_5447(i, applyLabel(iconStack, "§e§l" + name,
                        "§7" + count + " item(s)",
                        "§a§lClick to give",
                        "§7Shift-click for §5Kit Potion", "§7Right-click to preview"));
                }
            } else {
                // Slots past the last kit are left empty; for example, page 2 with 100 kits leaves
                // slots 10-44 blank.
                container.method_5447(i, class_1799.field_8037);
            }
        }
    }

    // ─── click handling ───────────────────────────────────────────────────────

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Clicks from anything other than a server player are ignored.
        if (!(player instanceof class_3222 sp)) return;

        // navigation
        if (slotId == SLOT_PREV && page > 0) {
            page--;
            refresh();
            method_34252();
            return;
        }
        if (slotId == SLOT_NEXT) {
            // Unlike refresh, this count has no minimum of one: with no kits it is 0, and page + 1
            // < 0 never holds.
            int totalPages = (int) Math.ceil(kits.size() / (double) GRID_SLOTS);
            if (page + 1 < totalPages) {
                page++;
                refresh();
                method_34252();
                return;
            }
        }

        // kit button
        if (slotId >= 0 && slotId < GRID_SLOTS) {
            // For example, page 1 slot 3 is kit 48. A blank slot past the list returns without
            // reaching the default handler.
            int idx = page * GRID_SLOTS + slotId;
            if (idx >= kits.size()) return;
            String kitName = kits.get(idx);

            // A shift-click in GIVE or GIVE_ALL gives the clicker a kit potion instead of the
            // normal action.
            if ((mode == Mode.GIVE || mode == Mode.GIVE_ALL)
                    && type == class_1713.field_7794) {
                class_1799 potion = KitPotion.create(kitName);
                // If the potion can't be added to the inventory, it is dropped by the player
                // instead.
                if (!sp.method_31548().method_7394(potion)) sp.method_7328(potion, false);
                return;
            } else if (mode == Mode.DELETE) {
                    sp.method_17355(new class_747(
                            (id, inv, p) -> new KitDeleteConfirmMenu(id, inv, server, kitName),
                            class_2561.method_43470("§cDelete Kit: §e" + kitName)));
                } else if (mode == Mode.GIVE_TEAM) {
                    giveKitToTeam(sp, kitName);
                } else if (mode == Mode.GIVE_ALL) {
                    giveKitToEveryone(sp, kitName);
                } else if (mode == Mode.ICON) {
                    // Copied into a local because page is a mutable field and the lambda needs an
                    // effectively final value.
                    int currentPage = page;
                    sp.method_17355(new class_747(
                            (id, inv, p) -> new KitIconPickMenu(id, inv, server, kitName, currentPage),
                            class_2561.method_43470("§6Set Icon: §e" + kitName)));
                } else if (mode == Mode.GET_ID) {
                    // The screen closes first. When KitManager.update returns true, the player's
                    // current layout was saved to the kit before encoding, so the exported ID
                    // includes it.
                    sp.method_7346();
                    if (KitManager.update(server, sp, kitName)) {
                        sp.method_64398(class_2561.method_43470("[TellaRix] Saved your current inventory layout to kit §e" + kitName + "§r before exporting."));
                    }
                    String id = KitShareCodec.encode(server, kitName);
                    // encode returns null when it fails; the player is told, and no ID is sent.
                    if (id == null) {
                        sp.method_64398(class_2561.method_43470("[TellaRix] Could not encode kit '§e" + kitName + "§r'."));
                        return;
                    }
                    KitCli.sendKitIdMessage(sp.method_64396(), kitName, id);
                } else if (button == 1) {
                    int currentPage = page;
                    sp.method_17355(new class_747(
                            (id, inv, p) -> new KitPreviewMenu(id, inv, server, kitName, currentPage),
                            class_2561.method_43470("§bPreview: §e" + kitName)));
                } else {
                    int currentPage = page;
                    sp.method_17355(new class_747(
                            (id, inv, p) -> new PlayerSelectMenu(id, inv, server, kitName, currentPage),
                            class_2561.method_43470("§aGive Kit: §e" + kitName)));
                }
        }

        // Every path that did not return above also reaches the default click handler, where
        // LockedSlot refuses pickup and placement for the kit buttons.
        super.method_7593(slotId, button, type, player);
    }

    private void giveKitToTeam(class_3222 requester, String kitName) {
        // Delegates to KitCli with the requester's method_64396 result, the server, this menu's
        // team name and the kit.
        KitCli.giveToTeam(requester.method_64396(), server, teamName, kitName);
    }

    private void giveKitToEveryone(class_3222 requester, String kitName) {
        KitCli.giveToAll(requester.method_64396(), server, kitName);
    }

    /** Live count of distinct recipients (humans + bots) for the give-all hint. */
    private int countOnlineRecipients() {
        // Counts players that are alive and not spectating, once per UUID; the set keeps a
        // repeated UUID from being counted twice.
        int n = 0;
        Set<UUID> seen = new HashSet<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (!p.method_5805() || p.method_7325()) continue;
            if (seen.add(p.method_5667())) n++;
        }
        return n;
    }

    /**
     * The menu is always valid for the player.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }

    /** Expose the current page so callers can return to this page after a sub-menu. */
    public int getPage() { return page; }

    /**
     * Returns a single copy of the given base item stack with its display name set to {@code name}
     * and an optional multi-line lore. Falls back to a placeholder item if
     * the base stack is empty.
     */
    static class_1799 applyLabel(class_1799 icon, String name, String... lore) {
        // An empty icon falls back to the default item. A non-empty one becomes a one-item copy,
        // so the caller's stack is not altered.
        class_1799 stack = icon.method_7960() ? new class_1799(class_1802.field_8106) : icon.method_46651(1);
        stack.method_57379(class_9334.field_49631,
            class_2561.method_43470(name).method_10862(class_2583.field_24360.method_10978(false)));
        // With no lore arguments, no lore is written, so the copied icon keeps whatever lore it
        // already had.
        if (lore.length > 0) {
            List<class_2561> lines = Arrays.stream(lore)
                    .map(l -> (class_2561) class_2561.method_43470(l).method_10862(class_2583.field_24360.method_10978(false)))
                    .toList();
            stack.method_57379(class_9334.field_49632, new class_9290(lines));
        }
        return stack;
    }

    /** Slot that can be neither taken from nor inserted into. */
    static final class LockedSlot extends class_1735 {
        LockedSlot(class_1277 c, int idx, int x, int y) { super(c, idx, x, y); }
        @Override public boolean method_7674(class_1657 p) { return false; }
        @Override public boolean method_7680(class_1799 s) { return false; }
    }

    /**
     * Shift-click transfer returns an empty stack, so nothing moves between this menu and the
     * inventory.
     */
    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }

    // ─── helpers ──────────────────────────────────────────────────────────────

    static class_1799 makeItem(class_1792 item, String name, String... lore) {
        // Names and lores a fresh stack of the given item, in the same non-italic style as
        // applyLabel.
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631,
                class_2561.method_43470(name).method_10862(class_2583.field_24360.method_10978(false)));
        if (lore.length > 0) {
            List<class_2561> lores = Arrays.stream(lore)
                    .map(l -> (class_2561) class_2561.method_43470(l).method_10862(class_2583.field_24360.method_10978(false)))
                    .toList();
            stack.method_57379(class_9334.field_49632, new class_9290(lores));
        }
        return stack;
    }
}
