package tellarix.fakeplayer.bot.pathing;

/** Where one move from a cell leads and what it costs; an infinite cost means the move is impossible. */
public final class MoveResult {
    public double cost = Double.POSITIVE_INFINITY;
    public int x, y, z;

    /**
     * One result object is reused for every move. apply writes only on success, so reset runs
     * before each move.
     */
    public void reset() {
        cost = Double.POSITIVE_INFINITY;
        x = y = z = 0;
    }

    void set(int x, int y, int z, double cost) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.cost = cost;
    }
}
