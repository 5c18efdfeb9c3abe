package tellarix.settings;

import tellarix.BotSettings;
import tellarix.team.TeamManager;

/**
 * Which settings a command edits: the global BotSettings, or one team's copy.
 */
public final class GameplaySettingsScope {

    private static final GameplaySettingsScope GLOBAL = new GameplaySettingsScope(null);

    /** Null for the global scope. */
    final String teamName;

    private GameplaySettingsScope(String teamName) {
        this.teamName = teamName;
    }

    public static GameplaySettingsScope global() {
        return GLOBAL;
    }

    /** The team is looked up when the command runs; it is not created. */
    public static GameplaySettingsScope forTeam(String teamName) {
        return new GameplaySettingsScope(teamName);
    }

    boolean isGlobal() {
        return teamName == null;
    }

    /** The team, or null when the scope is global or the team does not exist. */
    TeamManager.BotTeam team() {
        return teamName == null ? null : TeamManager.get(teamName);
    }

    String label() {
        return teamName == null ? "global" : "team " + teamName;
    }

    /** Null when the team is missing. */
    TechniqueConfig techniques() {
        if (isGlobal()) return BotSettings.techniques;
        TeamManager.BotTeam t = team();
        return t == null ? null : t.techniques;
    }
}
