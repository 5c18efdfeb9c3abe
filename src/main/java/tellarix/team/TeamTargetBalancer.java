/*
 * Splits a team's live bots across its online player targets, through tick on a schedule or
 * through rebalance and rebalanceAll on demand. A rebalance first clears every pin. For SPECIFIC
 * teams with at least two online targets it then scores each live bot with BotCombatScoring and
 * sorts them strongest first. It deals the bots greedily into per-target buckets whose sizes
 * differ by at most one, tracking each bucket's summed power. Public entry points are synchronized
 * on the class, which guards the shared tick counter.
 */
package tellarix.team;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import tellarix.bot.BotManager;

/**
 * Distributes multiple player targets evenly across team bots, balancing the bots' combat power per target.
 */
public final class TeamTargetBalancer {

    /**
     * Counts calls to tick since the last check and is reset on reaching 20, so the check runs on
     * every 20th call.
     */
    private static int tickCounter;

    private TeamTargetBalancer() {
    }

    /**
     * Runs rebalance for every team whatever its mode, so teams not in SPECIFIC mode just lose
     * their pins.
     */
    public static synchronized void rebalanceAll(MinecraftServer server) {
        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            rebalance(server, team.getName());
        }
    }

    public static synchronized void tick(MinecraftServer server) {
        if (++tickCounter < 20) {
            return;
        }
        tickCounter = 0;

        for (TeamManager.BotTeam team : TeamManager.allTeams()) {
            // Teams outside SPECIFIC mode or with under two target names are skipped here, so any
            // pins they hold stay until rebalance is called for them.
            if (team.getMode() != TeamManager.TargetMode.SPECIFIC || team.getTargetNames().size() < 2) {
                continue;
            }
            if (needsRebalance(server, team)) {
                rebalance(server, team.getName());
            }
        }
    }

    public static synchronized void rebalance(MinecraftServer server, String teamName) {
        TeamManager.BotTeam team = TeamManager.get(teamName);
        if (team == null) {
            return;
        }
        // Pins are cleared before any check, so each early return below leaves the team with no
        // assignments rather than stale ones.
        team.clearTargetAssignments();

        if (team.getMode() != TeamManager.TargetMode.SPECIFIC || team.getTargetNames().size() < 2) {
            return;
        }

        List<String> targets = resolveOnlineTargets(server, team.getTargetNames());
        if (targets.size() < 2) {
            return;
        }

        List<ScoredBot> bots = new ArrayList<>();
        for (String botName : team.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
            // Bots that cannot be resolved or fail either player check get no pin; needsRebalance
            // skips them the same way.
            if (bot == null || !bot.method_5805() || bot.method_7325()) {
                continue;
            }
            bots.add(new ScoredBot(botName, BotCombatScoring.score(bot)));
        }
        if (bots.isEmpty()) {
            return;
        }

        // Strongest bots first, so they get spread across targets before weaker ones fill in.
        bots.sort((a, b) -> Double.compare(b.power, a.power));
        int n = targets.size();
        // Bucket i is indexed like targets, which resolveOnlineTargets sorts, so an index names
        // the same player in needsRebalance.
        int[] bucketCap = bucketCaps(bots.size(), n);
        double[] bucketPower = new double[n];
        int[] bucketCount = new int[n];

        for (ScoredBot sb : bots) {
            // Example with powers 10, 8, 5, 3, 2 and caps 3, 2: 10 goes to bucket 0 on the tie, 8
            // to empty bucket 1, 5 to bucket 1 since 8 < 10, then bucket 1 is full so 3 and 2 go
            // to bucket 0, ending at power 15 vs 13.
            int bucket = pickBucket(bucketPower, bucketCount, bucketCap, n);
            team.setTargetAssignment(sb.name, targets.get(bucket));
            bucketPower[bucket] += sb.power;
            bucketCount[bucket]++;
        }
    }

    /**
     * The first totalBots % targetCount buckets get one extra, e.g. 5 bots over 2 targets gives
     * caps 3, 2, and 1 bot over 3 targets gives 1, 0, 0.
     */
    private static int[] bucketCaps(int totalBots, int targetCount) {
        int[] caps = new int[targetCount];
        int base = totalBots / targetCount;
        int rem = totalBots % targetCount;
        for (int i = 0; i < targetCount; i++) {
            caps[i] = base + (i < rem ? 1 : 0);
        }
        return caps;
    }

    /**
     * A bucket with room beats a full one, then fewer bots wins, then lower summed power; power
     * only wins when lower by more than 1e-6, so near-equal ties keep the lower index.
     */
    private static int pickBucket(double[] bucketPower, int[] bucketCount, int[] bucketCap, int n) {
        int best = 0;
        for (int i = 1; i < n; i++) {
            boolean iHasRoom = bucketCount[i] < bucketCap[i];
            boolean bestHasRoom = bucketCount[best] < bucketCap[best];
            if (iHasRoom && !bestHasRoom) {
                best = i;
            } else if (!iHasRoom && bestHasRoom) {
                // keep best
            } else if (!iHasRoom && !bestHasRoom) {
                if (bucketCount[i] < bucketCount[best]) {
                    best = i;
                } else if (bucketCount[i] == bucketCount[best]
                        && bucketPower[i] < bucketPower[best] - 1.0e-6) {
                    best = i;
                }
            } else if (bucketCount[i] < bucketCount[best]) {
                best = i;
            } else if (bucketCount[i] == bucketCount[best]
                    && bucketPower[i] < bucketPower[best] - 1.0e-6) {
                best = i;
            }
        }
        return best;
    }

    /**
     * With fewer than two targets online, returns true while any pin is left. Else returns true
     * when any live bot has no assignment or is pinned to a target that is not
     * currently online. Otherwise it is true only when per-target counts differ by more than one,
     * so counts of 2, 1 cause no churn.
     */
    private static boolean needsRebalance(MinecraftServer server, TeamManager.BotTeam team) {
        // Same sorted list as rebalance, so idx matches the bucket order used there.
        List<String> targets = resolveOnlineTargets(server, team.getTargetNames());
        if (targets.size() < 2) {
            return team.getBotNames().stream().anyMatch(b -> TeamManager.getAssignedTarget(b) != null);
        }

        int[] counts = new int[targets.size()];
        int assigned = 0;
        for (String botName : team.getBotNames()) {
            class_3222 bot = BotManager.resolveTrackedBotPlayer(server, botName);
            if (bot == null || !bot.method_5805() || bot.method_7325()) {
                continue;
            }
            String pinned = TeamManager.getAssignedTarget(botName);
            if (pinned == null) {
                return true;
            }
            int idx = indexOfTarget(targets, pinned);
            if (idx < 0) {
                return true;
            }
            counts[idx]++;
            assigned++;
        }

        if (assigned == 0) {
            return false;
        }
        int min = counts[0];
        int max = counts[0];
        for (int c : counts) {
            min = Math.min(min, c);
            max = Math.max(max, c);
        }
        // Only bot counts are compared; power drift between targets never triggers a rebalance.
        return (max - min) > 1;
    }

    private static int indexOfTarget(List<String> targets, String pinned) {
        for (int i = 0; i < targets.size(); i++) {
            // Case-insensitive because a pin may differ in case from the name read back from the
            // online player.
            if (targets.get(i).equalsIgnoreCase(pinned)) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> resolveOnlineTargets(MinecraftServer server, Set<String> wanted) {
        List<String> out = new ArrayList<>();
        for (String name : wanted) {
            // Falls back to resolveOtherPlayerByName with a null second argument when the non-bot
            // lookup finds nothing.
            class_3222 human = BotManager.resolveNonBotPlayerByName(server, name);
            if (human == null) {
                human = BotManager.resolveOtherPlayerByName(server, null, name);
            }
            if (human == null || !human.method_5805() || human.method_7325()) {
                continue;
            }
            // The resolved player's own name is kept rather than the wanted spelling, and two
            // wanted entries resolving to one player add it once.
            String live = human.method_5477().getString();
            if (!out.contains(live)) {
                out.add(live);
            }
        }
        // Sorting gives a stable order between calls, which bucket indexes and extra-cap placement
        // rely on; the order is case-sensitive.
        out.sort(Comparator.naturalOrder());
        return out;
    }

    private record ScoredBot(String name, double power) {
    }
}
