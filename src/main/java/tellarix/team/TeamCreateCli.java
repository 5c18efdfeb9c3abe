/*
 * Runs the team roster subcommands and feeds their autocomplete, reading and changing rosters only
 * through TeamManager. Each handler returns 1 on success. On a rejected request it reports through
 * method_9213 and returns 0. Every handler that changes a roster calls persist afterwards so
 * SettingsPersistence writes the new state. Bot and player names are matched without regard to
 * case, and the spelling already stored or live in game is kept.
 */
package tellarix.team;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.gui.PlayerMenuHelper;

/**
 * Command handlers and autocomplete helpers for {@code /tellarix teamcreate}.
 */
public final class TeamCreateCli {

    private TeamCreateCli() {}

    /**
     * Copies the bot names into a new list before sorting, so the collection BotManager returns is
     * never reordered. The names are sorted case-insensitively and handed to method_9265 to build
     * the suggestions.
     */
    public static CompletableFuture<Suggestions> suggestBots(
            class_2168 source,
            SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(BotManager.getBotNames());
        names.sort(String::compareToIgnoreCase);
        return class_2172.method_9265(names, builder);
    }

    public static CompletableFuture<Suggestions> suggestOnlineHumans(
            class_2168 source,
            SuggestionsBuilder builder) {
        MinecraftServer server = source.method_9211();
        List<String> names = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Suggests only players that PlayerMenuHelper counts as real and for which method_7325
            // is false.
            if (PlayerMenuHelper.isRealPlayer(p) && !p.method_7325()) {
                names.add(p.method_5477().getString());
            }
        }
        names.sort(String::compareToIgnoreCase);
        return class_2172.method_9265(names, builder);
    }

    /**
     * Calls getOrCreate first, so viewing an unknown team creates it, although this handler does
     * not persist it. An empty bot or player list prints "(none)". Otherwise the names are joined
     * with formatting codes between them.
     */
    public static int show(class_2168 source, String teamName) {
        TeamManager.getOrCreate(teamName);
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            return 0;
        }

        String bots = team.getBotNames().isEmpty()
            ? "\u00a78(none)"
            : "\u00a7f" + String.join("\u00a77, \u00a7f", team.getBotNames());
        String players = team.getPlayerNames().isEmpty()
            ? "\u00a78(none)"
            : "\u00a7f" + String.join("\u00a77, \u00a7f", team.getPlayerNames());

        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Team \u00a7e" + teamName + "\u00a7r roster:"), false);
        source.method_9226(() -> class_2561.method_43470("  bots = " + bots), false);
        source.method_9226(() -> class_2561.method_43470("  players = " + players), false);
        source.method_9226(() -> class_2561.method_43470(
            "\u00a78Use \u00a7e/tellarix teamcreate " + teamName + " addbot/removebot/addplayer/removeplayer\u00a78."), false);
        return 1;
    }

    public static int addBot(class_2168 source, String teamName, String botName) {
        // The bot is checked before getOrCreate, so an unknown bot name never creates a team.
        if (!isKnownBot(botName)) {
            source.method_9213(class_2561.method_43470(
                "[TellaRix] No bot named '\u00a7e" + botName + "\u00a7r'. Spawn it first with \u00a7e/tellarix spawn\u00a7r."));
            return 0;
        }

        TeamManager.BotTeam team = TeamManager.getOrCreate(teamName);
        // Works on an order-preserving copy; the team only changes when setTeamBots receives the
        // new set.
        Set<String> bots = new LinkedHashSet<>(team.getBotNames());
        if (containsIgnoreCase(bots, botName)) {
            source.method_9213(class_2561.method_43470(
                "[TellaRix] \u00a7e" + botName + "\u00a7r is already on team \u00a7e" + teamName + "\u00a7r."));
            return 0;
        }

        // Stores the live bot's spelling when one matches. For example, "alice" with a live bot
        // "Alice" is stored as "Alice".
        bots.add(resolveBotName(botName));
        TeamManager.setTeamBots(teamName, bots);
        BotManager.clearFollowTarget(resolveBotName(botName));
        persist(source);

        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Added bot \u00a7e" + botName + "\u00a7r to team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    public static int removeBot(class_2168 source, String teamName, String botName) {
        // Uses get rather than getOrCreate, so removing from a team that does not exist fails
        // without creating it.
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r'."));
            return 0;
        }

        Set<String> bots = new LinkedHashSet<>(team.getBotNames());
        String existing = findIgnoreCase(bots, botName);
        if (existing == null) {
            source.method_9213(class_2561.method_43470(
                "[TellaRix] \u00a7e" + botName + "\u00a7r is not on team \u00a7e" + teamName + "\u00a7r."));
            return 0;
        }

        // Removes the stored spelling found by findIgnoreCase, not the raw input, so a case
        // difference still removes the entry.
        bots.remove(existing);
        TeamManager.setTeamBots(teamName, bots);
        persist(source);

        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Removed bot \u00a7e" + existing + "\u00a7r from team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    public static int addPlayer(class_2168 source, String teamName, String playerName) {
        if (playerName == null || playerName.isBlank()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Player name cannot be empty."));
            return 0;
        }

        TeamManager.BotTeam other = TeamManager.getTeamForMember(playerName);
        // The team names are compared without regard to case. A player already on this same team
        // passes the check and is handed to addPlayerToTeam again.
        if (other != null && !other.getName().equalsIgnoreCase(teamName)) {
            source.method_9213(class_2561.method_43470(
                "[TellaRix] \u00a7e" + playerName + "\u00a7r is on team \u00a7e" + other.getName()
                    + "\u00a7r. Remove them there first, or use \u00a7e/tellarix teamleave\u00a7r."));
            return 0;
        }

        class_3222 live = BotManager.resolveNonBotPlayerByName(source.method_9211(), playerName);
        // An online non-bot player supplies the exact name. Otherwise the input is stripped of
        // surrounding whitespace, so an offline "  bob " is stored as "bob".
        String resolved = live != null ? live.method_5477().getString() : playerName.strip();
        TeamManager.addPlayerToTeam(teamName, resolved);
        persist(source);

        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Added player \u00a7e" + resolved + "\u00a7r to team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    public static int removePlayer(class_2168 source, String teamName, String playerName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r'."));
            return 0;
        }

        // Passes the team's player collection to findIgnoreCase without copying it, since the
        // collection is only read here.
        String existing = findIgnoreCase(team.getPlayerNames(), playerName);
        if (existing == null) {
            source.method_9213(class_2561.method_43470(
                "[TellaRix] \u00a7e" + playerName + "\u00a7r is not on team \u00a7e" + teamName + "\u00a7r."));
            return 0;
        }

        TeamManager.removePlayerFromTeam(teamName, existing);
        persist(source);

        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Removed player \u00a7e" + existing + "\u00a7r from team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    public static int clearBots(class_2168 source, String teamName) {
        // getOrCreate runs before setTeamBots, so clearing an unknown team creates it empty and
        // persists it.
        TeamManager.getOrCreate(teamName);
        TeamManager.setTeamBots(teamName, List.of());
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Cleared all bots from team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    public static int clearPlayers(class_2168 source, String teamName) {
        TeamManager.getOrCreate(teamName);
        TeamManager.setTeamPlayers(teamName, List.of());
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Cleared all players from team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    public static int clearRoster(class_2168 source, String teamName) {
        // Both lists are emptied before a single persist, so one save covers the whole reset.
        TeamManager.getOrCreate(teamName);
        TeamManager.setTeamBots(teamName, List.of());
        TeamManager.setTeamPlayers(teamName, List.of());
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
            "[TellaRix] Cleared full roster for team \u00a7e" + teamName + "\u00a7r."), false);
        return 1;
    }

    private static void persist(class_2168 source) {
        SettingsPersistence.save(source.method_9211());
    }

    /**
     * A name counts as a known bot if it matches a current bot name in any case, or if BotManager
     * reports it as tracked.
     */
    private static boolean isKnownBot(String name) {
        return BotManager.getBotNames().stream().anyMatch(n -> n.equalsIgnoreCase(name))
            || BotManager.isTrackedBotName(name);
    }

    /**
     * Returns the first current bot name that matches in any case. Otherwise it returns the
     * stripped input, which is what happens for tracked names not listed by getBotNames.
     */
    private static String resolveBotName(String name) {
        for (String n : BotManager.getBotNames()) {
            if (n.equalsIgnoreCase(name)) {
                return n;
            }
        }
        return name.strip();
    }

    private static boolean containsIgnoreCase(Set<String> set, String query) {
        return findIgnoreCase(set, query) != null;
    }

    /**
     * Returns the stored element rather than the query, so callers keep the original spelling. A
     * null query gives null, null elements are skipped, and the first match in iteration order
     * wins.
     */
    private static String findIgnoreCase(Set<String> set, String query) {
        if (query == null) {
            return null;
        }
        for (String s : set) {
            if (s != null && s.equalsIgnoreCase(query)) {
                return s;
            }
        }
        return null;
    }
}
