package tellarix.bot.ai;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.class_1294;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5134;

import tellarix.fakeplayer.bot.pathing.MoveResult;
import tellarix.fakeplayer.bot.pathing.MovementHelper;
import tellarix.fakeplayer.bot.pathing.Moves;
import tellarix.fakeplayer.bot.pathing.PathFinder;
import tellarix.fakeplayer.bot.pathing.PathSettings;

/**
 * Stateful movement planner that hands out one point to move towards per tick.
 *
 * In order of preference:
 * - a straight walkable lane to the goal, re-checked every few ticks, returns
 *   the goal itself;
 * - a cached A* path (PathFinder), searched on a cooldown for goals within
 *   {@link #ASTAR_MAX_DIST}, is followed waypoint by waypoint while the goal
 *   stays put, the bot stays near it and it keeps getting closer;
 * - otherwise a committed window of up to {@link #WINDOW_LEN} cells built by a
 *   short beam search. The window slides (reached front cells are pruned and
 *   fresh cells appended) and is rebuilt only when the goal moved, the bot
 *   drifted from the anchor, or the front cell stopped getting closer for
 *   {@link #NO_PROGRESS_REPLAN} ticks. Candidates are scored for closing the
 *   distance to the goal and penalised for cost, turning, climbing, adjacent
 *   walls and hard blocks.
 */
public final class LocalPlanner {
    private static final int WINDOW_LEN = 8;
    private static final int BEAM_WIDTH = 3;

    // How far the goal must move (or the anchor drift) before the committed
    // beam is rebuilt.
    private static final double REPLAN_GOAL_MOVE = 2.0;
    private static final double REPLAN_DISPLACE = 3.0;

    // Consecutive ticks with no front-block distance closed before the chain is
    // rebuilt.
    private static final int NO_PROGRESS_REPLAN = 12;

    // A chain/front block counts done when the bot is within this horizontally,
    // and inside this vertically.
    private static final double REACH_HORIZ = 0.6;
    private static final double REACH_VERT = 1.25;

    // Score weights: progress closes distance; everything else discounts.
    private static final double W_PROGRESS = 3.0;  // paid on closing the gap to the goal
    private static final double W_MOVE = 1.0;      // per unit of move cost
    private static final double W_TURN = 0.8;      // heading change vs previous step
    private static final double W_VERT = 0.6;      // per block of vertical travel
    private static final double W_WALLS = 0.25;    // per adjacent side blocked at feet or head
    private static final double W_DIFFICULTY = 1.2; // per extra unit of worst-block difficulty

    private final class_3222 bot;
    private final PathSettings settings = new PathSettings();
    private final MoveResult scratch = new MoveResult();
    private final Moves[] moves = Moves.values();

    /**
     * The committed beam cells are held here, nearest first. The front cell is the target handed
     * out.
     */
    private final ArrayDeque<class_2338> window = new ArrayDeque<>();
    private class_243 lastGoal = null;
    private class_2338 planAnchor = null;
    private int noProgressTicks = 0;
    /**
     * Double.MAX_VALUE makes the first distance measured after a reset count as progress.
     */
    private double lastFrontDist = Double.MAX_VALUE;

    private static final int ASTAR_BUDGET = 1500;
    // Minimum ticks between A* attempts (found or not), plus a small
    // per-entity offset.
    private static final int ASTAR_MIN_INTERVAL = 8;
    // A* only runs for goals within this distance.
    private static final double ASTAR_MAX_DIST = 40.0;
    // Goal movement that makes the cached A* path stale.
    private static final double ASTAR_GOAL_MOVE = 3.0;
    // Horizontal reach for counting a cached A* waypoint as passed.
    private static final double REACH_H_PATH = 0.9;
    private final PathSettings aStarSettings = new PathSettings();
    private List<class_2338> path = new ArrayList<>();
    private int pathIndex = 0;
    private class_243 pathGoal = null;
    private int aStarCooldown = 0;
    private int directCooldown = 0;
    private boolean directOk = false;

    public LocalPlanner(class_3222 bot) {
        this.bot = bot;
        // Cobwebs are priced by the scoring instead of being avoided outright.
        settings.removeAvoidedBlock(class_2246.field_10343);
    }

    /** The point to move towards this tick - the goal itself on a clear lane,
     *  the current A* waypoint, or the front of the window - or null if
     *  nothing could be planned. */
    public class_243 tick(class_243 goal, boolean combat) {
        class_1937 level = bot.method_51469();
        class_2338 botCell = bot.method_24515();
        // Both cooldowns count down every tick, even on ticks where the branch that uses them is
        // not reached.
        if (aStarCooldown > 0) aStarCooldown--;
        if (directCooldown > 0) directCooldown--;
        double distToGoal = bot.method_73189().method_1022(goal);
        // A walkable lane straight at the goal overrides both the A* path and
        // the beam; the scan re-runs every 3 ticks.
        if (directCooldown == 0) {
            directOk = directLaneClear(level, botCell, goal, distToGoal);
            directCooldown = 3;
        }
        // A clear lane drops any cached A* path, so the next use of A* needs a fresh search.
        if (directOk) {
            path.clear();
            return goal;
        }

        // Ride the current A* chain when it is still about this goal and the
        // bot still sits on it; otherwise fall through to the beam.
        if (!path.isEmpty()) {
            advancePath();
            // Goal movement is compared as a squared distance, against 3 * 3 = 9.
            boolean stale = pathIndex >= path.size()
                    || (pathGoal != null && goal.method_1025(pathGoal) > ASTAR_GOAL_MOVE * ASTAR_GOAL_MOVE)
                    || offPath()
                    || noProgressTicks > NO_PROGRESS_REPLAN;
            if (!stale) {
                class_2338 wp = path.get(pathIndex);
                trackProgress(wp);
                return new class_243(wp.method_10263() + 0.5, wp.method_10264(), wp.method_10260() + 0.5);
            }
            path.clear();
        }

        // A* is skipped when the goal is within 4.5 blocks and left to the beam. The cooldown is
        // reset even when the search finds nothing.
        if (aStarCooldown == 0 && distToGoal > 4.5 && distToGoal <= ASTAR_MAX_DIST) {
            // bot.method_5628() & 3 adds 0-3 ticks, so searches from several bots are spread over
            // 8-11 ticks.
            aStarCooldown = ASTAR_MIN_INTERVAL + (bot.method_5628() & 3);
            var found = PathFinder.findPath(level, botCell, goal, aStarSettings, bot, ASTAR_BUDGET);
            if (found != null && !found.isEmpty()) {
                path = found;
                pathIndex = 0;
                pathGoal = goal;
                noProgressTicks = 0;
                lastFrontDist = Double.MAX_VALUE;
                advancePath(); // skip cells already under the feet
                // The whole path can already lie under the bot. In that case the path is dropped
                // and the beam takes over.
                if (pathIndex < path.size()) {
                    class_2338 wp = path.get(pathIndex);
                    trackProgress(wp);
                    return new class_243(wp.method_10263() + 0.5, wp.method_10264(), wp.method_10260() + 0.5);
                }
                path.clear();
            }
        }

        // Maintain the committed beam - rebuild only when its premise broke.
        boolean replan = window.isEmpty()
                || lastGoal == null
                || goal.method_1025(lastGoal) > REPLAN_GOAL_MOVE * REPLAN_GOAL_MOVE
                || (planAnchor != null && bot.method_73189().method_1025(class_243.method_24953(planAnchor))
                        > REPLAN_DISPLACE * REPLAN_DISPLACE)
                || noProgressTicks > NO_PROGRESS_REPLAN;
        // Rebuilding resets the anchor and the progress counters. Sliding keeps the anchor unless
        // there is none yet.
        if (replan) rebuild(level, botCell, goal);
        else slide(level, botCell, goal);
        lastGoal = goal;

        // Null means the beam found no legal move from the bot's cell.
        if (window.isEmpty()) return null; // fully boxed in: nothing planned

        class_2338 front = window.peekFirst();
        double frontDist = bot.method_73189().method_1022(class_243.method_24953(front));
        // Progress must close at least 0.02 blocks per tick. Smaller changes count as stalling and
        // feed NO_PROGRESS_REPLAN.
        if (frontDist < lastFrontDist - 0.02) {
            lastFrontDist = frontDist;
            noProgressTicks = 0;
        } else {
            noProgressTicks++;
        }
        // The target is aimed at the block centre horizontally and the block's floor vertically.
        return new class_243(front.method_10263() + 0.5, front.method_10264(), front.method_10260() + 0.5);
    }

    /** Skip cached-path cells the bot is already over. */
    private void advancePath() {
        while (pathIndex < path.size()) {
            class_2338 wp = path.get(pathIndex);
            // A waypoint is passed when it is within 0.9 horizontally and 1.25 vertically. This is
            // looser than the beam's 0.6 reach.
            double h = PathFinder.closestHDistToBlock(wp, bot.method_73189());
            double v = Math.abs(bot.method_23318() - wp.method_10264());
            if (h <= REACH_H_PATH && v <= REACH_VERT) {
                pathIndex++;
                lastFrontDist = Double.MAX_VALUE;
                noProgressTicks = 0;
            } else {
                return;
            }
        }
    }

    /** True when the bot has strayed far enough from the current cached
     *  waypoint that the chain should be dropped. */
    private boolean offPath() {
        if (pathIndex >= path.size()) return true;
        class_2338 wp = path.get(pathIndex);
        double h = PathFinder.closestHDistToBlock(wp, bot.method_73189());
        double v = Math.abs(bot.method_23318() - wp.method_10264());
        // The bot is off the path when it is more than 8 blocks away horizontally or more than 4
        // vertically from the current waypoint.
        return h > 8.0 || v > 4.0;
    }

    /** Same front-distance ladder as the beam path, for cached A* waypoints. */
    private void trackProgress(class_2338 wp) {
        double d = bot.method_73189().method_1022(class_243.method_24953(wp));
        if (d < lastFrontDist - 0.02) {
            lastFrontDist = d;
            noProgressTicks = 0;
        } else {
            noProgressTicks++;
        }
    }

    /** A straight-line column walk from the bot to the goal using
     *  MovementHelper.isWalkable, allowing one-block steps up or down and
     *  bailing on a cobweb that is not next to the goal. */
    private boolean directLaneClear(class_1937 level, class_2338 botCell, class_243 goal, double dist) {
        // Only for goals within 24 blocks and 2.5 blocks of height.
        if (dist > 24.0 || Math.abs(goal.field_1351 - bot.method_23318()) > 2.5) return false;
        double dx = goal.field_1352 - bot.method_23317();
        double dz = goal.field_1350 - bot.method_23321();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        // When the goal is within 1.5 blocks horizontally, the lane counts as clear without any
        // scan.
        if (horiz < 1.5) return true;
        double stepX = dx / horiz;
        double stepZ = dz / horiz;
        int y = botCell.method_10264();
        // One column is sampled per block of horizontal distance, up to 24. Thin obstacles lying
        // between samples are not seen.
        int steps = (int) Math.min(horiz, 24.0);
        class_2338 goalCell = class_2338.method_49638(goal);
        for (int i = 1; i <= steps; i++) {
            int x = class_3532.method_15357(bot.method_23317() + stepX * i);
            int z = class_3532.method_15357(bot.method_23321() + stepZ * i);
            // Advance the column level with level or one-block step up/down.
            if (!MovementHelper.isWalkable(level, x, y, z, settings)) {
                // The step up is tried before the step down. Height drifts at most one block per
                // sampled column.
                if (MovementHelper.isWalkable(level, x, y + 1, z, settings)) y++;
                else if (MovementHelper.isWalkable(level, x, y - 1, z, settings)) y--;
                else return false;
            }
            // A cobweb within one block of the goal is allowed, so a target standing in a web can
            // still be approached directly.
            if (webAt(level, x, y, z) && !nearGoal(x, y, z, goalCell)) return false;
        }
        return true;
    }

    /** Cobweb at feet or head height of the column. */
    private static boolean webAt(class_1937 level, int x, int y, int z) {
        return level.method_8320(new class_2338(x, y, z)).method_27852(class_2246.field_10343)
                || level.method_8320(new class_2338(x, y + 1, z)).method_27852(class_2246.field_10343);
    }

    /** Within one block horizontally and two vertically of the goal cell. */
    private static boolean nearGoal(int x, int y, int z, class_2338 goalCell) {
        return Math.abs(x - goalCell.method_10263()) <= 1
                && Math.abs(z - goalCell.method_10260()) <= 1
                && Math.abs(y - goalCell.method_10264()) <= 2;
    }

    private void rebuild(class_1937 level, class_2338 anchor, class_243 goal) {
        window.clear();
        planAnchor = anchor;
        noProgressTicks = 0;
        lastFrontDist = Double.MAX_VALUE;
        window.addAll(beam(level, anchor, goal, WINDOW_LEN));
        prunePassed();
    }

    /** Drop the reached front cells, then grow one fresh cell at a time back to full length.
     *  Stops growing when the next cell is the bot's own cell or already in the window. */
    private void slide(class_1937 level, class_2338 botCell, class_243 goal) {
        boolean popped = false;
        while (!window.isEmpty() && reached(window.peekFirst())) {
            window.pollFirst();
            popped = true;
        }
        if (popped) {
            lastFrontDist = Double.MAX_VALUE;
            noProgressTicks = 0;
        }
        while (window.size() < WINDOW_LEN) {
            class_2338 from = window.isEmpty() ? botCell : window.peekLast();
            List<class_2338> next = beam(level, from, goal, 1);
            if (next.isEmpty()) break;
            class_2338 b = next.get(0);
            // The window never loops back to the bot's cell or repeats a cell. A single-step beam
            // that can only return such cells stops the growth.
            if (b.equals(botCell) || window.contains(b)) break;
            window.addLast(b);
        }
        if (planAnchor == null) planAnchor = botCell;
    }

    private void prunePassed() {
        while (!window.isEmpty() && reached(window.peekFirst())) window.pollFirst();
    }

    private boolean reached(class_2338 cell) {
        double h = PathFinder.closestHDistToBlock(cell, bot.method_73189());
        double v = Math.abs(bot.method_23318() - cell.method_10264());
        return h <= REACH_HORIZ && v <= REACH_VERT;
    }

    /** Width-N beam search from {@code start} towards {@code goal}, skipping cells already in the
     *  committed window. Returns the best surviving chain. */
    private List<class_2338> beam(class_1937 level, class_2338 start, class_243 goal, int count) {
        int maxJump = maxJump();
        int maxFall = maxFall();
        List<Cand> beam = new ArrayList<>();
        // The seed candidate carries the bot's current heading, so the first step is charged for
        // turning away from it.
        beam.add(new Cand(new ArrayList<>(), botHeading(), 0.0));
        List<class_2338> best = new ArrayList<>();

        for (int depth = 0; depth < count; depth++) {
            List<Cand> next = new ArrayList<>();
            for (Cand p : beam) {
                class_2338 frontier = p.cells.isEmpty() ? start : p.cells.get(p.cells.size() - 1);
                int fx = frontier.method_10263(), fy = frontier.method_10264(), fz = frontier.method_10260();
                for (Moves m : moves) {
                    scratch.reset();
                    m.apply(level, fx, fy, fz, settings, maxJump, maxFall, scratch);
                    // An infinite cost marks a move that cannot be made from this frontier.
                    if (scratch.cost >= Double.POSITIVE_INFINITY) continue;
                    class_2338 cand = new class_2338(scratch.x, scratch.y, scratch.z);
                    // Cells already in the window are excluded, so both rebuilds and slides extend
                    // the window without overlap.
                    if (cand.equals(frontier) || p.cells.contains(cand) || window.contains(cand)) continue;
                    double[] stepDir = dir(frontier, cand);
                    double sc = p.score + score(level, frontier, cand, scratch.cost, p.headDir, stepDir, goal);
                    List<class_2338> cells = new ArrayList<>(p.cells);
                    cells.add(cand);
                    next.add(new Cand(cells, stepDir, sc));
                }
            }
            if (next.isEmpty()) break;
            // Candidates are sorted by cumulative score, highest first, and only the top
            // BEAM_WIDTH (3) survive each depth.
            next.sort(Comparator.comparingDouble((Cand c) -> c.score).reversed());
            beam = new ArrayList<>(next.subList(0, Math.min(BEAM_WIDTH, next.size())));
            // When a depth produces no candidates, the loop breaks and the best chain from the
            // last good depth is kept. That chain can be shorter than count, or empty.
            best = beam.get(0).cells;
        }
        return best;
    }

    /** Utility for a single step: reward closing on the goal (vertical gap to the goal counted
     *  at half), penalise move cost, turning, vertical travel, adjacent walls and block difficulty. */
    private double score(class_1937 level, class_2338 from, class_2338 to, double moveCost,
                         double[] prevDir, double[] stepDir, class_243 goal) {
        double pFrom = PathFinder.closestHDistToBlock(from, goal)
                + Math.abs(from.method_10264() - goal.field_1351) * 0.5;
        double pTo = PathFinder.closestHDistToBlock(to, goal)
                + Math.abs(to.method_10264() - goal.field_1351) * 0.5;
        double progress = pFrom - pTo;
        // Turn runs from 0 for a straight step to 2 for a reversal. A 90-degree turn gives 1,
        // which costs 0.8.
        double turn = 1.0 - (prevDir[0] * stepDir[0] + prevDir[1] * stepDir[1]);
        double vert = Math.abs(to.method_10264() - from.method_10264());
        double walls = wallProximity(level, to);
        // A cobweb cell gives difficulty 10, so diff is 9. That costs 9 * 1.2 = 10.8, which
        // outweighs roughly three blocks of progress.
        double diff = blockDifficulty(level, to) - 1; // 1 = no extra price
        return W_PROGRESS * progress
                - W_MOVE * moveCost
                - W_TURN * turn
                - W_VERT * vert
                - W_WALLS * walls
                - W_DIFFICULTY * diff;
    }

    /** Worst difficulty among the cell, the cell above it and the floor below it. */
    private int blockDifficulty(class_1937 level, class_2338 cell) {
        int d = bodyDifficulty(level.method_8320(cell));
        d = Math.max(d, bodyDifficulty(level.method_8320(cell.method_10084())));
        d = Math.max(d, floorDifficulty(level.method_8320(cell.method_10074())));
        return d;
    }

    private static int bodyDifficulty(class_2680 s) {
        if (s.method_27852(class_2246.field_10343)) return 10;
        if (s.method_27852(class_2246.field_27879)) return 9;
        if (s.method_27852(class_2246.field_16999)) return 8;
        if (s.method_27852(class_2246.field_10382)) return 6;
        if (s.method_27852(class_2246.field_10211) || s.method_27852(class_2246.field_10108)
                || s.method_27852(class_2246.field_10424)) return 4;
        if (s.method_27852(class_2246.field_16492)) return 3;
        if (s.method_27852(class_2246.field_10477)) return 2;
        return 1;
    }

    private static int floorDifficulty(class_2680 s) {
        if (s.method_27852(class_2246.field_21211)) return 7;
        if (s.method_27852(class_2246.field_10114)) return 6;
        if (s.method_27852(class_2246.field_10030)) return 5;
        if (s.method_27852(class_2246.field_37576) || s.method_27852(class_2246.field_37547)) return 5;
        if (s.method_27852(class_2246.field_10295) || s.method_27852(class_2246.field_10225)
                || s.method_27852(class_2246.field_10384) || s.method_27852(class_2246.field_10110)) return 4;
        if (s.method_27852(class_2246.field_22090)) return 2;
        return 1;
    }

    /** Count the four sides blocked at feet or head height of the cell. */
    private double wallProximity(class_1937 level, class_2338 cell) {
        int solid = 0;
        for (class_2338 n : new class_2338[]{cell.method_10095(), cell.method_10072(), cell.method_10078(),
                cell.method_10067()}) {
            if (isSolid(level, n) || isSolid(level, n.method_10084())) solid++;
        }
        return solid;
    }

    private static boolean isSolid(class_1937 level, class_2338 p) {
        // A block is solid when its collision shape is non-empty, so partial blocks such as slabs
        // count as walls.
        return !level.method_8320(p).method_26220(level, p).method_1110();
    }

    private static double[] dir(class_2338 from, class_2338 to) {
        double dx = to.method_10263() - from.method_10263();
        double dz = to.method_10260() - from.method_10260();
        double len = Math.sqrt(dx * dx + dz * dz);
        // A purely vertical move has no heading. A zero vector makes the turn term 1.
        if (len < 1e-6) return new double[]{0, 0};
        return new double[]{dx / len, dz / len};
    }

    private double[] botHeading() {
        class_243 v = bot.method_18798();
        double len = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        // Movement direction is used when the horizontal velocity exceeds 0.05. Below that, the
        // facing yaw is used, converted with Minecraft's -sin/cos convention.
        if (len > 0.05) return new double[]{v.field_1352 / len, v.field_1350 / len};
        double yaw = Math.toRadians(bot.method_36454());
        return new double[]{-Math.sin(yaw), Math.cos(yaw)};
    }

    private int maxJump() {
        int lvl = bot.method_6059(class_1294.field_5913)
                ? bot.method_6112(class_1294.field_5913).method_5578() + 1 : 0;
        double velocity = 0.42 + lvl * 0.1;
        // This is the peak height v^2/(2g) with g = 0.08. With no effect, 0.42^2 / 0.16 gives 1
        // block, and with Jump Boost II, 0.62^2 / 0.16 gives 2 blocks.
        return (int) (velocity * velocity / 0.16);
    }

    private int maxFall() {
        // In the creative game mode, falls are effectively unlimited, at 256 blocks.
        if (bot.field_13974.method_14257() == class_1934.field_9220)
            return 256;
        // Outside that mode, the limit is the bot's SAFE_FALL_DISTANCE attribute value, truncated
        // to whole blocks.
        return (int) bot.method_45325(class_5134.field_49079);
    }

    public boolean hasWindow() { return !window.isEmpty() || !path.isEmpty(); }

    /**
     * The progress counter and the last front distance are kept here, so a stall counted before
     * invalidation still forces a replan. reset() clears them as well.
     */
    public void invalidate() {
        window.clear();
        path.clear();
        pathIndex = 0;
        pathGoal = null;
        lastGoal = null;
        planAnchor = null;
        aStarCooldown = 0;
        directCooldown = 0;
        directOk = false;
    }

    /** Forget everything, including the no-progress counter. */
    public void reset() {
        invalidate();
        noProgressTicks = 0;
        lastFrontDist = Double.MAX_VALUE;
    }

    private static final class Cand {
        final List<class_2338> cells;
        final double[] headDir;
        final double score;
        Cand(List<class_2338> cells, double[] headDir, double score) {
            this.cells = cells;
            this.headDir = headDir;
            this.score = score;
        }
    }
}
