package tellarix.command;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.server.MinecraftServer;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.loadout.RandomGearConfig;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.gui.KitListMenu;
import tellarix.gui.PlayerMenuHelper;
import tellarix.gui.TeamBuilderMenu;
import tellarix.gui.TeamDeleteConfirmMenu;
import tellarix.gui.TeamTargetsMenu;
import tellarix.kit.KitManager;
import tellarix.team.TeamManager;
import tellarix.team.TeamTargetsCli;

/**
 * Brigadier handlers for the /tellarix command. A handler returns 0 on failure and a positive count
 * or 1 on success. Failures go through method_9213 and successes through method_9226 with false as
 * the second argument.
 */
public class TellaRixCommand {

    // ── team random-gear ────────────────────────────────────────────────────

    private static int teamRandomGear(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        int n = 0;
        // Bots named on the roster but not resolved as tracked bot players on this server are
        // skipped and not counted. A team whose bots are all missing reports an error, not zero
        // successes.
        for (String name : TeamManager.get(teamName).getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
            if (bot != null) { RandomGearGenerator.apply(bot); n++; }
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No spawned bots on team \u00a7e" + teamName + "\u00a7r."));
            return 0;
        }
        // The lambda needs an effectively final copy because n changes inside the loop above. The
        // message is built only when the lambda is called.
        final int c = n;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] \u00a7aRolled random gear for \u00a7e" + c + "\u00a7a bot(s)\u00a7r on team \u00a7e" + teamName + "\u00a7r."),
                false);
        // Returns how many bots got gear, so execute-store and command blocks see the count. For
        // example, three of five roster bots online gives 3.
        return n;
    }

    // ── shared random-gear config logic (operates on a RandomGearConfig) ─────

    private static int rgcSet(class_2168 source, RandomGearConfig cfg, String scope, String key, boolean v) {
        // Keys are lowercased with Locale.ROOT, so "Armor" and "ARMOR" reach the same setting
        // under any server locale. The error message still echoes the key as the user typed it.
        String k = key.toLowerCase(Locale.ROOT);
        if (!RandomGearConfig.isValidKey(k)) {
            source.method_9213(class_2561.method_43470("[TellaRix] Unknown key '\u00a7e" + key
                    + "\u00a7r'. Try: \u00a7e" + String.join(", ", RandomGearConfig.KEYS) + "\u00a7r, or \u00a7eallowfood <food>\u00a7r."));
            return 0;
        }
        cfg.setAllow(k, v);
        // Saves after every change, so a config change is written out as soon as it is made.
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7a" + k + "\u00a7r (" + scope + ") = "
                + (v ? "\u00a7atrue" : "\u00a7cfalse")), false);
        return 1;
    }

    private static int rgcSetFood(class_2168 source, RandomGearConfig cfg, String scope, String food, boolean v) {
        // The food name is not checked against a known list, so any lowercase string is stored.
        String f = food.toLowerCase(Locale.ROOT);
        cfg.setFood(f, v);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7afood " + f + "\u00a7r (" + scope + ") = "
                + (v ? "\u00a7atrue" : "\u00a7cfalse")), false);
        return 1;
    }

    private static int rgcList(class_2168 source, RandomGearConfig cfg, String scope) {
        // Only entries set to false are listed, and a key missing from either map counts as
        // allowed. If neither map has a false entry, a single "everything allowed" line is
        // printed.
        StringBuilder sb = new StringBuilder("[TellaRix] \u00a7bRandom-gear config \u00a77(" + scope + ")\u00a7r \u2014 anything not listed is allowed:");
        boolean any = false;
        for (Map.Entry<String, Boolean> e : cfg.categories().entrySet()) {
            if (!e.getValue()) { sb.append("\n  \u00a7c").append(e.getKey()).append(" \u00a77= off"); any = true; }
        }
        for (Map.Entry<String, Boolean> e : cfg.foods().entrySet()) {
            if (!e.getValue()) { sb.append("\n  \u00a7cfood ").append(e.getKey()).append(" \u00a77= off"); any = true; }
        }
        if (!any) sb.append("\n  \u00a7a(everything allowed)");
        // The text is fixed before the lambda so the lambda captures a finished string and not the
        // live builder.
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    // ── team random-gear config wrappers ─────────────────────────────────────

    private static RandomGearConfig teamRgc(class_2168 source, String team) {
        // Returns null after reporting the missing team. Callers turn null into 0 without sending
        // a second message.
        if (!TeamManager.exists(team)) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7cTeam '" + team + "' does not exist."));
            return null;
        }
        return TeamManager.get(team).randomGearConfig;
    }

    private static int rgcSetTeam(class_2168 source, String team, String key, boolean v) {
        RandomGearConfig cfg = teamRgc(source, team);
        // The scope label "team <name>" only appears in feedback; it does not select the config.
        return cfg == null ? 0 : rgcSet(source, cfg, "team " + team, key, v);
    }

    private static int rgcSetFoodTeam(class_2168 source, String team, String food, boolean v) {
        RandomGearConfig cfg = teamRgc(source, team);
        return cfg == null ? 0 : rgcSetFood(source, cfg, "team " + team, food, v);
    }

    private static int rgcListTeam(class_2168 source, String team) {
        RandomGearConfig cfg = teamRgc(source, team);
        return cfg == null ? 0 : rgcList(source, cfg, "team " + team);
    }

    // ── target-based team membership ─────────────────────────────────────────

    private static int teamMembersRemove(CommandContext<class_2168> ctx, String teamName) {
        class_2168 source = ctx.getSource();
        // Null means the target resolution was refused and the resolver has already reported why.
        // An empty list still goes through, saves and reports 0 removed.
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        int removed = TeamManager.removeBotsFromTeam(teamName, names);
        SettingsPersistence.save(source.method_9211());
        final int r = removed;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7eRemoved \u00a76" + r
                + "\u00a7e bot(s)\u00a7r from team \u00a7e" + teamName + "\u00a7r."), false);
        // Returns 1 even when no bot was removed, unlike the join and leave handlers, which return
        // counts.
        return 1;
    }

    // ── team-builder GUI ─────────────────────────────────────────────────────

    private static int openTeamBuilderGui(class_2168 source, String teamName, boolean membersOnly) {
        // Throwable is caught so a failure while building the menu is logged and shown to the
        // sender and does not escape the command dispatcher. The same pattern is used in the other
        // GUI and player handlers.
        try {
            class_3222 player = source.method_44023();
            // Console and command-block sources have no player entity, so they get a pointer to
            // the text subcommands.
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] Team-builder GUI requires a player. Use \u00a7e/tellarix teamcreate "
                                + teamName + " list\u00a7r or subcommands like \u00a7eaddbot\u00a7r."));
                return 0;
            }

            // Create the team if it doesn't exist yet.
            TeamManager.getOrCreate(teamName);

            MinecraftServer server = source.method_9211();
            String title = membersOnly ? "Team members: " + teamName : "Build Team: " + teamName;
            // The factory lambda runs when the screen opens. It captures server and teamName, so
            // the menu does not depend on the command source later.
            player.method_17355(new class_747(
                    (id, inv, p) -> new TeamBuilderMenu(id, inv, server, teamName, membersOnly),
                    class_2561.method_43470(title)));
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] Bottom row = online real players (friends / LAN). "
                            + PlayerMenuHelper.formatOnlineHumanSummary(server, teamName)), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openTeamBuilderGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    // ── team targets, deletion, join and leave ───────────────────────────────

    private static int teamtargetsRoot(class_2168 source, String teamName) {
        // Players get the GUI and other sources get the text listing. openTeamTargetsGui repeats
        // the player check because it can also be reached directly.
        if (source.method_44023() != null) return openTeamTargetsGui(source, teamName);
        return TeamTargetsCli.show(source, teamName);
    }

    private static int openTeamTargetsGui(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] Team-targets GUI requires a player. "
                        + "Use \u00a7e/tellarix teamtargets " + teamName + " list\u00a7r or subcommands like \u00a7emode\u00a7r, \u00a7eadd\u00a7r."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r' exists."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747(
                    (id, inv, p) -> new TeamTargetsMenu(id, inv, server, teamName),
                    class_2561.method_43470("Team targets: " + teamName)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openTeamTargetsGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int teamDeleteNow(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r' exists."));
            return 0;
        }
        // Only the team record is dropped. Bot entities stay, as the feedback message says.
        TeamManager.delete(teamName);
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] \u00a7aDeleted team \u00a7e" + teamName + "\u00a7a. (Bots themselves are not removed.)"),
                false);
        return 1;
    }

    private static int openTeamDeleteConfirm(class_2168 source, String teamName) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] From a command block/console use \u00a7e/tellarix teamdelete "
                        + teamName + " confirm\u00a7r."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName + "\u00a7r' exists."));
                return 0;
            }
            player.method_17355(new class_747(
                    (id, inv, p) -> new TeamDeleteConfirmMenu(id, inv, teamName),
                    class_2561.method_43470("Delete Team: " + teamName)));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openTeamDeleteConfirm crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int teamJoin(class_2168 source, String teamName) {
        try {
            // method_9207 throws for sources that are not players, so the catch block below
            // reports that case.
            class_3222 player = source.method_9207();
            // Spectators are rejected before the team check, so a spectator gets this message even
            // when the team name is wrong.
            if (player.method_7325()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Spectators cannot join a team."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName
                        + "\u00a7r'. Ask an admin to run \u00a7e/tellarix teamcreate " + teamName + "\u00a7r first."));
                return 0;
            }
            String name = player.method_5477().getString();
            TeamManager.addPlayerToTeam(teamName, name);
            SettingsPersistence.save(source.method_9211());
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] You joined team \u00a7e" + teamName + "\u00a7r."), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] teamJoin crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int teamJoinTargets(CommandContext<class_2168> ctx, String teamName) {
        class_2168 source = ctx.getSource();
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '\u00a7e" + teamName
                    + "\u00a7r'. Create it with \u00a7e/tellarix teamcreate " + teamName + "\u00a7r first."));
            return 0;
        }
        List<class_3222> matched = BotTargetArgument.resolve(
                source, BotTargetArgument.get(ctx, "targets"));
        if (matched.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No players or bots matched."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        List<String> botNames = new ArrayList<>();
        int players = 0;
        for (class_3222 p : matched) {
            String n = p.method_5477().getString();
            // A name counts as a bot only if it resolves as a tracked bot. Every other match is
            // treated as a player. Spectating players are skipped, but spectating bots are still
            // added.
            if (BotManager.resolveTrackedBotPlayer(server, n) != null) {
                botNames.add(n);
            } else if (!p.method_7325()) {
                TeamManager.addPlayerToTeam(teamName, n);
                players++;
            }
        }
        // Bots are added in one batch, and the count comes from addBotsToTeam instead of
        // botNames.size(). Players are counted one by one as they are added.
        int bots = botNames.isEmpty() ? 0 : TeamManager.addBotsToTeam(teamName, botNames);
        // Saves before the nothing-added check, so the save runs even when nothing changed.
        SettingsPersistence.save(server);
        final int pl = players, bo = bots;
        // Zero means every match was a spectating non-bot player. An empty match list already
        // returned above.
        if (pl + bo == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] Nothing added (spectators skipped)."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7aAdded \u00a7e"
                + (pl + bo) + "\u00a7r to team \u00a7e" + teamName
                + "\u00a7r \u00a77(" + pl + " player(s), " + bo + " bot(s))."), false);
        // Returns players plus bots. For example, 2 players and 3 bots gives 5.
        return pl + bo;
    }

    private static int teamLeaveTargets(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<class_3222> matched = BotTargetArgument.resolve(
                source, BotTargetArgument.get(ctx, "targets"));
        if (matched.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No players or bots matched."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        int removed = 0;
        for (class_3222 p : matched) {
            String n = p.method_5477().getString();
            // Each target is removed from whichever team getTeamForMember returns. Targets on no
            // team are skipped and not counted.
            TeamManager.BotTeam team = TeamManager.getTeamForMember(n);
            if (team == null) continue;
            if (BotManager.resolveTrackedBotPlayer(server, n) != null) {
                // Bots and players are kept in separate roster lists, so the removal call has to
                // match the member kind.
                TeamManager.removeBotsFromTeam(team.getName(), List.of(n));
            } else {
                TeamManager.removePlayerFromTeam(team.getName(), n);
            }
            removed++;
        }
        if (removed == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] None of the matched targets were on a team."));
            return 0;
        }
        // Saves only when something was removed, unlike teamJoinTargets, which always saves.
        SettingsPersistence.save(server);
        final int r = removed;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] \u00a7aRemoved \u00a7e" + r + "\u00a7a from their team(s)."), false);
        return r;
    }

    private static int teamLeave(class_2168 source) {
        try {
            class_3222 player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470(
                        "[TellaRix] From a command block, use \u00a7e/tellarix teamleave <player/@a/@b>\u00a7r to remove specific members."));
                return 0;
            }

            // The roster is keyed by the player's display name string, the same key teamJoin
            // stores.
            String name = player.method_5477().getString();
            TeamManager.BotTeam team = TeamManager.getTeamForMember(name);
            if (team == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] You are not on any team roster."));
                return 0;
            }

            // Always removed as a player, since this path is only reached by a real player running
            // the command for themselves.
            TeamManager.removePlayerFromTeam(team.getName(), name);
            SettingsPersistence.save(source.method_9211());
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] Removed you from team \u00a7e" + team.getName() + "\u00a7r."),
                    false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] teamLeave crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int listBots(class_2168 source) {
        Set<String> names = BotManager.getBotNames();
        if (names.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] No bots active."), false);
        } else {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Active: " + String.join(", ", names)), false);
        }
        // Returns the number of active bots, which is 0 when none are active.
        return names.size();
    }

    private static int showVersion(class_2168 source) {
        // Reads the version from the Fabric mod metadata for the id "tellarix" and falls back to
        // "unknown" if no container has that id.
        String version = FabricLoader.getInstance()
                .getModContainer("tellarix")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse("unknown");
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Version: " + version), false);
        return 1;
    }

    // ── kits ─────────────────────────────────────────────────────────────────

    private static int createKit(class_2168 source, String name) {
        try {
            // The kit is taken from the caller's own inventory, so a player is required.
            var player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("Must be run as a player."));
                return 0;
            }
            // Existing kits are never overwritten. The user has to delete the old kit first.
            if (KitManager.exists(source.method_9211(), name)) {
                source.method_9213(class_2561.method_43470("[TellaRix] A kit named '\u00a7e" + name + "\u00a7c' already exists. Delete it first or choose a different name."));
                return 0;
            }
            KitManager.save(source.method_9211(), player, name);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Saved kit '\u00a7e" + name + "\u00a7r' from your inventory."), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] createKit crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    private static int openDeleteKitGui(class_2168 source) {
        try {
            var player = source.method_44023();
            if (player == null) {
                source.method_9213(class_2561.method_43470("[TellaRix] Delete-kit GUI requires a player. Use \u00a7e/tellarix deletekit <kit>\u00a7r."));
                return 0;
            }
            // The empty check runs before opening the menu, so no one is shown an empty delete
            // list.
            if (KitManager.list(source.method_9211()).isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] No kits saved yet."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            player.method_17355(new class_747(
                    (id, inv, p) -> new KitListMenu(id, inv, server, KitListMenu.Mode.DELETE),
                    class_2561.method_43470("Delete a Kit")));
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] openDeleteKitGui crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Error: " + t.getMessage()));
            return 0;
        }
    }

    // ── attack ────────────────────────────────────────────────────────────────

    private static int startAttack(class_2168 source, String playerName, String botName) {
        // The bot check uses active names only, so a roster-only bot is rejected.
        if (!BotManager.getBotNames().contains(botName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        // Only players that are not bots can be targeted, so one bot cannot be set to attack
        // another through this command.
        var target = BotManager.resolveNonBotPlayerByName(server, playerName);
        if (target == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player named '\u00a7e" + playerName + "\u00a7r'."));
            return 0;
        }
        String resolved = target.method_5477().getString();
        // Attacks on a teammate of the bot are refused. The check uses the resolved display name,
        // not the typed one.
        if (TeamManager.isAlliedWithBot(botName, resolved)) {
            source.method_9213(class_2561.method_43470("[TellaRix] \u00a7e" + resolved + "\u00a7r is on the same team as \u00a7e"
                    + botName + "\u00a7r."));
            return 0;
        }
        // The resolved name is stored, not the raw argument, so the stored target matches the
        // player's actual name.
        BotManager.setAttackTarget(botName, resolved);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7e" + botName
                + "\u00a7r is now attacking \u00a7e" + resolved + "\u00a7r."), false);
        return 1;
    }

    private static int stopAttack(class_2168 source, String botName) {
        if (!BotManager.getBotNames().contains(botName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        BotManager.clearAttackTarget(botName);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] \u00a7e" + botName
                + "\u00a7r stopped attacking."), false);
        return 1;
    }

    // Online players whose command tags don't mark them as bots.
    private static List<String> onlineHumanNames(MinecraftServer server) {
        // Bots are recognised by the "tellarix" command tag. distinct() drops repeated names, and
        // sorted() gives a stable alphabetical order for display.
        return server.method_3760().method_14571().stream()
                .filter(p -> !p.method_5752().contains("tellarix"))
                .map(p -> p.method_5477().getString())
                .distinct()
                .sorted()
                .collect(Collectors.toList());
    }
}
