package net.minecraft;

/** Stand-in for the game's direction: only what this mod calls. */
public enum class_2350 {
    field_11036(0, 1, 0); // up

    /** The unit step towards this side. */
    final int dx, dy, dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    /** Axis. */
    public enum class_2351 {
        field_11048 // X
    }
}
