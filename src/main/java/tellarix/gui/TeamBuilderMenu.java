package tellarix.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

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
import net.minecraft.class_9296;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.team.TeamManager;

/**
 * 6-row team builder. Rows 0-4: bots by name (the team's own and every live bot, at most 45); row 5,
 * unless membersOnly: online real players from PlayerMenuHelper. A click puts that bot or player on
 * the team or takes it off, then saves, by the same rules as {@code /tellarix teamcreate}: a bot
 * moves over from another team, a player on another team is refused.
 */
public final class TeamBuilderMenu extends class_1703 {
    /**
     * 6 rows of 9 slots. Rows 0-4 (45 slots) hold bots and row 5 holds players.
     */
    private static final int SIZE = 54;
    private static final int BOT_SLOTS = 45;

    private final class_1277 container = new class_1277(SIZE);
    private final MinecraftServer server;
    private final String teamName;
    private final boolean membersOnly;
    /** Every bot shown so far: one taken off the team stays listed, so it can be put back. */
    private final Set<String> bots = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /** The bot or player name each grid slot shows, or null. */
    private final String[] slotNames = new String[SIZE];

    public TeamBuilderMenu(int syncId, class_1661 inv, MinecraftServer server, String team, boolean membersOnly) {
        super(class_3917.field_17327, syncId);
        BukkitCompat.setMenuPlayer(this, inv);
        this.server = server;
        this.teamName = team;
        this.membersOnly = membersOnly;
        // Fills the grid before the slots are added. refresh runs again after every change.
        refresh();

        // Menu slots 0-53 are the grid (clicks on them never reach the default handling), then the
        // viewer's own inventory and hotbar.
        for (int i = 0; i < SIZE; i++)
            method_7621(new KitListMenu.LockedSlot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        // Inventory indices 9-35 become menu slots 54-80. Hotbar 0-8 becomes 81-89.
        for (int i = 0; i < 27; i++)
            method_7621(new class_1735(inv, i + 9, 8 + i % 9 * 18, 103 + i / 9 * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(inv, col, 8 + col * 18, 161));
    }

    private void refresh() {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        // bots only grows: a bot that left the team or is no longer live keeps its place.
        if (team != null) bots.addAll(team.getBotNames());
        bots.addAll(BotManager.getBotNames());
        // Cleared first, so a slot that is not refilled maps to no name and its click does
        // nothing.
        Arrays.fill(slotNames, null);
        class_1799 filler = KitListMenu.makeItem(class_1802.field_8871, " ");
        // Each slot gets its own copy of the filler stack.
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        int slot = 0;
        for (String bot : bots) {
            // Beyond 45 bots, the later names in sorted order are not shown.
            if (slot == BOT_SLOTS) break;
            TeamManager.BotTeam on = TeamManager.getTeamForBot(bot);
            container.method_5447(slot, on == null ? head(bot, "§b", "§7Click to add to §e" + teamName)
                    : on.getName().equals(teamName) ? head(bot, "§a", "§aOn this team", "§7Click to remove")
                    : head(bot, "§8", "§7On team §e" + on.getName(), "§7Click to move to §e" + teamName));
            slotNames[slot++] = bot;
        }
        // With membersOnly, row 5 stays filler and its clicks are ignored.
        if (membersOnly) return;
        slot = BOT_SLOTS;
        for (PlayerMenuHelper.HumanEntry h : PlayerMenuHelper.onlineHumans(server, teamName)) {
            if (slot == SIZE) break;
            container.method_5447(slot, switch (h.state()) {
                case AVAILABLE -> head(h.name(), "§b", "§7Player", "§7Click to add to §e" + teamName);
                case ON_THIS_TEAM -> head(h.name(), "§a", "§7Player", "§aOn this team", "§7Click to remove");
                case ON_OTHER_TEAM -> head(h.name(), "§8", "§7Player on team §e"
                        + TeamManager.getTeamForMember(h.name()).getName(), "§7Remove them there first");
            });
            slotNames[slot++] = h.name();
        }
    }

    /** A head named after the bot or player, with its skin when it is online. */
    private class_1799 head(String name, String colour, String... lore) {
        class_1799 head = KitListMenu.makeItem(class_1802.field_8575, colour + name, lore);
        class_3222 online = server.method_3760().method_14566(name);
        // Only an online player, bots included, lends its profile for the skin. Other names keep a
        // plain head.
        if (online != null) head.method_57379(class_9334.field_49617, class_9296.method_73307(online.method_7334()));
        return head;
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        // Negative ids and the viewer's own slots take the default path. Grid items are never
        // handed out.
        if (slotId < 0 || slotId >= SIZE) {
            super.method_7593(slotId, button, type, player);
            return;
        }
        String name = slotNames[slotId];
        if (name == null) return;
        String msg;
        if (slotId < BOT_SLOTS) {
            TeamManager.BotTeam on = TeamManager.getTeamForBot(name);
            // Otherwise a bot on no team is added, and one on another team is moved here.
            if (on != null && on.getName().equals(teamName)) {
                TeamManager.removeBotsFromTeam(teamName, List.of(name));
                msg = "Removed bot §e" + name + "§r from team §e" + teamName + "§r.";
            } else {
                TeamManager.addBotsToTeam(teamName, List.of(name));
                // As with teamcreate addbot: a bot that joins a team drops its follow target.
                BotManager.clearFollowTarget(name);
                msg = "Added bot §e" + name + "§r to team §e" + teamName + "§r.";
            }
        } else {
            TeamManager.BotTeam on = TeamManager.getTeamForMember(name);
            if (on == null) {
                TeamManager.addPlayerToTeam(teamName, name);
                msg = "Added player §e" + name + "§r to team §e" + teamName + "§r.";
            } else if (on.getName().equals(teamName)) {
                TeamManager.removePlayerFromTeam(teamName, name);
                msg = "Removed player §e" + name + "§r from team §e" + teamName + "§r.";
            } else {
                // Refused without saving or refreshing.
                tell(player, "§e" + name + "§r is on team §e" + on.getName() + "§r. Remove them there first.");
                return;
            }
        }
        // Saved only after a change. refresh then redraws every head with its new state before the
        // player is told.
        SettingsPersistence.save(server);
        refresh();
        method_34252();
        tell(player, msg);
    }

    private static void tell(class_1657 player, String text) {
        if (player instanceof class_3222 sp) sp.method_64398(class_2561.method_43470("[TellaRix] " + text));
    }

    /**
     * Always usable, with no distance or team check.
     */
    @Override public boolean method_7597(class_1657 player) { return true; }

    /**
     * Shift-clicks move nothing, because an empty result ends the transfer.
     */
    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
