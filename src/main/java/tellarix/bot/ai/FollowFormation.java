package tellarix.bot.ai;

import net.minecraft.class_243;

/**
 * Group-following formations. Lays several following bots out in a shape
 * around the leader instead of stacking them on one point.
 *
 * <p>Each slot resolves to a {@link #slotWorld world position} from its index, the
 * formation size, and the leader's position + yaw. For {@link Type#NONE} the slot
 * is the leader's own position.
 */
public final class FollowFormation {

    /** Spacing (blocks) between slots. */
    private static final double SPACING = 2.0;

    /** Row width used by {@link Type#ROWS} and {@link Type#GRID} when none is given. */
    public static final int DEFAULT_ROW_WIDTH = 3;

    public enum Type {
        /** No formation — bots follow the leader as a single point. */
        NONE,
        /** Single-file column (bot 0 nearest the leader, one behind another). */
        COLUMN,
        /** Line abreast — one row behind the leader. */
        LINE,
        /** Rows of a fixed width behind the leader. */
        ROWS,
        /** Wedge: rows of width 1, 2, 3, … tapering to a point near the leader. */
        TRIANGLE,
        /** Rows of a fixed width behind the leader, same layout as ROWS. */
        GRID;
    }

    private FollowFormation() {}

    /** Aliases accepted by the command parser → {@link Type}. Unknown → {@link Type#NONE}. */
    public static Type fromString(String s) {
        if (s == null) return Type.NONE;
        // Lowercasing makes the aliases case-insensitive.
        return switch (s.toLowerCase(java.util.Locale.ROOT)) {
            case "column", "col", "file", "vertical", "line-vertical" -> Type.COLUMN;
            case "line", "abreast", "horizontal", "wall"              -> Type.LINE;
            case "rows", "row"                                        -> Type.ROWS;
            case "triangle", "wedge", "v", "arrow"                    -> Type.TRIANGLE;
            case "grid", "square", "box"                              -> Type.GRID;
            default                                                   -> Type.NONE;
        };
    }

    /** User-facing formation names. */
    public static String[] names() {
        return new String[] {"column", "line", "rows", "triangle", "grid"};
    }

    /**
     * Per-slot offset in the leader's local frame.
     * Returns {@code {back, side}}: {@code back} blocks behind the leader and a
     * lateral offset of {@code side} blocks. Pure function of slot index, size and
     * row width.
     *
     * @param type  formation shape
     * @param i     this bot's slot index
     * @param n     total number of slots in the formation
     * @param rowWidth row width {@code w}; {@code <= 0} falls back to {@link #DEFAULT_ROW_WIDTH}
     */
    public static double[] localOffset(Type type, int i, int n, int rowWidth) {
        final double s = SPACING;
        final int w = rowWidth > 0 ? rowWidth : DEFAULT_ROW_WIDTH;
        switch (type) {
            case COLUMN: {
                // Slot i sits (i+1)*2 blocks behind the leader, so slot 0 is 2 blocks back.
                return new double[] {(i + 1) * s, 0};
            }
            case LINE: {
                // Slots are centred on the leader; for example, n = 3 gives sides -2, 0 and +2.
                double side = (i - (n - 1) / 2.0) * s;
                return new double[] {s, side};
            }
            case ROWS:
            case GRID: {
                int rows = (n + w - 1) / w;             // ceil(n / w)
                int r    = i / w;                       // row index, 0 = furthest back
                int col  = i % w;
                // For example, n = 7 and w = 3 gives rows 3,3,1, and the single slot in the last
                // row is centred at side 0.
                int width = Math.min(w, n - r * w);     // last row is short — centre it
                // Row 0 ends up furthest back; the last row is one spacing behind the leader.
                double back = (rows - r) * s;           // rear row first
                double side = (col - (width - 1) / 2.0) * s;
                return new double[] {back, side};
            }
            case TRIANGLE: {
                // Wedge series: rows of width 1,2,3,… behind the leader, each row
                // centred, so the formation tapers to a point like an arrow.
                // Locate row r and position-in-row from the flat index.
                int r = 0, start = 0;
                // Finds the triangular row: indices 0 | 1,2 | 3,4,5 …; for example, i = 4 gives
                // row 2 with posInRow 1.
                while (start + (r + 1) <= i) { start += (r + 1); r++; }
                int posInRow = i - start;
                int width = r + 1;
                // Unlike ROWS, the narrow point of the wedge (row 0) is nearest the leader.
                double back = (r + 1) * s;
                double side = (posInRow - (width - 1) / 2.0) * s;
                return new double[] {back, side};
            }
            default:
                return new double[] {0, 0};
        }
    }

    /**
     * World position of a slot: {@code leader + rotated offset}. Offsets are
     * rotated by the leader's yaw (yaw only — a leader on a slope doesn't tilt the
     * shape). For {@link Type#NONE} this returns the leader itself.
     */
    public static class_243 slotWorld(Type type, int i, int n, int rowWidth,
                                      class_243 leaderPos, float leaderYawDeg) {
        if (type == Type.NONE) return leaderPos;
        // n is clamped to at least 1 so the centring and ceil maths never work with zero slots.
        double[] off = localOffset(type, i, Math.max(1, n), rowWidth);
        double back = off[0], side = off[1];

        // Minecraft yaw: forward vector = (-sin, +cos); side vector = (cos, sin).
        double yaw = Math.toRadians(leaderYawDeg);
        double fx = -Math.sin(yaw),  fz = Math.cos(yaw);
        double rx =  Math.cos(yaw),  rz = Math.sin(yaw);

        // The back offset is subtracted along the forward vector, so a positive back lands behind
        // the leader.
        double x = leaderPos.field_1352 - fx * back + rx * side;
        double z = leaderPos.field_1350 - fz * back + rz * side;
        // The leader's Y is kept; terrain height is not taken into account.
        return new class_243(x, leaderPos.field_1351, z);
    }
}
