package tellarix.gui;

import java.util.Arrays;
import java.util.LinkedHashSet;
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
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.team.TeamManager;
import tellarix.team.TeamManager.TargetMode;

/**
 * 6-row menu form of {@code /tellarix teamtargets}: slot 0 cycles the mode (none, all, specific,
 * teams; back to none clears both target lists, as {@code mode none} does), slot 1 toggles revenge,
 * rows 1-3 toggle player targets (current targets and online players off the team's roster), rows
 * 4-5 toggle target teams. Every click applies through TeamManager and saves.
 */
public final class TeamTargetsMenu extends class_1703 {
    private static final int SIZE = 54;
    private static final int SLOT_MODE = 0, SLOT_REVENGE = 1, FIRST_PLAYER = 9, FIRST_TEAM = 36;

    private final class_1277 container = new class_1277(SIZE);
    private final MinecraftServer server;
    private final String teamName;
    /** Every player name shown so far: an offline one taken off the targets stays, to be put back. */
    private final Set<String> players = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /** The player or team name each grid slot shows, or null. */
    private final String[] slotNames = new String[SIZE];

    public TeamTargetsMenu(int syncId, class_1661 inv, MinecraftServer server, String team) {
        super(class_3917.field_17327, syncId);
        BukkitCompat.setMenuPlayer(this, inv);
        this.server = server;
        this.teamName = team;
        refresh();

        for (int i = 0; i < SIZE; i++)
            method_7621(new KitListMenu.LockedSlot(container, i, 8 + i % 9 * 18, 18 + i / 9 * 18));
        for (int i = 0; i < 27; i++)
            method_7621(new class_1735(inv, i + 9, 8 + i % 9 * 18, 103 + i / 9 * 18));
        for (int col = 0; col < 9; col++)
            method_7621(new class_1735(inv, col, 8 + col * 18, 161));
    }

    private void refresh() {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) return;
        Arrays.fill(slotNames, null);
        class_1799 filler = KitListMenu.makeItem(class_1802.field_8871, " ");
        for (int i = 0; i < SIZE; i++) container.method_5447(i, filler.method_7972());

        TargetMode mode = team.getMode();
        container.method_5447(SLOT_MODE, KitListMenu.makeItem(class_1802.field_8407, "§fMode: " + switch (mode) {
                    case NONE -> "§cnone §8(stop)";
                    case ALL_PLAYERS -> "§aall §8(attack everyone)";
                    case SPECIFIC -> "§bspecific §8(the player targets below)";
                    case SPECIFIC_TEAMS -> "§9teams §8(the target teams below)";
                }, "§7Click: none → all → specific → teams", "§8Back to none clears both target lists."));
        boolean revenge = team.isRevengeMode();
        container.method_5447(SLOT_REVENGE, KitListMenu.makeItem(revenge ? class_1802.field_8581 : class_1802.field_8879,
                (revenge ? "§a" : "§c") + "Revenge", "§7Bots strike back at whoever hits them.",
                "§8[Currently: " + (revenge ? "§aON" : "§cOFF") + "§8]"));

        players.addAll(team.getTargetNames());
        for (class_3222 p : server.method_3760().method_14571()) {
            String name = p.method_5477().getString();
            // Roster members can never be targets (teamtargets add refuses them too).
            if (!p.method_7325() && !TeamManager.isMemberOfTeam(teamName, name)) players.add(name);
        }
        String playerNote = mode == TargetMode.SPECIFIC ? "§8Used now (mode specific)." : "§8Used in mode specific.";
        int slot = FIRST_PLAYER;
        for (String name : players) {
            if (slot == FIRST_TEAM) break;
            boolean on = TeamManager.targetNamesContains(team.getTargetNames(), name);
            container.method_5447(slot, KitListMenu.makeItem(class_1802.field_8575, (on ? "§c" : "§7") + name,
                    on ? "§cTargeted §7— click to stop" : "§7Click to target", playerNote));
            slotNames[slot++] = name;
        }

        Set<String> teams = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        teams.addAll(team.getTargetTeamNames());
        for (String t : TeamManager.teamNames()) if (!t.equalsIgnoreCase(teamName)) teams.add(t);
        String teamNote = mode == TargetMode.SPECIFIC_TEAMS ? "§8Used now (mode teams)." : "§8Used in mode teams.";
        slot = FIRST_TEAM;
        for (String t : teams) {
            if (slot == SIZE) break;
            boolean on = team.getTargetTeamNames().contains(t);
            container.method_5447(slot, KitListMenu.makeItem(on ? class_1802.field_8581 : class_1802.field_8879,
                    (on ? "§cTeam " : "§7Team ") + t, on ? "§cTargeted §7— click to stop" : "§7Click to target", teamNote));
            slotNames[slot++] = t;
        }
    }

    @Override
    public void method_7593(int slotId, int button, class_1713 type, class_1657 player) {
        if (slotId < 0 || slotId >= SIZE) {
            super.method_7593(slotId, button, type, player);
            return;
        }
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            if (player instanceof class_3222 sp) sp.method_64398(class_2561.method_43470(
                    "§c[TellaRix] Team '§e" + teamName + "§c' no longer exists. Close this menu."));
            return;
        }
        String name = slotNames[slotId];
        if (slotId == SLOT_MODE) {
            TargetMode next = TargetMode.values()[(team.getMode().ordinal() + 1) % TargetMode.values().length];
            if (next == TargetMode.NONE) {
                TeamManager.setTargets(teamName, List.of());
                TeamManager.setTargetTeams(teamName, List.of());
            }
            TeamManager.setMode(teamName, next);
        } else if (slotId == SLOT_REVENGE) {
            TeamManager.setTeamRevengeMode(teamName, !team.isRevengeMode());
        } else if (name == null) {
            return;
        } else if (slotId < FIRST_TEAM) {
            Set<String> targets = new LinkedHashSet<>(team.getTargetNames());
            TeamManager.toggleTargetName(targets, name);
            TeamManager.setTargets(teamName, targets);
        } else {
            Set<String> teams = new LinkedHashSet<>(team.getTargetTeamNames());
            if (!teams.remove(name)) {
                if (!TeamManager.exists(name)) return;
                teams.add(name);
            }
            TeamManager.setTargetTeams(teamName, teams);
        }
        SettingsPersistence.save(server);
        refresh();
        method_34252();
    }

    @Override public boolean method_7597(class_1657 player) { return true; }

    @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
}
