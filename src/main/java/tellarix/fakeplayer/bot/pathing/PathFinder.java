package tellarix.fakeplayer.bot.pathing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import net.minecraft.class_1294;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.class_5134;

/** A* over walkable cells, using the moves in {@link Moves}. */
public final class PathFinder {
    private PathFinder() {}

    private record Node(class_2338 cell, double g, double f) {}

    /**
     * Cells from start to the goal's cell (both included), or null when the goal is not reached within
     * budget expanded cells. The goal counts as reached in its own column within two blocks of its height.
     */
    public static List<class_2338> findPath(class_1937 level, class_2338 start, class_243 goal, PathSettings settings,
                                            class_3222 bot, int budget) {
        // Jump height from the jump velocity (0.42, +0.1 per jump boost level) against gravity 0.08.
        double v = 0.42 + (bot != null && bot.method_6059(class_1294.field_5913)
                ? (bot.method_6112(class_1294.field_5913).method_5578() + 1) * 0.1 : 0);
        // Peak height is v²/(2·0.08). v 0.42 gives 1.10, so 1 block. Jump Boost II (amplifier 1, v
        // 0.62) gives 2.40, so 2 blocks.
        int maxJump = (int) (v * v / 0.16);
        // The attribute value is truncated. With no bot the value is 3.
        int maxFall = bot != null ? (int) bot.method_45325(class_5134.field_49079) : 3;
        class_2338 goalCell = class_2338.method_49638(goal);
        Map<class_2338, Double> best = new HashMap<>();
        Map<class_2338, class_2338> cameFrom = new HashMap<>();
        PriorityQueue<Node> open = new PriorityQueue<>((a, b) -> Double.compare(a.f, b.f));
        open.add(new Node(start, 0, dist(start, goal)));
        // start keeps g 0. Costs are positive, so no move replaces it, and the walk back below
        // ends there.
        best.put(start, 0.0);
        MoveResult m = new MoveResult();
        // The budget counts expanded cells. A budget of 0 or less returns null at once.
        for (int expanded = 0; !open.isEmpty() && expanded < budget; ) {
            Node n = open.poll();
            // best always has the polled cell, because it is set whenever a node is queued.
            if (n.g > best.get(n.cell)) continue; // a cheaper way here was found later
            class_2338 c = n.cell;
            // The goal is tested when polled, not when queued, so the cheapest route found to that
            // cell is returned. goal y 64.5 accepts cells at y 63 to 66.
            if (c.method_10263() == goalCell.method_10263() && c.method_10260() == goalCell.method_10260()
                    && Math.abs(c.method_10264() - goal.field_1351) <= 2) {
                List<class_2338> path = new ArrayList<>();
                for (class_2338 p = c; p != null; p = cameFrom.get(p)) path.add(p);
                Collections.reverse(path);
                return path;
            }
            // Reaching the goal is not counted against the budget.
            expanded++;
            for (Moves move : Moves.values()) {
                m.reset();
                move.apply(level, c.method_10263(), c.method_10264(), c.method_10260(), settings, maxJump, maxFall, m);
                if (m.cost >= Double.POSITIVE_INFINITY) continue;
                class_2338 next = new class_2338(m.x, m.y, m.z);
                double g = n.g + m.cost;
                // Only strictly cheaper routes are queued. The older queue entry is dropped later
                // by the check above.
                if (g >= best.getOrDefault(next, Double.POSITIVE_INFINITY)) continue;
                best.put(next, g);
                cameFrom.put(next, c);
                open.add(new Node(next, g, g + dist(next, goal)));
            }
        }
        return null;
    }

    /** Horizontal distance from p to the nearest point of the cell's block column. */
    public static double closestHDistToBlock(class_2338 cell, class_243 p) {
        // Zero inside the column's span. For cell x 5, point x 7.5 gives dx 1.5, and x 5.3 gives
        // 0.
        double dx = Math.max(0, Math.max(cell.method_10263() - p.field_1352, p.field_1352 - (cell.method_10263() + 1)));
        double dz = Math.max(0, Math.max(cell.method_10260() - p.field_1350, p.field_1350 - (cell.method_10260() + 1)));
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double dist(class_2338 c, class_243 goal) {
        return Math.sqrt(class_243.method_24953(c).method_1025(goal));
    }
}
