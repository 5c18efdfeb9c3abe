package net.minecraft;

/** Stand-in for the game's native image (frame read-back): only what this mod calls. */
public class class_1011 implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    /** An image of the given size from ABGR pixels (A<<24 | B<<16 | G<<8 | R), rows from the top. */
    public class_1011(int width, int height, int[] abgr) {
        this.width = width;
        this.height = height;
        this.pixels = abgr;
    }

    public int method_4307() { return width; }
    public int method_4323() { return height; }
    public int[] method_48463() { return pixels; }
    /**
     * Only drops the array here; the game's native image frees its native memory on close.
     */
    @Override public void close() { pixels = null; }
}
