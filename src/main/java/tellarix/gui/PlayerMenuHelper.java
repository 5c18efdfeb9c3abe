/*
 * Builds the player rows for a team menu. onlineHumans walks the server's player list, skips bots
 * and players for whom method_7325 is true, and classifies each remaining name by its TeamManager
 * membership relative to teamName. It then returns the rows sorted by name.
 * formatOnlineHumanSummary turns that same list into one colour-coded line, so both share the same
 * filtering and order.
 */
package tellarix.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.fakeplayer.bot.BotPlayer;
import tellarix.team.TeamManager;

public final class PlayerMenuHelper {
    public enum HumanRowState { AVAILABLE, ON_THIS_TEAM, ON_OTHER_TEAM }

    public record HumanEntry(String name, HumanRowState state) {}

    private PlayerMenuHelper() {}

    /**
     * Null counts as not real, so callers may pass an unchecked player; any BotPlayer instance,
     * including a subclass, is also rejected.
     */
    public static boolean isRealPlayer(class_3222 player) {
        return player != null && !(player instanceof BotPlayer);
    }

    public static List<HumanEntry> onlineHumans(MinecraftServer server, String teamName) {
        List<HumanEntry> out = new ArrayList<>();
        for (class_3222 player : server.method_3760().method_14571()) {
            if (!isRealPlayer(player) || player.method_7325()) continue;

            String name = player.method_5477().getString();
            // Membership is looked up by the display-name string, not by player object; a null
            // result means the player belongs to no team.
            TeamManager.BotTeam t = TeamManager.getTeamForMember(name);

            HumanRowState state;
            if (t == null) {
                state = HumanRowState.AVAILABLE;
            } else if (t.getName().equals(teamName)) {
                state = HumanRowState.ON_THIS_TEAM;
            } else {
                state = HumanRowState.ON_OTHER_TEAM;
            }

            out.add(new HumanEntry(name, state));
        }
        // Natural String order puts uppercase first, e.g. "Zed" sorts before "alex".
        out.sort(Comparator.comparing(HumanEntry::name));
        return out;
    }

    public static String formatOnlineHumanSummary(MinecraftServer server, String teamName) {
        List<HumanEntry> humans = onlineHumans(server, teamName);
        if (humans.isEmpty()) {
            return "§7No other real players online on this server right now.";
        }

        StringBuilder sb = new StringBuilder("§7Online real players (§f" + humans.size() + "§7): ");
        for (int i = 0; i < humans.size(); i++) {
            if (i > 0) sb.append("§7, ");
            HumanEntry e = humans.get(i);
            // A switch expression over an enum must be exhaustive, so adding a HumanRowState
            // constant will not compile until it gets a colour here.
            String color = switch (e.state()) {
                case AVAILABLE     -> "§b";
                case ON_THIS_TEAM  -> "§a";
                case ON_OTHER_TEAM -> "§8";
            };
            sb.append(color).append(e.name());
        }
        return sb.toString();
    }
}
