/*
 * Implements the subcommands that view and edit a bot team's targeting: its mode, player target
 * list, target team list and revenge flag, plus tab-completion for modes, other teams and players.
 * Each editing handler follows the same order: requireTeam looks the team up, the input is
 * checked, the change is written through TeamManager, persist saves the settings, then a reply
 * goes back to the source. Handlers return 1 on success and 0 on a rejection, and rejections
 * happen before anything is written or saved. Lists are edited on a copied LinkedHashSet and
 * handed back whole to TeamManager.
 */
package tellarix.team;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2168;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.SettingsPersistence;

/**
 * Command-facing logic for {@code /tellarix teamtargets}.
 */
public final class TeamTargetsCli {

    private TeamTargetsCli() {
    }

    // -------------------------------------------------------------------------
    // Suggestion providers
    // -------------------------------------------------------------------------

    public static final String[] MODE_SUGGESTIONS = {"none", "all", "specific", "teams"};

    /**
     * Offers only the four canonical words from MODE_SUGGESTIONS; parseMode also accepts aliases
     * such as stop, off, spec and specteams that are not suggested.
     */
    public static CompletableFuture<Suggestions> suggestModes(class_2168 source,
                                                              SuggestionsBuilder builder) {
        return class_2172.method_9253(MODE_SUGGESTIONS, builder);
    }

    public static CompletableFuture<Suggestions> suggestOtherTeams(class_2168 source,
                                                                   SuggestionsBuilder builder,
                                                                   String selfTeam) {
        // Leaves out the team being edited, compared ignoring case like the self check in
        // addTargetTeam; the rest are sorted case-sensitively.
        List<String> names = TeamManager.teamNames().stream()
                .filter(n -> !n.equalsIgnoreCase(selfTeam))
                .sorted()
                .toList();
        return class_2172.method_9265(names, builder);
    }

    public static CompletableFuture<Suggestions> suggestAttackablePlayers(class_2168 source,
                                                                          SuggestionsBuilder builder,
                                                                          String teamName) {
        MinecraftServer server = source.method_9211();
        List<String> names = new ArrayList<>();
        // Players for which method_7325 returns true are skipped; the rest are offered unless on
        // teamName's roster, sorted ignoring case.
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_7325()) {
                continue;
            }
            String name = p.method_5477().getString();
            if (!TeamManager.isMemberOfTeam(teamName, name)) {
                names.add(name);
            }
        }
        names.sort(String::compareToIgnoreCase);
        return class_2172.method_9265(names, builder);
    }

    // -------------------------------------------------------------------------
    // show
    // -------------------------------------------------------------------------

    public static int show(class_2168 source, String teamName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        TeamManager.TargetMode mode = team.getMode();
        // A switch expression over the enum with no default must cover every TargetMode constant,
        // so adding one fails to compile here and in modeLabel until both handle it.
        String modeLabel = switch (mode) {
            case NONE -> "§cnone §8(stop)";
            case ALL_PLAYERS -> "§aall §8(attack everyone)";
            case SPECIFIC -> "§bspecific";
            case SPECIFIC_TEAMS -> "§9teams";
        };

        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Team §e" + teamName + "§r targeting:"), false);
        source.method_9226(() -> class_2561.method_43470("  mode = " + modeLabel), false);
        source.method_9226(() -> class_2561.method_43470(
                "  revenge = §f" + (team.isRevengeMode() ? "on" : "off")), false);
        // Each list is printed only when non-empty; §7 greys the comma separators while §f keeps
        // each name white.
        if (!team.getTargetNames().isEmpty()) {
            source.method_9226(() -> class_2561.method_43470(
                    "  targets = §f" + String.join("§7, §f", team.getTargetNames())), false);
        }
        if (!team.getTargetTeamNames().isEmpty()) {
            source.method_9226(() -> class_2561.method_43470(
                    "  target_teams = §f" + String.join("§7, §f", team.getTargetTeamNames())), false);
        }
        source.method_9226(() -> class_2561.method_43470(
                "§8Use §e/tellarix teamtargets " + teamName
                        + " mode <none|all|specific|teams>§8, or §eadd/remove/addteam§8."), false);
        return 1;
    }

    // -------------------------------------------------------------------------
    // mode
    // -------------------------------------------------------------------------

    /** Sets the mode; NONE also clears the player and team target lists. */
    public static int setMode(class_2168 source, String teamName, String rawMode) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        // Unknown text is rejected before anything changes, leaving the current mode, lists and
        // saved settings as they were.
        TeamManager.TargetMode mode = parseMode(rawMode);
        if (mode == null) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Unknown mode '§e" + rawMode
                            + "§r'. Use: none, all, specific, teams."));
            return 0;
        }

        switch (mode) {
            // Lists are emptied before the mode is set to NONE; the other modes leave both lists
            // intact, so switching between specific and teams keeps what was entered for each.
            case NONE -> {
                TeamManager.setTargets(teamName, List.of());
                TeamManager.setTargetTeams(teamName, List.of());
                TeamManager.setMode(teamName, TeamManager.TargetMode.NONE);
            }
            case ALL_PLAYERS -> TeamManager.setMode(teamName, TeamManager.TargetMode.ALL_PLAYERS);
            case SPECIFIC -> TeamManager.setMode(teamName, TeamManager.TargetMode.SPECIFIC);
            case SPECIFIC_TEAMS -> TeamManager.setMode(teamName, TeamManager.TargetMode.SPECIFIC_TEAMS);
        }

        // Saved even when the new mode equals the old one.
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Team §e" + teamName + "§r mode set to §f" + modeLabel(mode) + "§r."), false);
        return 1;
    }

    // -------------------------------------------------------------------------
    // Player targets
    // -------------------------------------------------------------------------

    public static int addTarget(class_2168 source, String teamName, String playerName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }
        // Roster members are refused before the duplicate check, so a teammate is never added to
        // the list.
        if (TeamManager.isMemberOfTeam(teamName, playerName)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §e" + playerName + "§r is on team §e" + teamName
                            + "§r's roster — cannot attack. Remove them with §e/tellarix teammembers "
                            + teamName + "§r."));
            return 0;
        }

        // This copy keeps insertion order and is what setTargets receives, so the team's own set
        // is not edited in place.
        Set<String> targets = new LinkedHashSet<>(team.getTargetNames());
        if (TeamManager.targetNamesContains(targets, playerName)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §e" + playerName + "§r is already a target."));
            return 0;
        }

        // The stored name is stripped of surrounding whitespace, while the reply shows playerName
        // as typed.
        targets.add(playerName.strip());
        TeamManager.setTargets(teamName, targets);
        persist(source);
        // The count appears only from two targets up, the point at which TeamTargetBalancer starts
        // splitting bots once at least two of them are online.
        int n = targets.size();
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Team §e" + teamName + "§r now targeting §e" + playerName + "§r"
                        + (n >= 2 ? " §7(§f" + n + " §7targets)" : "") + "."), false);
        return 1;
    }

    public static int removeTarget(class_2168 source, String teamName, String playerName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        Set<String> targets = new LinkedHashSet<>(team.getTargetNames());
        if (!TeamManager.targetNamesContains(targets, playerName)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] §e" + playerName + "§r is not in team §e" + teamName + "§r's target list."));
            return 0;
        }

        // The name was confirmed present above, so the toggle acts on a name the copy already
        // holds.
        TeamManager.toggleTargetName(targets, playerName);
        TeamManager.setTargets(teamName, targets);
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Removed §e" + playerName + "§r from team §e" + teamName + "§r targets."), false);
        return 1;
    }

    public static int clearTargets(class_2168 source, String teamName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }
        // Only player targets are cleared; mode and team targets stay, so a SPECIFIC team is left
        // with an empty list.
        TeamManager.setTargets(teamName, List.of());
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Cleared all player targets for team §e" + teamName + "§r."), false);
        return 1;
    }

    // -------------------------------------------------------------------------
    // Team targets (SPECIFIC_TEAMS)
    // -------------------------------------------------------------------------

    public static int addTargetTeam(class_2168 source, String teamName, String otherTeam) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }
        // Self-targeting is refused ignoring case, matching how suggestOtherTeams filters.
        if (teamName.equalsIgnoreCase(otherTeam)) {
            source.method_9213(class_2561.method_43470("[TellaRix] A team cannot target itself."));
            return 0;
        }
        if (!TeamManager.exists(otherTeam)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] No team named '§e" + otherTeam + "§r'."));
            return 0;
        }

        Set<String> teams = new LinkedHashSet<>(team.getTargetTeamNames());
        // This duplicate check uses the set's exact comparison, and otherTeam is stored exactly as
        // typed.
        if (teams.contains(otherTeam)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Team §e" + otherTeam + "§r is already targeted."));
            return 0;
        }
        teams.add(otherTeam);
        TeamManager.setTargetTeams(teamName, teams);
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Team §e" + teamName + "§r now targets team §e" + otherTeam + "§r."), false);
        return 1;
    }

    public static int removeTargetTeam(class_2168 source, String teamName, String otherTeam) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }

        Set<String> teams = new LinkedHashSet<>(team.getTargetTeamNames());
        // The stored spelling is found ignoring case, so removal works whatever case is typed, and
        // that exact stored string is removed and echoed back.
        String existing = findTeamIgnoreCase(teams, otherTeam);
        if (existing == null) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] Team §e" + otherTeam + "§r is not in §e" + teamName
                            + "§r's target list."));
            return 0;
        }
        teams.remove(existing);
        TeamManager.setTargetTeams(teamName, teams);
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Removed team §e" + existing + "§r from §e" + teamName + "§r targets."), false);
        return 1;
    }

    public static int clearTargetTeams(class_2168 source, String teamName) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }
        // Only the team target list is cleared; the mode and player targets are untouched.
        TeamManager.setTargetTeams(teamName, List.of());
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Cleared all team targets for §e" + teamName + "§r."), false);
        return 1;
    }

    // -------------------------------------------------------------------------
    // revenge
    // -------------------------------------------------------------------------

    public static int setRevenge(class_2168 source, String teamName, String raw) {
        TeamManager.BotTeam team = requireTeam(source, teamName);
        if (team == null) {
            return 0;
        }
        // The current value is passed so toggle can flip it; an unrecognised value makes parseBool
        // throw IllegalArgumentException out of this method before the flag is changed or saved.
        boolean next = parseBool(raw, team.isRevengeMode());
        TeamManager.setTeamRevengeMode(teamName, next);
        persist(source);
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Team §e" + teamName + "§r revenge mode set to §f"
                        + (next ? "on" : "off") + "§r."), false);
        return 1;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    private static TeamManager.BotTeam requireTeam(class_2168 source, String teamName) {
        // Checks exists before get, and on a miss reports the name and returns null; each caller
        // then returns 0 without writing anything.
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470(
                    "[TellaRix] No team named '§e" + teamName + "§r'."));
            return null;
        }
        return TeamManager.get(teamName);
    }

    private static void persist(class_2168 source) {
        // Saves all settings, not just this team, for the server behind the command source.
        SettingsPersistence.save(source.method_9211());
    }

    private static TeamManager.TargetMode parseMode(String raw) {
        // Null and unknown text both yield null, which setMode reports as an unknown mode.
        if (raw == null) {
            return null;
        }
        // Matching happens after normalize, so e.g. Specific-Teams becomes specificteams and maps
        // to SPECIFIC_TEAMS.
        return switch (normalize(raw)) {
            case "none", "stop", "off" -> TeamManager.TargetMode.NONE;
            case "all", "allplayers" -> TeamManager.TargetMode.ALL_PLAYERS;
            case "specific", "spec" -> TeamManager.TargetMode.SPECIFIC;
            case "teams", "specificteams", "specteams" -> TeamManager.TargetMode.SPECIFIC_TEAMS;
            default -> null;
        };
    }

    /**
     * Gives the canonical word for each mode, the same words MODE_SUGGESTIONS offers, used in the
     * setMode reply.
     */
    private static String modeLabel(TeamManager.TargetMode mode) {
        return switch (mode) {
            case NONE -> "none";
            case ALL_PLAYERS -> "all";
            case SPECIFIC -> "specific";
            case SPECIFIC_TEAMS -> "teams";
        };
    }

    private static boolean parseBool(String raw, boolean current) {
        // Normalised like modes, so On, TRUE and en-able all count; 1 and 0 are accepted as on and
        // off.
        return switch (normalize(raw)) {
            case "on", "true", "yes", "enable", "1" -> true;
            case "off", "false", "no", "disable", "0" -> false;
            case "toggle" -> !current;
            default -> throw new IllegalArgumentException(
                    "Invalid value '§e" + raw + "§r'. Use: on, off, toggle.");
        };
    }

    private static String normalize(String raw) {
        // Locale.ROOT keeps lowercasing independent of the server's default locale; hyphens and
        // underscores are then removed, e.g. All_Players becomes allplayers.
        return raw.toLowerCase(Locale.ROOT).replace("-", "").replace("_", "");
    }

    private static String findTeamIgnoreCase(Set<String> teams, String query) {
        // Returns the first case-insensitive match in the set's iteration order, or null when none
        // matches.
        for (String t : teams) {
            if (t.equalsIgnoreCase(query)) {
                return t;
            }
        }
        return null;
    }
}
