package tellarix.team;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import tellarix.BotSettings;
import tellarix.DifficultyParams;
import tellarix.bot.loadout.RandomGearConfig;
import tellarix.settings.TechniqueConfig;

/**
 * The bot teams. Team names are matched exactly; member and target names ignore case. A bot or a
 * player is on at most one team: joining one takes it off any other.
 */
public final class TeamManager {

    public enum TargetMode { NONE, ALL_PLAYERS, SPECIFIC, SPECIFIC_TEAMS }

    /**
     * Team names are keys with exact case. The LinkedHashMap keeps creation order, which listings
     * and first-match lookups depend on.
     */
    private static final Map<String, BotTeam> TEAMS = new LinkedHashMap<>();

    private TeamManager() {}

    /**
     * One team: its rosters, targeting and its own copy of every per-team setting. The public
     * fields mirror the BotSettings fields of the same name and start from their global values.
     * SettingsPersistence saves every field that is not transient.
     */
    public static final class BotTeam {
        private String name;
        private Set<String> botNames = new LinkedHashSet<>();
        private Set<String> playerNames = new LinkedHashSet<>();
        private TargetMode mode = TargetMode.NONE;
        private Set<String> targetNames = new LinkedHashSet<>();
        private Set<String> targetTeamNames = new LinkedHashSet<>();
        private Set<String> allies = new LinkedHashSet<>();
        /** Bot to pinned target, set by TeamTargetBalancer; runtime only. */
        private transient Map<String, String> targetAssignments = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        public boolean equipArmor = BotSettings.equipArmor;
        public boolean usePotions = BotSettings.usePotions;
        public boolean retreat = BotSettings.retreat;
        public double retreatHealthHearts = BotSettings.retreatHealthHearts;
        public double attackRange = BotSettings.attackRange;
        public boolean useCobwebs = BotSettings.useCobwebs;
        public boolean useEnderPearl = BotSettings.useEnderPearl;
        public boolean pearlChasing = BotSettings.pearlChasing;
        public boolean useBows = BotSettings.useBows;
        public boolean useScaffolding = BotSettings.useScaffolding;
        public boolean chorusEscape = BotSettings.chorusEscape;
        public boolean fireEscape = BotSettings.fireEscape;
        public boolean webEscape = BotSettings.webEscape;
        public boolean waterBucketClutch = BotSettings.waterBucketClutch;
        public boolean hitWeb = BotSettings.hitWeb;
        public boolean useWebDrain = BotSettings.useWebDrain;
        public boolean shieldOnMaceDive = BotSettings.shieldOnMaceDive;
        public boolean useElytraMace = BotSettings.useElytraMace;
        public boolean useElytraSpear = BotSettings.useElytraSpear;
        public boolean useCarting = BotSettings.useCarting;
        public boolean useOrbitalStrike = BotSettings.useOrbitalStrike;
        public boolean shulkerSteal = BotSettings.shulkerSteal;
        public boolean riptideAnywhere = BotSettings.riptideAnywhere;
        public boolean fastShieldCooldown = BotSettings.fastShieldCooldown;
        public boolean botLeaveOnDeath = BotSettings.botLeaveOnDeath;
        public boolean wanderWhenIdle = BotSettings.wanderWhenIdle;
        public BotSettings.BunnyHopMode bunnyHopMode = BotSettings.bunnyHopMode;
        public BotSettings.CartMode cartMode = BotSettings.cartMode;
        public BotSettings.BridgeMode bridgeMode = BotSettings.bridgeMode;
        public int webDrainChance = BotSettings.webDrainChance;
        public int jumpResetChance = BotSettings.jumpResetChance;
        public int counterStunChance = BotSettings.counterStunChance;
        public boolean autoTarget = BotSettings.autoTarget;
        public boolean targetPlayers = BotSettings.targetPlayers;
        public boolean targetBots = BotSettings.targetBots;
        public boolean targetMobs = BotSettings.targetMobs;
        /** Also what isRevengeMode() reports. */
        public boolean revengeMode = BotSettings.revengeMode;
        public boolean ignoreCreative = BotSettings.ignoreCreative;
        public BotSettings.Difficulty difficulty = BotSettings.difficulty;
        /**
         * These are copies, so editing a team's settings leaves the global objects untouched. All
         * field values are taken from BotSettings when the team is constructed.
         */
        public DifficultyParams difficultyParams = BotSettings.difficultyParams.copy();
        public TechniqueConfig techniques = BotSettings.techniques.copy();
        public RandomGearConfig randomGearConfig = BotSettings.randomGearConfig.copy();
        /** Null or "none" uses the global colour. */
        public String nameTagColour;

        /** For SettingsPersistence, which fills in the rest. */
        private BotTeam() {}

        BotTeam(String name) {
            this.name = name;
        }

        public String getName() { return name; }
        public Set<String> getBotNames() { return Collections.unmodifiableSet(botNames); }
        public Set<String> getPlayerNames() { return Collections.unmodifiableSet(playerNames); }
        public Set<String> getTargetNames() { return Collections.unmodifiableSet(targetNames); }
        public Set<String> getTargetTeamNames() { return Collections.unmodifiableSet(targetTeamNames); }
        public Set<String> getAllies() { return Collections.unmodifiableSet(allies); }
        public TargetMode getMode() { return mode; }
        public boolean isRevengeMode() { return revengeMode; }

        public void setTargetAssignment(String bot, String target) {
            targetAssignments.put(bot, target);
        }

        public void clearTargetAssignments() {
            targetAssignments.clear();
        }
    }

    // ── Lookup ───────────────────────────────────────────────────────────────

    public static BotTeam get(String name) {
        // A null name returns null instead of being used as a map key.
        return name == null ? null : TEAMS.get(name);
    }

    public static BotTeam getOrCreate(String name) {
        return TEAMS.computeIfAbsent(name, BotTeam::new);
    }

    public static boolean exists(String name) {
        return get(name) != null;
    }

    /** Also drops the team from every other team's allies and target teams. */
    public static void delete(String name) {
        // Deleting an unknown team does nothing.
        if (TEAMS.remove(name) == null) return;
        for (BotTeam t : TEAMS.values()) {
            // Ally and target-team sets hold exact team names, so only an exact-case match is
            // removed.
            t.allies.remove(name);
            t.targetTeamNames.remove(name);
        }
    }

    /** A snapshot, in creation order. */
    public static Collection<String> teamNames() {
        // The result is a copy, so callers may create or delete teams while iterating it.
        return new ArrayList<>(TEAMS.keySet());
    }

    public static Iterable<BotTeam> allTeams() {
        return new ArrayList<>(TEAMS.values());
    }

    /** Replaces every team; for SettingsPersistence.load. */
    public static void replaceAll(Collection<BotTeam> teams) {
        TEAMS.clear();
        // Entries are keyed by each team's stored name. If two teams share a name, the later one
        // replaces the earlier.
        for (BotTeam t : teams) TEAMS.put(t.name, t);
    }

    // ── Membership ───────────────────────────────────────────────────────────

    /** The team that has this name among its bots or its players. */
    public static BotTeam getTeamForMember(String name) {
        // The first team in creation order wins. Because joining a team takes the name off every
        // other team, there is normally only one match.
        for (BotTeam t : TEAMS.values()) {
            if (find(t.botNames, name) != null || find(t.playerNames, name) != null) return t;
        }
        return null;
    }

    public static BotTeam getTeamForBot(String bot) {
        for (BotTeam t : TEAMS.values()) if (find(t.botNames, bot) != null) return t;
        return null;
    }

    public static boolean isMemberOfTeam(String team, String name) {
        BotTeam t = get(team);
        return t != null && (find(t.botNames, name) != null || find(t.playerNames, name) != null);
    }

    /** True when other is on the bot's own team or on a team allied with it. */
    public static boolean isAlliedWithBot(String bot, String other) {
        BotTeam own = getTeamForBot(bot);
        BotTeam theirs = other == null ? null : getTeamForMember(other);
        // Only the bot's own allies set is checked. addAlliance writes both sides, so this is
        // symmetric as long as alliances go through it.
        return own != null && theirs != null && (own == theirs || own.allies.contains(theirs.name));
    }

    /** Creates the team if needed; returns how many of the bots were not on it before. */
    public static int addBotsToTeam(String team, List<String> bots) {
        BotTeam t = getOrCreate(team);
        int added = 0;
        for (String b : bots) {
            // A name already on this team in any case is skipped and not counted.
            if (find(t.botNames, b) != null) continue;
            // The bot leaves other teams before it is added, which keeps the one-team rule.
            leaveOthers(t, b, true);
            t.botNames.add(b);
            added++;
        }
        return added;
    }

    /** Returns how many of the bots were on the team. */
    public static int removeBotsFromTeam(String team, List<String> bots) {
        BotTeam t = get(team);
        if (t == null) return 0;
        int removed = 0;
        for (String b : bots) {
            String have = find(t.botNames, b);
            if (have != null) {
                // This removes the stored spelling, which may differ in case or spacing from the
                // argument. The bot's pin is dropped with it.
                t.botNames.remove(have);
                t.targetAssignments.remove(have);
                removed++;
            }
        }
        return removed;
    }

    public static void setTeamBots(String team, Collection<String> bots) {
        BotTeam t = getOrCreate(team);
        for (String b : bots) leaveOthers(t, b, true);
        // The roster is replaced by the names exactly as given.
        t.botNames = new LinkedHashSet<>(bots);
        // Pins are dropped for bots that are no longer on the roster.
        t.targetAssignments.keySet().removeIf(b -> find(t.botNames, b) == null);
    }

    public static void setTeamPlayers(String team, Collection<String> players) {
        BotTeam t = getOrCreate(team);
        for (String p : players) leaveOthers(t, p, false);
        // Pins are keyed by bot, so replacing the player roster leaves them alone.
        t.playerNames = new LinkedHashSet<>(players);
    }

    /** Creates the team if needed and takes the player off any other team. */
    public static void addPlayerToTeam(String team, String player) {
        BotTeam t = getOrCreate(team);
        leaveOthers(t, player, false);
        if (find(t.playerNames, player) == null) t.playerNames.add(player);
    }

    public static void removePlayerFromTeam(String team, String player) {
        BotTeam t = get(team);
        // find returns null for a name not on the team, and removing null from the set changes
        // nothing.
        if (t != null) t.playerNames.remove(find(t.playerNames, player));
    }

    private static void leaveOthers(BotTeam keep, String name, boolean bot) {
        for (BotTeam t : TEAMS.values()) {
            if (t == keep) continue;
            Set<String> roster = bot ? t.botNames : t.playerNames;
            String have = find(roster, name);
            if (have != null) {
                roster.remove(have);
                // Pins are keyed by bot name, so for a player this normally removes nothing.
                t.targetAssignments.remove(have);
            }
        }
    }

    // ── Targeting ────────────────────────────────────────────────────────────

    /** A mode or target change drops the balancer's pins; it re-pins on its next check. */
    public static void setMode(String team, TargetMode mode) {
        BotTeam t = getOrCreate(team);
        t.mode = mode;
        // Old pins may name targets that are invalid under the new mode.
        t.targetAssignments.clear();
    }

    public static void setTargets(String team, Collection<String> targets) {
        BotTeam t = getOrCreate(team);
        t.targetNames = new LinkedHashSet<>(targets);
        t.targetAssignments.clear();
    }

    public static void setTargetTeams(String team, Collection<String> teams) {
        getOrCreate(team).targetTeamNames = new LinkedHashSet<>(teams);
    }

    public static void setTeamRevengeMode(String team, boolean on) {
        getOrCreate(team).revengeMode = on;
    }

    /** Ignores case and surrounding spaces. */
    public static boolean targetNamesContains(Collection<String> names, String name) {
        return find(names, name) != null;
    }

    /** Removes the name (any case) if present, else adds it stripped. */
    public static void toggleTargetName(Set<String> names, String name) {
        String have = find(names, name);
        if (have != null) names.remove(have);
        else names.add(name.strip());
    }

    /** The target the balancer pinned this bot to, or null. */
    public static String getAssignedTarget(String bot) {
        BotTeam t = getTeamForBot(bot);
        // The assignment map ignores case, so the bot name may be given in any case.
        return t == null ? null : t.targetAssignments.get(bot);
    }

    // ── Alliances ────────────────────────────────────────────────────────────

    /** Both teams must exist. Alliances go both ways; returns false when already allied. */
    public static boolean addAlliance(String a, String b) {
        BotTeam ta = get(a), tb = get(b);
        // A team cannot ally with itself or with a missing team.
        if (ta == null || tb == null || ta == tb) return false;
        boolean changed = ta.allies.add(b);
        // The reverse add is evaluated before ||, so both links are always written. Putting
        // changed first would skip it whenever changed is true.
        return tb.allies.add(a) || changed;
    }

    public static boolean removeAlliance(String a, String b) {
        BotTeam ta = get(a), tb = get(b);
        boolean changed = ta != null && ta.allies.remove(b);
        // As in addAlliance, the reverse remove always runs.
        return (tb != null && tb.allies.remove(a)) || changed;
    }

    /** Returns how many alliances the team had. */
    public static int clearAlliances(String team) {
        BotTeam t = get(team);
        if (t == null) return 0;
        // The count is taken before the set is cleared.
        int n = t.allies.size();
        for (String other : t.allies) {
            BotTeam o = get(other);
            if (o != null) o.allies.remove(team);
        }
        t.allies.clear();
        return n;
    }

    private static String find(Collection<String> names, String name) {
        if (name == null) return null;
        String n = name.strip();
        // Null entries are skipped. The query is stripped but stored names are compared as they
        // are.
        for (String s : names) if (s != null && s.equalsIgnoreCase(n)) return s;
        return null;
    }
}
