package tellarix.fakeplayer.bot.pathing;

import net.minecraft.class_1937;

/** The moves a bot can make from a cell: walk, walk diagonally, jump up, drop down. */
public enum Moves {
    /**
     * North is -z and east is +x.
     */
    WALK_N(Kind.WALK, 0, -1), WALK_S(Kind.WALK, 0, 1), WALK_E(Kind.WALK, 1, 0), WALK_W(Kind.WALK, -1, 0),
    DIAG_NE(Kind.DIAGONAL, 1, -1), DIAG_NW(Kind.DIAGONAL, -1, -1), DIAG_SE(Kind.DIAGONAL, 1, 1), DIAG_SW(Kind.DIAGONAL, -1, 1),
    ASCEND_N(Kind.ASCEND, 0, -1), ASCEND_S(Kind.ASCEND, 0, 1), ASCEND_E(Kind.ASCEND, 1, 0), ASCEND_W(Kind.ASCEND, -1, 0),
    DESCEND_N(Kind.DESCEND, 0, -1), DESCEND_S(Kind.DESCEND, 0, 1), DESCEND_E(Kind.DESCEND, 1, 0), DESCEND_W(Kind.DESCEND, -1, 0);

    private enum Kind { WALK, DIAGONAL, ASCEND, DESCEND }

    private final Kind kind;
    private final int dx, dz;

    Moves(Kind kind, int dx, int dz) {
        this.kind = kind;
        this.dx = dx;
        this.dz = dz;
    }

    /**
     * Writes this move's destination and cost from cell (x, y, z) into out, or leaves the cost infinite.
     * maxJump is the highest step up in blocks, maxFall the deepest safe drop.
     */
    public void apply(class_1937 level, int x, int y, int z, PathSettings s, int maxJump, int maxFall, MoveResult out) {
        int tx = x + dx, tz = z + dz;
        switch (kind) {
            case WALK -> {
                if (MovementHelper.isWalkable(level, tx, y, tz, s)) out.set(tx, y, tz, 1);
            }
            // No corner cutting: both side cells must leave room for the body.
            case DIAGONAL -> {
                // Costs √2 ≈ 1.41, the length of a diagonal step.
                if (MovementHelper.isWalkable(level, tx, y, tz, s) && body(level, tx, y, z, s) && body(level, x, y, tz, s))
                    out.set(tx, y, tz, Math.sqrt(2));
            }
            case ASCEND -> {
                // With maxJump 0 there is no step up. Heights are tried low to high and the first
                // landing wins, at cost 1 + h.
                for (int h = 1; h <= maxJump; h++) {
                    // Headroom above the start for the jump, and the column in front clear above the step.
                    if (!MovementHelper.canPass(level, x, y + h + 1, z, s)) return;
                    if (MovementHelper.isWalkable(level, tx, y + h, tz, s)) {
                        out.set(tx, y + h, tz, 1 + h);
                        return;
                    }
                }
            }
            case DESCEND -> {
                // The target needs body room and no floor at y - 1, otherwise the move would be a
                // walk. The first floor found within maxFall is the landing.
                if (!body(level, tx, y, tz, s) || MovementHelper.isSolid(level, tx, y - 1, tz)) return;
                for (int d = 1; d <= maxFall; d++) {
                    if (MovementHelper.isWalkable(level, tx, y - d, tz, s)) {
                        // A drop of 1 costs 1.5, a drop of 3 costs 2.5.
                        out.set(tx, y - d, tz, 1 + 0.5 * d);
                        return;
                    }
                    // A non-passable cell before any floor ends the drop with no landing. So does
                    // reaching maxFall without one.
                    if (!MovementHelper.canPass(level, tx, y - d, tz, s)) return;
                }
            }
        }
    }

    private static boolean body(class_1937 level, int x, int y, int z, PathSettings s) {
        return MovementHelper.canPass(level, x, y, z, s) && MovementHelper.canPass(level, x, y + 1, z, s);
    }
}
