package tellarix.command;
import com.mojang.brigadier.context.CommandContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.BotSettings;
import tellarix.SettingsPersistence;
import tellarix.TellaRix;
import tellarix.bot.BotManager;
import tellarix.bot.loadout.LootChestOps;
import tellarix.bot.loadout.RandomGearGenerator;
import tellarix.kit.KitCli;
import tellarix.kit.KitManager;
import tellarix.team.TeamCreateCli;
import tellarix.team.TeamManager;
import tellarix.util.BotCommands;

public class TellaRixCommand {

    /* ======================================================================
     *  Mass spawn
     *
     *  Every spawn is queued through queueSpawn, staggered one per server
     *  tick.
     * ====================================================================== */

    private record MassSpawnPivot(double cx, double cy, double cz, double yawRad, String dimensionId) {}

    /**
     * Limits v to the range [0, 1]. NaN fails both comparisons and is returned unchanged.
     */
    private static double clamp01(double v) {
        return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v);
    }

    private static int massSpawn(class_2168 source, int count) {
        return massSpawnWithPivot(source, count, computeMassSpawnPivot(source));
    }

    /** massSpawn around a given position, facing the source's yaw. */
    private static int massSpawnAt(class_2168 source, int count, class_243 pos) {
        // The yaw comes from the source's rotation and the dimension from the source's level, not
        // from pos. The grid can therefore be placed elsewhere while still facing the way the
        // source faces.
        double yawRad = Math.toRadians(source.method_9210().field_1343);
        String dim = source.method_9225().method_27983().method_29177().toString();
        return massSpawnWithPivot(source, count, new MassSpawnPivot(pos.field_1352, pos.field_1351, pos.field_1350, yawRad, dim));
    }

    /** Shared body: queue a centred grid of `count` spawns from a pivot. */
    private static int massSpawnWithPivot(class_2168 source, int count, MassSpawnPivot pivot) {
        // An empty list covers a zero count, names that could not be drawn, queue refusals and an
        // early crash. All of these are reported to the user as a single failure.
        List<String> spawned = spawnGrid(source, count, pivot);
        if (spawned.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn any bots."));
            return 0;
        }
        final int n = spawned.size();
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] Queuing " + n + " bot(s) — staggered, one per server tick."), false);
        return n;
    }

    /**
     * Shared grid spawner for massspawn and team massspawn. Returns the names
     * successfully queued for spawn, in grid order. Never throws — a failure
     * to queue any spawn is skipped, not fatal, so partial grids still return
     * whatever landed.
     */
    private static List<String> spawnGrid(class_2168 source, int count, MassSpawnPivot pivot) {
        List<String> spawned = new ArrayList<>();
        try {
            final double cx = pivot.cx();
            final double cy = pivot.cy();
            final double cz = pivot.cz();
            final double yawRad = pivot.yawRad();
            final String dim = pivot.dimensionId();

            MinecraftServer server = source.method_9211();
            // Columns are ceil(sqrt(count)), so the grid is square or one row short of square; for
            // example, count 10 gives 4 columns and 3 rows, with the last row holding only 2 bots.
            // A count of zero or less runs no iterations and returns an empty list.
            int gridCols = (int) Math.ceil(Math.sqrt(count));
            double spacing = 1.5;
            float faceYaw = (float) Math.toDegrees(yawRad);

            for (int i = 0; i < count; i++) {
                int col = i % gridCols;
                int row = i / gridCols;
                // Offsets are centred on the pivot by subtracting half the column span; with 4
                // columns the offsets are -1.5, -0.5, 0.5 and 1.5 cells, which is -2.25 to 2.25
                // blocks at 1.5 spacing. The z offset uses gridCols as well, so an incomplete last
                // row stays aligned with the columns above it instead of being re-centred.
                double bx = cx + (col - (gridCols - 1) / 2.0) * spacing;
                double bz = cz + (row - (gridCols - 1) / 2.0) * spacing;
                float yaw = faceYaw;

                // Draw random names (up to 200 tries) until one is not blocked
                // and not already used in this grid.
                String name = null;
                for (int attempt = 0; attempt < 200; attempt++) {
                    String candidate = randomBotName();
                    if (BotManager.peekSpawnStaticBlockReason(server, candidate) == null
                            && !spawned.stream().anyMatch(s -> s.equalsIgnoreCase(candidate))) {
                        name = candidate;
                        break;
                    }
                }
                // If 200 draws all collide, this cell is left empty and the loop carries on.
                // Because of this, the returned list can be shorter than count.
                if (name == null) continue;

                // queueSpawn only queues the spawn, so a name is added here before its bot exists
                // in the world. A false return leaves the cell empty and the name free for later
                // cells. Every bot spawns at the pivot's y, with no per-cell ground check.
                if (BotManager.queueSpawn(server, name, bx, cy, bz, yaw, 0f, dim)) {
                    spawned.add(name);
                }
            }
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] massSpawn crashed", t);
        }
        return spawned;
    }

    /* ======================================================================
     *  Spawn ONE bot at a chosen pos, equipped with a kit's loadout.
     * ====================================================================== */

    private static int spawnBotAtWithKit(class_2168 source, String name, class_243 pos, String kitName) {
        try {
            if (!BotSettings.advancedSpawn) {
                source.method_9213(class_2561.method_43470("[TellaRix] Kit spawn is off. Enable it with §e/tellarix settings advancedspawn true§r."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            if (!KitManager.exists(server, kitName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
                return 0;
            }
            String botName = name.strip();
            if (botName.isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Invalid bot name."));
                return 0;
            }
            String blockReason = BotManager.peekSpawnStaticBlockReason(server, botName);
            if (blockReason != null) {
                source.method_9213(class_2561.method_43470("[TellaRix] " + blockReason));
                return 0;
            }
            // Load the kit now; the stacks are parked as the bot's pending kit
            // once the spawn succeeds.
            class_1799[] stacks = KitManager.load(server, kitName);

            String dim = source.method_9225().method_27983().method_29177().toString();
            // Unlike massspawn, this spawns directly rather than through the queue, and it always
            // uses yaw and pitch 0.
            boolean ok = BotManager.spawn(server, botName, pos.field_1352, pos.field_1351, pos.field_1350, 0f, 0f, dim);
            if (!ok) {
                source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn '" + botName + "' (name taken or profile lookup failed)."));
                return 0;
            }
            // The pending kit is keyed by name and is set only after spawn() returns true, so a
            // failed spawn never leaves a kit parked under an unused name.
            if (stacks != null) BotManager.setPendingKit(botName, stacks);

            source.method_9226(() -> class_2561.method_43470(String.format(Locale.ROOT,
                    "[TellaRix] Spawning %s at %.1f %.1f %.1f with kit §e%s§r…",
                    botName, pos.field_1352, pos.field_1351, pos.field_1350, kitName)), false);
            return 1;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] spawnBotAtWithKit crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    /* ======================================================================
     *  Team mass spawn
     *
     *  Spawn N bots in a grid (same grid as massspawn), each equipped with
     *  <kit>, then add them all to <team>.
     * ====================================================================== */

    private static int teamMassSpawn(class_2168 source, String teamName, int amount, String kitName) {
        return teamMassSpawn(source, teamName, amount, kitName, computeMassSpawnPivot(source));
    }

    /** teamMassSpawn around a given position, facing the source's yaw. */
    private static int teamMassSpawnAt(class_2168 source, String teamName, int amount, String kitName, class_243 pos) {
        double yawRad = Math.toRadians(source.method_9210().field_1343);
        String dim = source.method_9225().method_27983().method_29177().toString();
        return teamMassSpawn(source, teamName, amount, kitName, new MassSpawnPivot(pos.field_1352, pos.field_1351, pos.field_1350, yawRad, dim));
    }

    /** Shared body: queue a grid of bots onto a team equipped with a kit. */
    private static int teamMassSpawn(class_2168 source, String teamName, int amount, String kitName, MassSpawnPivot pivot) {
        try {
            if (!BotSettings.advancedSpawn) {
                source.method_9213(class_2561.method_43470("[TellaRix] Team mass-spawn is off. Enable it with §e/tellarix settings advancedspawn true§r."));
                return 0;
            }
            if (!TeamManager.exists(teamName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist.§r Create it first with §e/tellarix teamcreate " + teamName + "§r."));
                return 0;
            }
            MinecraftServer server = source.method_9211();
            if (!KitManager.exists(server, kitName)) {
                source.method_9213(class_2561.method_43470("[TellaRix] Kit '§e" + kitName + "§r' not found. Run §e/tellarix givekit list§r."));
                return 0;
            }
            // Load the kit once; every spawned bot in the grid gets the same
            // stacks.
            class_1799[] stacks = KitManager.load(server, kitName);

            // spawnGrid only queues the spawns, so the team membership and pending kits below are
            // attached to names whose bots may not have joined yet.
            List<String> spawned = spawnGrid(source, amount, pivot);
            if (spawned.isEmpty()) {
                source.method_9213(class_2561.method_43470("[TellaRix] Could not spawn any bots."));
                return 0;
            }
            // Bots are added to the team before the save, so the saved settings already include
            // the new members. The return value is ignored here; it only matters for the "already
            // in" counts in the add commands.
            TeamManager.addBotsToTeam(teamName, spawned);
            // Park the kit for every spawned bot.
            if (stacks != null) for (String n : spawned) BotManager.setPendingKit(n, stacks);
            // Flush the team assignment to disk.
            SettingsPersistence.save(server);

            final int n = spawned.size();
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] Queuing §e" + n + "§r bot(s) onto team §e" + teamName + "§r with kit §e" + kitName + "§r — staggered, one per server tick."),
                    false);
            return n;
        } catch (Throwable t) {
            TellaRix.LOGGER.error("[TellaRix] teamMassSpawn crashed", t);
            source.method_9213(class_2561.method_43470("[TellaRix] Internal error: " + t.getMessage()));
            return 0;
        }
    }

    /* ======================================================================
     *  Team alliances — add/remove, list and clear
     * ====================================================================== */

    private static int teamAlliance(class_2168 source, String teamA, String teamB, boolean add) {
        if (!TeamManager.exists(teamA)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamA + "' does not exist."));
            return 0;
        }
        if (!TeamManager.exists(teamB)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamB + "' does not exist."));
            return 0;
        }
        // The existence checks come first, so a self-alliance with an unknown name is reported as
        // a missing team, not as a self-alliance. The comparison ignores case.
        if (teamA.equalsIgnoreCase(teamB)) {
            source.method_9213(class_2561.method_43470("[TellaRix] A team can't ally itself."));
            return 0;
        }
        boolean changed = add ? TeamManager.addAlliance(teamA, teamB) : TeamManager.removeAlliance(teamA, teamB);
        // A no-op add or remove skips the save and returns 0, so the settings file is written only
        // when something actually changed.
        if (!changed) {
            source.method_9213(class_2561.method_43470("[TellaRix] §7No change — §e" + teamA + "§7 and §e" + teamB + "§7 are already " + (add ? "allied" : "not allied") + "."));
            return 0;
        }
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470(add
                ? "[TellaRix] §aAllied §e" + teamA + "§a and §e" + teamB + "§a — their bots won't attack each other."
                : "[TellaRix] §aBroke the alliance between §e" + teamA + "§a and §e" + teamB + "§a."), false);
        return 1;
    }

    private static int teamAllianceList(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        Set<String> allies = TeamManager.get(teamName).getAllies();
        // The ally names are shown in whatever order the set iterates.
        String out = allies.isEmpty()
                ? "[TellaRix] Team §e" + teamName + "§r has no alliances."
                : "[TellaRix] Team §e" + teamName + "§r is allied with: §a" + String.join("§r, §a", allies);
        source.method_9226(() -> class_2561.method_43470(out), false);
        return 1;
    }

    private static int teamAllianceClear(class_2168 source, String teamName) {
        if (!TeamManager.exists(teamName)) {
            source.method_9213(class_2561.method_43470("[TellaRix] §cTeam '" + teamName + "' does not exist."));
            return 0;
        }
        int n = TeamManager.clearAlliances(teamName);
        // The settings are saved even when n is 0, but the command returns success only if at
        // least one alliance was removed.
        SettingsPersistence.save(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aCleared §e" + n + "§a alliance(s) for team §e" + teamName + "§a."), false);
        return n > 0 ? 1 : 0;
    }

    /* ======================================================================
     *  Killing bots
     * ====================================================================== */

    private static int killOne(class_2168 source, String name) {
        boolean ok = BotManager.kill(source.method_9211(), name);
        if (ok) {
            source.method_9226(() -> class_2561.method_43470("[TellaRix] Killed " + name + "."), false);
        } else {
            source.method_9213(class_2561.method_43470("[TellaRix] No bot named '" + name + "' found."));
        }
        return ok ? 1 : 0;
    }

    private static int killAll(class_2168 source) {
        int n = BotManager.killAll(source.method_9211());
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Killed " + n + " bot(s)."), false);
        return n;
    }

    /* ======================================================================
     *  /tellarix movement — toggle every bot's general movement only
     * ====================================================================== */

    private static int movementFreeze(class_2168 source) {
        // The flag is set before the stop loop runs. stopMoving halts each bot that is already
        // tracked, while the flag itself stays on until unfreeze is used.
        BotSettings.movementFrozen = true;
        MinecraftServer server = source.method_9211();
        for (String name : BotManager.getBotNames()) {
            BotCommands.stopMoving(server, name);
        }
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Bot movement frozen (they still fight). Use /tellarix movement unfreeze to resume."), false);
        return 1;
    }

    private static int movementUnfreeze(class_2168 source) {
        // Unfreezing only clears the flag and does not resume any earlier paths.
        BotSettings.movementFrozen = false;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] Bot movement unfrozen."), false);
        return 1;
    }

    /** Delete-kit GUI for players, kit list otherwise. */
    private static int deletekitRoot(class_2168 source) {
        // A non-null player means the command came from a player who can open the GUI. Consoles
        // and command blocks get the text listing instead.
        if (source.method_44023() != null) return openDeleteKitGui(source);
        return KitCli.listKits(source, source.method_9211());
    }

    /** Team builder GUI for players, text output otherwise. */
    private static int teamcreateRoot(class_2168 source, String teamName) {
        if (source.method_44023() != null) return openTeamBuilderGui(source, teamName, false);
        return TeamCreateCli.show(source, teamName);
    }

    /* ---- adding team members ---- */

    private static int teamMembersAdd(CommandContext<class_2168> ctx, String teamName) {
        class_2168 source = ctx.getSource();
        // A null result means resolution failed and the user has already been given the reason, so
        // this just returns 0.
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;

        MinecraftServer server = source.method_9211();
        // Teams are for AI bots only — real players can't be members.
        List<String> bots = new ArrayList<>();
        for (String n : names) {
            // Only names that resolve to tracked bots are kept, which drops real players matched
            // by selectors such as @a.
            if (BotManager.resolveTrackedBotPlayer(server, n) != null) bots.add(n);
        }
        if (bots.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No spawned bots matched."));
            return 0;
        }
        int added = TeamManager.addBotsToTeam(teamName, bots);
        SettingsPersistence.save(server);
        // m minus a is the number of bots that were already on the team. For example, 5 matched
        // with 3 added reports "(2 already in)".
        final int a = added, m = bots.size();
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aAdded §e" + a + "§a bot(s)§r to team §e" + teamName + "§r"
                + (m > a ? " §7(" + (m - a) + " already in)" : "") + "."), false);
        return 1;
    }

    private static int teamMembersAddAll(class_2168 source, String teamName) {
        List<String> all = new ArrayList<>(BotManager.getBotNames());
        if (all.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots are spawned to add."));
            return 0;
        }
        int added = TeamManager.addBotsToTeam(teamName, all);
        SettingsPersistence.save(source.method_9211()); // always flush to disk
        final int a = added, total = all.size();
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aAdded all §e" + a + "§a/" + total + " bot(s)§r to team §e" + teamName + "§r."), false);
        return 1;
    }

    private static int teamMembersAddNear(class_2168 source, String teamName, double radius) {
        MinecraftServer server = source.method_9211();
        class_243 origin = source.method_9222();
        class_1937 level = source.method_9225();
        // The comparison uses squared distances so no square root is needed. A radius of 10 gives
        // r2 = 100, and the boundary is inclusive.
        double r2 = radius * radius;
        List<String> near = new ArrayList<>();
        for (String name : BotManager.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, name);
            // Bots in another dimension are skipped, because their coordinates cannot be compared
            // with the origin.
            if (bot == null || bot.method_51469() != level) continue;
            if (bot.method_73189().method_1025(origin) <= r2) near.add(name);
        }
        if (near.isEmpty()) {
            source.method_9213(class_2561.method_43470("[TellaRix] No spawned bots within §e" + radius + "§r blocks."));
            return 0;
        }
        int added = TeamManager.addBotsToTeam(teamName, near);
        SettingsPersistence.save(server); // always flush to disk
        final int a = added, m = near.size(); final double rr = radius;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aAdded §e" + a + "§a bot(s)§r within §e" + rr + "§r blocks to team §e" + teamName + "§r"
                + (m > a ? " §7(" + (m - a) + " already in)" : "") + "."), false);
        return 1;
    }

    /* ---- random gear for 1+ targets ---- */

    private static int randomGearTargets(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        MinecraftServer server = source.method_9211();
        int n = 0;
        for (String name : names) {
            class_3222 who = BotManager.resolveTrackedBotPlayer(server, name);
            // The tracked bot is tried first, and a player looked up by name is the fallback. A
            // name that matches neither is skipped without affecting n.
            if (who == null) who = server.method_3760().method_14566(name); // @a / a logged-in player
            if (who != null) { RandomGearGenerator.apply(who); n++; }
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots or players matched."));
            return 0;
        }
        final int c = n;
        source.method_9226(() -> class_2561.method_43470("[TellaRix] §aRolled random gear for §e" + c + "§a target(s)§r."), false);
        return n;
    }

    /// ---- random loot chest ----

    private static int randomChestLootSelf(class_2168 source) {
        // Only player sources can receive the chest; any other entity or a command block gets the
        // usage hint instead.
        if (source.method_9228() instanceof class_3222 player) {
            giveLootChest(player);
            source.method_9226(() -> class_2561.method_43470(
                    "[TellaRix] §aGave you a §dRandom Loot Chest§a — place it and it fills with random loot (a different table each time)."), false);
            return 1;
        }
        source.method_9213(class_2561.method_43470(
                "[TellaRix] From a command block, name a target: §e/tellarix randomchestloot <player/@a>§r."));
        return 0;
    }

    private static int randomChestLootTargets(CommandContext<class_2168> ctx) {
        class_2168 source = ctx.getSource();
        List<String> names = BotTargetArgument.resolveNamesGated(ctx, "targets");
        if (names == null) return 0;
        MinecraftServer server = source.method_9211();
        int n = 0;
        for (String name : names) {
            class_3222 who = BotManager.resolveTrackedBotPlayer(server, name);
            if (who == null) who = server.method_3760().method_14566(name); // @a / a logged-in player
            if (who != null) { giveLootChest(who); n++; }
        }
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No bots or players matched."));
            return 0;
        }
        final int c = n;
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aGave §e" + c + "§a target(s) a §dRandom Loot Chest§a."), false);
        return n;
    }

    /** Turn the chests near the source's position into random-loot chests. */
    private static int lootChestReplace(class_2168 source, int radius) {
        class_3218 level = source.method_9225();
        // The source's exact position is converted to the block position that contains it, and
        // that block is used as the search centre.
        class_2338 centre = class_2338.method_49638(source.method_9222());
        int n = LootChestOps.replaceNearby(level, centre, radius);
        if (n == 0) {
            source.method_9213(class_2561.method_43470("[TellaRix] No chests found within §e" + radius + "§r blocks."));
            return 0;
        }
        source.method_9226(() -> class_2561.method_43470(
                "[TellaRix] §aTurned §e" + n + "§a chest(s) within §e" + radius + "§a blocks into §dRandom Loot Chests§a — each rolled separately."), true);
        return n;
    }

    /** Give a player one Random Loot Chest item. */
    private static void giveLootChest(class_3222 who) {
        who.method_31548().method_7394(RandomGearGenerator.makeLootChestItem());
        // The container update is sent after the insert, so the client's inventory view shows the
        // new chest straight away.
        who.field_7512.method_7623();
    }

}
