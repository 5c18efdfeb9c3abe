package tellarix.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.SettingsPersistence;
import tellarix.bot.BotManager;
import tellarix.bot.ai.FollowFormation;
import tellarix.client.BotPovOffscreen;
import tellarix.team.TeamManager;

public class TellaRixCommand {

    // =========================================================
    //  Playstyles and look-at targets
    // =========================================================
    /** Every name a bot's look-at target can resolve to: tracked bots + online humans. */
    private static List<String> lookAtTargetNames(MinecraftServer server) {
        // LinkedHashSet removes names that are both a tracked bot and an online human before the
        // sort.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        names.addAll(BotManager.getBotNames());
        names.addAll(onlineHumanNames(server));
        return names.stream().sorted().collect(Collectors.toList());
    }

    /** Parses a playstyle name (flexible aliases) or throws IllegalArgumentException. */
    private static BotSettings.PlayStyle parsePlayStyle(String raw) {
        // A null input maps to the empty string, which falls through to the error branch. Aliases
        // are matched after trim and lower-case with Locale.ROOT, so the result does not depend on
        // the server's locale. The exception message is shown to the command sender as-is, with
        // colour codes.
        return switch (raw == null ? "" : raw.strip().toLowerCase(Locale.ROOT)) {
            case "default", "normal", "standard", "reset", "none" -> BotSettings.PlayStyle.DEFAULT;
            case "safe", "safety", "careful", "passive"           -> BotSettings.PlayStyle.SAFE;
            case "defensive", "defense", "defence", "guard"       -> BotSettings.PlayStyle.DEFENSIVE;
            case "balanced", "balance", "neutral"                 -> BotSettings.PlayStyle.BALANCED;
            case "aggressive", "aggro", "offensive"               -> BotSettings.PlayStyle.AGGRESSIVE;
            case "adaptive", "adapt", "auto", "match"             -> BotSettings.PlayStyle.ADAPTIVE;
            default -> throw new IllegalArgumentException("Unknown playstyle '§e" + raw + "§r'. "
                    + "Use: §edefault§r, §esafe§r, §edefensive§r, §ebalanced§r, §eaggressive§r, or §eadaptive§r.");
        };
    }

    private static int playStyleSet(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        BotSettings.PlayStyle style;
        try {
            style = parsePlayStyle(StringArgumentType.getString(ctx, "style"));
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return 0;
        }
        // A null result means the helper has already answered the sender and the command should
        // fail silently.
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        int n = 0;
        for (String name : names) {
            // Names that no longer map to a tracked bot are skipped and not counted. Settings are
            // stored under the canonical name so that lookups stay consistent.
            String canonical = BotManager.resolveCanonicalBotName(name);
            if (canonical == null) continue;
            BotSettings.setPlayStyle(canonical, style);
            n++;
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots matched."));
            return 0;
        }
        // Settings are saved once after the loop, and only when at least one bot changed, so that
        // a no-op command writes nothing.
        SettingsPersistence.save(source.method_9211());
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aSet §e" + c + "§a bot(s) to playstyle §e"
                + style.name().toLowerCase(Locale.ROOT) + "§a."), false);
        return n;
    }

    /** Sets the playstyle on EVERY bot currently online. */
    private static int playStyleAll(class_2168 source, String styleRaw) {
        BotSettings.PlayStyle style;
        try {
            style = parsePlayStyle(styleRaw);
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return 0;
        }
        int n = 0;
        // Names come straight from the bot registry, so no canonical resolution is needed. An
        // empty registry ends the command before anything is saved.
        for (String name : BotManager.getBotNames()) {
            BotSettings.setPlayStyle(name, style);
            n++;
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots are online."));
            return 0;
        }
        SettingsPersistence.save(source.method_9211());
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aSet ALL §e" + c
                + "§a bot(s) to playstyle §e" + style.name().toLowerCase(Locale.ROOT) + "§a."), false);
        return n;
    }

    /** Sets the playstyle on every bot of one team. */
    private static int teamPlayStyle(class_2168 source, String teamName, String styleRaw) {
        // Checks for the team before parsing the style, so a missing team is reported even when
        // the style is also invalid.
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        BotSettings.PlayStyle style;
        try {
            style = parsePlayStyle(styleRaw);
        } catch (IllegalArgumentException e) {
            source.method_9213(class_2561.method_43470("[TellaRix] " + e.getMessage()));
            return 0;
        }
        int n = 0;
        // The team's stored names are used as they are, including bots that are currently offline.
        for (String name : TeamManager.get(teamName).getBotNames()) {
            BotSettings.setPlayStyle(name, style);
            n++;
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team §e" + teamName + "§r has no bots."));
            return 0;
        }
        SettingsPersistence.save(source.method_9211());
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aTeam §e" + teamName + "§a (§e" + c
                + "§a bot(s)) set to playstyle §e" + style.name().toLowerCase(Locale.ROOT) + "§a."), false);
        return n;
    }

    private static int playStyleList(class_2168 source) {
        // A bot with no entry plays the default style, so an empty map means every bot is on
        // default.
        if (BotSettings.playStyles.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] No playstyles set — every bot plays §edefault§r."), false);
            return 1;
        }
        StringBuilder sb = new StringBuilder("[TellaRix] §bPlaystyles§r (unlisted bots = default):");
        BotSettings.playStyles.entrySet().stream()
                .sorted(Map.Entry.comparingByKey(String.CASE_INSENSITIVE_ORDER))
                .forEach(e -> sb.append("\n  §e").append(e.getKey()).append("§r = §f")
                        .append(e.getValue().name().toLowerCase(Locale.ROOT)));
        String out = sb.toString();
        source.method_9226(() -> class_2561.method_43470(out), false);
        // The return value is the number of explicit entries. An empty map returns 1, not 0,
        // because listing succeeds either way.
        return BotSettings.playStyles.size();
    }

    // =========================================================
    //  Look-at  — bot stares at a player or other bot
    // =========================================================
    private static int startLookAt(class_2168 source, String botName, String targetName) {
        String resolvedBot = BotManager.resolveCanonicalBotName(botName);
        if (resolvedBot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        String tn = (targetName == null) ? "" : targetName.strip().toLowerCase(Locale.ROOT);
        // Stop keywords are matched after strip and lower-case, so " OFF " also clears the target.
        // They take priority over any player with the same name.
        if (tn.equals("stop") || tn.equals("clear") || tn.equals("none") || tn.equals("off")) {
            BotManager.clearLookAtTarget(resolvedBot);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot
                    + "§r stopped staring — back to normal AI."), false);
            return 1;
        }
        MinecraftServer server = source.method_9211();
        class_3222 target = BotManager.resolvePlayerOrBotByName(server, targetName);
        // A resolved player that is not alive is rejected the same way as a missing one.
        if (target == null || !target.method_5805()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player or bot named '§e" + targetName + "§r'."));
            return 0;
        }
        // The entity's own name is stored rather than the typed text, so later lookups use the
        // canonical spelling.
        String resolvedTarget = target.method_5477().getString();
        // The comparison ignores case because resolution ignores case, and a bot may otherwise end
        // up targeting itself.
        if (resolvedBot.equalsIgnoreCase(resolvedTarget)) {
            source.method_9213(class_2561.method_43470("[TellaRix] A bot cannot look at itself."));
            return 0;
        }
        BotManager.setLookAtTarget(resolvedBot, resolvedTarget);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot
                + "§r is now looking at §e" + resolvedTarget + "§r."), false);
        return 1;
    }

    // =========================================================
    //  Team tp / team look-at  — group actions for a whole team
    // =========================================================

    /**
     * Teleports every online bot of {@code teamName} into a golden-angle spiral cluster
     * around {@code pos}.
     */
    private static int teamTp(class_2168 source, String teamName, class_243 pos) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '" + teamName + "'."));
            return 0;
        }
        List<String> names = new ArrayList<>(team.getBotNames());
        if (names.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team '§e" + teamName + "§r' has no bots."));
            return 0;
        }
        // Golden angle in radians (about 137.5°). Stepping each bot by this angle while the radius
        // grows with sqrt(count) spreads the bots evenly over a disc without overlap: bot 0 lands
        // on pos, bot 1 at radius 0.9, bot 4 at radius 1.8.
        final double GOLDEN_ANGLE = 2.399963229728653;
        final double SPACING = 0.9;
        MinecraftServer server = source.method_9211();
        int placed = 0;
        for (int i = 0; i < names.size(); i++) {
            // Looks the bot up by exact player name through the server's player list.
            class_3222 bot = server.method_3760().method_14566(names.get(i));
            // Team members that are not online as players are skipped and do not count toward the
            // result.
            if (bot == null) continue;
            // Uses the count of bots already placed, not the loop index, so offline bots leave no
            // gaps in the spiral and the first online bot always lands exactly on pos.
            double radius = SPACING * Math.sqrt(placed);
            double angle = placed * GOLDEN_ANGLE;
            double bx = pos.field_1352 + radius * Math.cos(angle);
            double bz = pos.field_1350 + radius * Math.sin(angle);
            // Every bot keeps the target Y. Only X and Z are spread, so the cluster is flat at the
            // given height.
            bot.method_5859(bx, pos.field_1351, bz);
            placed++;
        }
        // A team whose members are all offline is reported as an error even though the team itself
        // has bots.
        if (placed == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team '§e" + teamName + "§r' has no bots currently in the world."));
            return 0;
        }
        final int count = placed;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aTeleported §e" + count + "§a bot(s) of team §e"
                + teamName + "§a to §e" + (int) pos.field_1352 + " " + (int) pos.field_1351 + " " + (int) pos.field_1350 + "§a."), true);
        return 1;
    }

    /** Points every online bot of {@code teamName} at a single target (player/bot). */
    private static int teamLookAt(class_2168 source, String teamName, String targetName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '" + teamName + "'."));
            return 0;
        }
        if (team.getBotNames().isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team '§e" + teamName + "§r' has no bots."));
            return 0;
        }
        String tn = (targetName == null) ? "" : targetName.strip().toLowerCase(Locale.ROOT);
        // These keywords clear the stare on every team member, whether or not that bot is online.
        // Because the check comes first, a player actually named "stop", "clear", "none" or "off"
        // can never be targeted.
        if (tn.equals("stop") || tn.equals("clear") || tn.equals("none") || tn.equals("off")) {
            for (String botName : team.getBotNames()) BotManager.clearLookAtTarget(botName);
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Team §e" + teamName
                    + "§r stopped staring — back to normal AI."), false);
            return 1;
        }
        MinecraftServer server = source.method_9211();
        class_3222 target = BotManager.resolvePlayerOrBotByName(server, targetName);
        if (target == null || !target.method_5805()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player or bot named '§e" + targetName + "§r'."));
            return 0;
        }
        String resolvedTarget = target.method_5477().getString();
        int assigned = 0;
        for (String botName : team.getBotNames()) {
            // The comparison ignores case to match how the single-bot command rejects
            // self-targeting.
            if (botName.equalsIgnoreCase(resolvedTarget)) continue; // a bot can't stare at itself
            // A bot whose name no longer resolves is treated as offline and gets no look-at
            // target, so it is not counted.
            if (BotManager.resolveCanonicalBotName(botName) == null) continue; // offline
            BotManager.setLookAtTarget(botName, resolvedTarget);
            assigned++;
        }
        // Returns 0 when every member was either the target itself or offline, for example a
        // one-bot team told to look at its own bot.
        if (assigned == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online bots on team '§e" + teamName + "§r' could look at that target."));
            return 0;
        }
        final int finalAssigned = assigned;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + finalAssigned + "§r bot(s) on team §e"
                + teamName + "§r are now looking at §e" + resolvedTarget + "§r."), false);
        return 1;
    }

    // =========================================================
    //  Follow  — single bot escorts a player
    // =========================================================
    private static int startFollow(class_2168 source, String botName, String playerName) {
        String resolvedBot = BotManager.resolveCanonicalBotName(botName);
        if (resolvedBot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        // A bot that is on a team is refused a personal follow target here. Team follows go
        // through teamFollowStart instead.
        if (TeamManager.getTeamForBot(resolvedBot) != null) {
            source.method_9213(class_2561.method_43470("[TellaRix] §e" + resolvedBot + "§r is on a team. Remove it from the team first, or use a bot with no team."));
            return 0;
        }
        MinecraftServer server = source.method_9211();
        // Only human players can be followed through this command. Bots and teams are resolved
        // only by the team variant.
        class_3222 target = BotManager.resolveNonBotPlayerByName(server, playerName);
        if (target == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player named '§e" + playerName + "§r'."));
            return 0;
        }
        String resolvedPlayer = target.method_5477().getString();
        BotManager.setFollowTarget(resolvedBot, resolvedPlayer);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot + "§r is now following §e"
                + resolvedPlayer + "§r."), false);
        return 1;
    }

    private static int stopFollow(class_2168 source, String botName) {
        String resolvedBot = BotManager.resolveCanonicalBotName(botName);
        if (resolvedBot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + botName + "'."));
            return 0;
        }
        BotManager.clearFollowTarget(resolvedBot);
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + resolvedBot + "§r stopped following."), false);
        return 1;
    }

    /** Resolves a team by name: exact match first, then case-insensitive. */
    private static TeamManager.BotTeam resolveTeamByName(String name) {
        // Tries an exact lookup first so that a case-sensitive match wins when two team names
        // differ only by case. After that, the first case-insensitive hit in teamNames() order is
        // returned.
        if (name == null) return null;
        TeamManager.BotTeam t = TeamManager.get(name);
        if (t != null) return t;
        for (String tn : TeamManager.teamNames()) {
            if (tn.equalsIgnoreCase(name)) return TeamManager.get(tn);
        }
        return null;
    }

    /**
     * Every name a follow target can resolve to: online humans, tracked bots, and team names.
     */
    private static List<String> teamFollowTargetNames(MinecraftServer server) {
        // Duplicates across humans, bots and team names collapse to one entry, so a bot and a team
        // sharing a name appear only once.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        names.addAll(onlineHumanNames(server));
        names.addAll(BotManager.getBotNames());
        names.addAll(TeamManager.teamNames());
        return names.stream().sorted().collect(Collectors.toList());
    }

    /**
     * Makes every bot of {@code teamName} follow a human, bot or team, optionally in a
     * formation. With {@code elytra}, the first {@code flyCount} bots (all when
     * {@code flyCount <= 0}) fly and the rest follow on the ground.
     */
    private static int teamFollowStart(class_2168 source, String teamName,
                                       String targetName, String formationName, int rowWidth, boolean elytra, int flyCount) {
        MinecraftServer server = source.method_9211();
        // The formation is parsed before the team check. Its fallback for an unknown name is
        // decided by FollowFormation.
        FollowFormation.Type formation = FollowFormation.fromString(formationName);
        TeamManager.BotTeam team = resolveTeamByName(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }

        // Resolve the target: human > bot > team.
        class_3222 human = BotManager.resolveNonBotPlayerByName(server, targetName);
        String botMatch = BotManager.resolveCanonicalBotName(targetName);
        TeamManager.BotTeam targetTeam = resolveTeamByName(targetName);
        String resolvedTarget;
        if (human != null) {
            resolvedTarget = human.method_5477().getString();
        } else if (botMatch != null) {
            resolvedTarget = botMatch;
        } else if (targetTeam != null) {
            resolvedTarget = targetTeam.getName();
        } else {
            source.method_9213(class_2561.method_43470("[TellaRix] No online player, bot, or team named '§e" + targetName + "§r'."));
            return 0;
        }
        // The empty-team check comes only after target resolution, so an unknown target is
        // reported first even for an empty team.
        if (team.getBotNames().isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Team §e" + team.getName() + "§r has no bots to follow with."));
            return 0;
        }
        // Stable, sorted order so the first `flyCount` guards fly and the rest stay grounded.
        List<String> botList = new ArrayList<>(team.getBotNames());
        // Sorting case-insensitively makes the choice of which bots fly repeatable across calls,
        // because team order alone may not be stable.
        botList.sort(String.CASE_INSENSITIVE_ORDER);
        int n = 0, flown = 0;
        for (int i = 0; i < botList.size(); i++) {
            // elytra=false → everyone grounded. elytra=true & flyCount omitted/0 → all fly;
            // otherwise only the first flyCount guards fly, the rest escort on the ground.
            boolean fly = elytra && (flyCount <= 0 || i < flyCount);
            BotManager.setFollowTarget(botList.get(i), resolvedTarget, formation, rowWidth, fly);
            if (fly) flown++;
            n++;
        }
        final String ft = resolvedTarget;
        final int count = n, air = flown, ground = n - flown;
        boolean gridLike = formation == FollowFormation.Type.GRID || formation == FollowFormation.Type.ROWS;
        // The per-row suffix appears only for grid-like formations with a positive rowWidth. The
        // flying/ground split appears only when elytra was requested.
        String formLabel = (formation == FollowFormation.Type.NONE ? "" :
                " in §e" + formation.name().toLowerCase() + "§r formation"
                        + (gridLike && rowWidth > 0 ? " (§e" + rowWidth + "§r per row)" : ""))
                + (elytra ? " §b(" + air + " flying / " + ground + " on ground)§r" : "");
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + count + "§r bot(s) on team §e" + team.getName()
                + "§r are now escorting §e" + ft + "§r" + formLabel + "."), false);
        return 1;
    }

    private static int teamFollowStop(class_2168 source, String teamName) {
        TeamManager.BotTeam team = resolveTeamByName(teamName);
        if (team == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No team named '§e" + teamName + "§r'."));
            return 0;
        }
        int n = 0;
        // Followers are cleared for every listed member, online or not. An empty team still
        // succeeds, with a count of 0.
        for (String botName : team.getBotNames()) {
            BotManager.clearFollowTarget(botName);
            n++;
        }
        final int count = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §e" + count + "§r bot(s) on team §e" + team.getName()
                + "§r stopped following."), false);
        return 1;
    }

    // =========================================================
    //  POV recording — record a tracked bot's first-person view (background)
    // =========================================================

    /** Active POV recording sessions: key = resolved bot name. */
    private static final Map<String, PovSession> povSessions = new ConcurrentHashMap<>();

    private record PovSession(String bot, long startMillis) {}

    /** Starts a silent first-person video of {@code botName} in the background. */
    private static int recordPovStart(class_2168 source, String botName) {
        MinecraftServer server = source.method_9211();
        class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
        if (bot == null) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '§e" + botName + "§r'."));
            return 0;
        }
        String resolved = bot.method_5477().getString();
        // The bot is resolved before the environment check, so an unknown name is reported first
        // even on a dedicated server.
        if (FabricLoader.getInstance().getEnvironmentType() != EnvType.CLIENT) {
            source.method_9213(class_2561.method_43470("[TellaRix] POV recording only works on the integrated/host client (no renderer on a dedicated server)."));
            return 0;
        }
        BotPovOffscreen.startRecording(resolved);
        // Starting again for the same bot replaces its session entry and resets the start time.
        povSessions.put(resolved, new PovSession(resolved, System.currentTimeMillis()));
        TeamManager.BotTeam povTeam = TeamManager.getTeamForBot(resolved);
        String label = resolved + (povTeam != null ? " §7(team " + povTeam.getName() + ")" : "");
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §c● REC §aPOV of §e" + label
                + "§r in the background → silent .mp4 in §evexbot-pov/§r. "
                + "§e/tellarix recordpovstop§r to finish. §7(bot must be in your render distance)"), false);
        return 1;
    }

}
